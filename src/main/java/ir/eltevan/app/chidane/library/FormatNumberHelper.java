package ir.eltevan.app.chidane.library;

import ir.eltevan.app.chidane.helper.Utils;

public class FormatNumberHelper {

    /** Latin digits to Persian ones. */
    public static String toPersianNumber(String text) {
        // Only delegates; the conversion itself lives in Utils.ToPersianNumber.
        return Utils.ToPersianNumber(text);
    }
}
