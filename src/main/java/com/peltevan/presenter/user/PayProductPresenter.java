/*
 * Declares a single no-argument payment action for presenters to implement.
 */
package com.peltevan.presenter.user;

public interface PayProductPresenter {

    void payProduct();
}
