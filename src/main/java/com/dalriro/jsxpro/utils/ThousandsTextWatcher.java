package com.dalriro.jsxpro.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Groups the digits typed into an amount field by thousands ("1500000" shows as "1,500,000").
 * Readers strip the separators again before parsing.
 */
public class ThousandsTextWatcher implements TextWatcher {
    private EditText editText;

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
        String formatted = digits.equals("") ? ""
                : new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)).format(new BigInteger(digits));
        if (formatted.equals(s.toString()))
            return;

        // The listener is taken off while the text is replaced, so the change does not re-enter here.
        editText.removeTextChangedListener(this);
        editText.setText(formatted);
        editText.setSelection(formatted.length());
        editText.addTextChangedListener(this);
    }
}
