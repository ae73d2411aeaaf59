/*
 * Holds one string fixed at construction; it has no setter.
 */
package com.dalriro.jsxpro.object;

public class SockRecvData {

    private String data;

    public SockRecvData(String data)
    {
        this.data = data;
    }

    public String getData()
    {
        return data;
    }
}
