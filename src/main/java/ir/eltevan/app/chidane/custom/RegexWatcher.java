/*
 * Input filter that tests each inserted character alone against the pattern, which must match that
 * whole one-character string. If every character passes, the input is accepted unchanged.
 * Otherwise only the matching characters are inserted; for example, "[0-9]" turns pasted "a1b2"
 * into "12".
 */
package ir.eltevan.app.chidane.custom;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Input filter that keeps only the typed characters matching a one-character pattern.
 */
public class RegexWatcher implements InputFilter {

    private final Pattern pattern;

    public RegexWatcher(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (pattern.matcher(String.valueOf(source.charAt(i))).matches())
                kept.append(source.charAt(i));
        }
        // Returning null tells the framework to insert the source as typed, spans included.
        return kept.length() == end - start ? null : kept;
    }
}
