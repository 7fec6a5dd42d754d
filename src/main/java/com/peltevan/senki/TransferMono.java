/*
 * Loads the "transfer" native library and declares one JNI call into a named module function.
 */
package com.peltevan.senki;

public class TransferMono {
	public native void call(String moudle_path, String method_name, String args);
	static {
        System.loadLibrary("transfer");
    }
}
