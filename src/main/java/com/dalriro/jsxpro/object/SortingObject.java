/*
 * Pairs two ints, by and ascdesc, which the constructor sets and setters can replace; neither
 * value is checked against any range.
 */
package com.dalriro.jsxpro.object;

public class SortingObject {

    int by;
    int ascdesc;

    public SortingObject(int by,int ascdesc)
    {
        this.by = by;
        this.ascdesc = ascdesc;
    }

    public int getAscdesc() {
        return ascdesc;
    }

    public int getBy() {
        return by;
    }

    public void setAscdesc(int ascdesc) {
        this.ascdesc = ascdesc;
    }

    public void setBy(int by) {
        this.by = by;
    }


}
