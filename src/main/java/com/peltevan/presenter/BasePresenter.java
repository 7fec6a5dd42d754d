/*
 * Empty abstract base for presenters that declares no members or behaviour.
 */
package com.peltevan.presenter;

public abstract class BasePresenter {

}
