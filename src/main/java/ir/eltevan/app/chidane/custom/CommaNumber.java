/*
 * Reformats an EditText after each edit. Persian digits become Latin and commas are dropped. The
 * part before the first dot is regrouped in threes, and the part after it keeps only its digits.
 * trimCommaOfString strips the grouping again for parsing.
 */
package ir.eltevan.app.chidane.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import ir.eltevan.app.chidane.library.G;

/**
 * Groups the digits of an amount field with commas while typing, e.g. 1500000 shows 1,500,000.
 */
public class CommaNumber implements TextWatcher {

    private final EditText editText;

    public CommaNumber(EditText editText) {
        this.editText = editText;
    }

    public static String trimCommaOfString(String text) {
        return text.replace(",", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = G.convertToEnglishDigits(trimCommaOfString(s.toString()));
        int dot = text.indexOf('.');
        // Example: "12345.6a7" gives integer digits "12345", shown as "12,345", and fraction "67",
        // so the field reads "12,345.67".
        String digits = (dot < 0 ? text : text.substring(0, dot)).replaceAll("[^0-9]", "");
        // Locale.US fixes the comma as the group separator whatever the device locale.
        String formatted = digits.isEmpty() ? "" : new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.US)).format(Long.parseLong(digits));
        if (dot >= 0)
            formatted += "." + text.substring(dot + 1).replaceAll("[^0-9]", "");
        // The field is rewritten only when the text differs, with the watcher detached so its own
        // setText does not re-enter, and the cursor then goes to the end.
        if (!formatted.equals(s.toString())) {
            editText.removeTextChangedListener(this);
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(this);
        }
    }
}
