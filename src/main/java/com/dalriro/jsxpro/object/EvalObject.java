/*
 * Holds a numbered pair of tql and result Strings and renders them as one comma-separated line.
 */
package com.dalriro.jsxpro.object;

import java.io.Serializable;

public class EvalObject implements Serializable {

    int no;
    String tql;
    String result;

    public EvalObject(int no, String tql, String result) {
        this.no = no;
        this.tql = tql;
        this.result = result;
    }

    public int getNo() {
        return no;
    }

    public String getResult() {
        return result;
    }

    public String getTql() {
        return tql;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTql(String tql) {
        this.tql = tql;
    }

    /**
     * No quoting: no 3, tql "a", result "b" gives "3,a,b"; a comma inside tql or result adds
     * separators.
     */
    @Override
    public String toString() {
        return no + "," + tql + "," + result;
    }

}
