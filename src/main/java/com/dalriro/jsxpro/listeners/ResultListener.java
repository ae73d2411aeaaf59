/*
 * Callback pair for asynchronous outcomes, with success and failure values both passed as untyped
 * Object.
 */
package com.dalriro.jsxpro.listeners;

public interface ResultListener {

    void onResult(Object object);
    void onError(Object object);
}
