/*
 * Wraps a single string given to the constructor; it can be read but not replaced.
 */
package com.dalriro.jsxpro.object;

public class SockRecvDataBidOffer {

    private String data;

    public SockRecvDataBidOffer(String data)
    {
        this.data = data;
    }

    public String getData()
    {
        return data;
    }
}
