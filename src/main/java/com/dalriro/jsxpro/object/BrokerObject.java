package com.dalriro.jsxpro.object;

/**
 * A code and name in a multiple-choice picker, with its checked state.
 */
public class BrokerObject {
    private String code;
    private String name;
    private boolean checked;

    public BrokerObject(String code, String name, boolean checked) {
        this.code = code;
        this.name = name;
        this.checked = checked;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
