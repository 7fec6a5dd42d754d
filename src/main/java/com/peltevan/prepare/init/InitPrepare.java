/*
 * Declares the preparation steps before SDK initialisation: lifecycle, permissions, logging, crash
 * capture, resources, configuration, G install, floating window and language.
 */
package com.peltevan.prepare.init;

import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;

/**
 * Sdk初始化前准备
 **/
public interface InitPrepare {


    void initLifeListener();

     void initPermissionGet();

     void initNodeLog(final MTSDKCallback callback);

     void initCrashCatch() ;

     void initResourceGetter();

     void initSDKConfig(final MTSDKCallback callback) throws Exception ;

     void installG();

     void initFloatWindow();


     void initLanguage();

}
