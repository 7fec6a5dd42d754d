/*
 * View contract for automatic login: redirect to manual login, show an error, or continue to
 * account loading.
 */
package com.peltevan.view.passport;

import com.peltevan.view.IView;

public interface AutoLoginView extends IView {
    void jumpLoginView();
    void showErrInfo(String errInfo);
    void jumpAccLoadingView();
}
