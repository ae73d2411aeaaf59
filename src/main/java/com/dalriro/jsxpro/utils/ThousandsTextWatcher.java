/*
 * Reformats the whole field after every edit: it strips every non-digit, formats the rest as a
 * long and writes it back only if the text differs.
 */
package com.dalriro.jsxpro.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Regroups the digits of an amount field with "," thousands separators while the user types.
 */
public class ThousandsTextWatcher implements TextWatcher {
    private final EditText editText;
    /**
     * Locale.US fixes the separator to "," whatever the device language.
     */
    private final DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));

    public ThousandsTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("[^0-9]", "");
        // For example, "12,3456" becomes "123456" and then "123,456"; input with no digits clears
        // the field.
        String formatted = digits.isEmpty() ? "" : format.format(Long.parseLong(digits));
        if (formatted.equals(s.toString())) return;
        // The listener is detached during setText so the rewrite does not call back in, and the
        // cursor goes to the end.
        editText.removeTextChangedListener(this);
        editText.setText(formatted);
        editText.setSelection(formatted.length());
        editText.addTextChangedListener(this);
    }
}
