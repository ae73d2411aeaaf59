/*
 * Holds one string passed in at construction, with read-only access.
 */
package com.dalriro.jsxpro.object;

public class SockSendData {

    private String data;
    public SockSendData(String data)
    {
        this.data = data;
    }

    public String getData()
    {
        return data;
    }
}
