/*
 * Delivers either a result value or an error message to the caller.
 */
package com.renrivik.api;

public interface Callback<T> {

    public void result(T dataContainer);

    public void error(String error);
}
