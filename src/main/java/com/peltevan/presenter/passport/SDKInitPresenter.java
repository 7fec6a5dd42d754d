package com.peltevan.presenter.passport;

/**
 * Runs the SDK init; it may run again while the SDK is not initialised.
 */
public interface SDKInitPresenter {
    void init();
}
