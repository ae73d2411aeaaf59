/*
 * Bundles three strings, name, desc and tql, which the constructor sets and Java serialization can
 * store.
 */
package com.dalriro.jsxpro.object;

import java.io.Serializable;

public class ScreenerTemplateObject implements Serializable {

    String name;
    String desc;
    String tql;

    public ScreenerTemplateObject(String name, String desc, String tql)
    {
        this.name = name;
        this.desc = desc;
        this.tql = tql;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public String getTql() {
        return tql;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTql(String tql) {
        this.tql = tql;
    }

    /**
     * Text conversion gives only the name, or null if name is null; desc and tql never appear.
     */
    @Override
    public String toString() {
        return name;
    }
}
