/*
 * Base view contract shared by screens: toggle a loading indicator and report network failure.
 */
package com.peltevan.view;

public interface IView {
    void showLoading();
    void hideLoading();
    void showNetError();
}
