package com.dalriro.jsxpro.object;

import java.io.Serializable;

/**
 * A listed code and its name (stock, index ...). Serializable: WatchlistObject holds a list of them.
 */
public class CompanyObject implements Serializable {
    private String code;
    private String name;

    public CompanyObject(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
