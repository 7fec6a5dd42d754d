/*
 * An empty type with no fields or methods, so its instances carry no data.
 */
package com.peltevan.presenter.model.passport;

public class RegistBean {
}
