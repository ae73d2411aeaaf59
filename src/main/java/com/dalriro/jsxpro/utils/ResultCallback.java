/*
 * Two-outcome callback: a result String or an error String.
 */
package com.dalriro.jsxpro.utils;

/**
 * Result of CommonUtils.fetchRemoteConfig.
 */
public interface ResultCallback {
    void onResult(String result);

    void onError(String error);
}
