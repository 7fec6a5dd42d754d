/*
 * View contract for startup: show a notice text and report whether initialisation succeeded or
 * failed.
 */
package com.peltevan.view.passport;

import com.peltevan.view.IView;

public interface InitView extends IView {
    void showNotice(String noticeText);
    void initSuccess();
    void initFail();
}
