/*
 * Contract for screens that can reload their content on request.
 */
package com.dalriro.jsxpro.views;

public interface Refreshable {
    void refresh();
}
