/*
 * Callbacks a presenter uses to report network errors and to toggle a loading indicator.
 */
package mtp.peltevan.com.overseas.view;

public interface IView {
    void showNetError();

    void showLoading();

    void hideLoading();

}
