/*
 * Enumerates two modes, UI and Async, for this observer package.
 */
package com.peltevan.utils.observer;

enum ThreadMode {
    UI,
    Async,
}
