/*
 * Keeps one constructor-supplied string; getData returns it, and nothing can change it.
 */
package com.dalriro.jsxpro.object;

public class SockRecvDataTrade {

    private String data;

    public SockRecvDataTrade(String data)
    {
        this.data = data;
    }

    public String getData()
    {
        return data;
    }
}
