/*
 * After each edit, rewrites the field as Latin digits only, converting Persian digits through G
 * and dropping everything else. The result is cut to maxLength digits, which subclasses may
 * change. The text is replaced only when it differs, so the afterTextChanged call caused by
 * replace finds nothing to change and stops. Example: "0912-345 67890" becomes "09123456789".
 */
package ir.eltevan.app.chidane.custom;

import android.text.Editable;
import android.text.TextWatcher;

import ir.eltevan.app.chidane.library.G;

/**
 * Keeps a phone field to Latin digits (Persian digits are converted) and at most 11 of them.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

    protected int maxLength = 11;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = G.convertToEnglishDigits(s.toString()).replaceAll("[^0-9]", "");
        if (digits.length() > maxLength)
            digits = digits.substring(0, maxLength);
        if (!digits.equals(s.toString()))
            s.replace(0, s.length(), digits);
    }
}
