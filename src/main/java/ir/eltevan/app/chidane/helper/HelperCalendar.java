/*
 * Pure arithmetic on three int fields that persist between calls. GregorianToPersian must run
 * first, or toString prints 0000/00/00.
 */
package ir.eltevan.app.chidane.helper;

import java.util.Locale;

/**
 * Converts a Gregorian date to the Persian (Jalali) calendar; toString gives the last result as
 * yyyy/mm/dd.
 */
public class HelperCalendar {

    private int year, month, day;

    public void GregorianToPersian(int gy, int gm, int gd) {
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        // gm must be 1 to 12 to index before. Example 2024-03-20: gy2 is 2025, so days = 355666 +
        // 738760 + 507 - 21 + 6 + 20 + 59 = 1094997.
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        // 1094997 / 12053 is 90 cycles, giving 1375 and leaving 10227. That is exactly 7 four-year
        // blocks, so the year is 1403 and days is 0.
        int jy = -1595 + 33 * (int) (days / 12053);
        days %= 12053;
        jy += 4 * (int) (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (int) ((days - 1) / 365);
            days = (days - 1) % 365;
        }
        year = jy;
        // 186 is 6 × 31: the first six months have 31 days and the rest 30. With days 0 the result
        // is 1403/01/01.
        if (days < 186) {
            month = 1 + (int) (days / 31);
            day = 1 + (int) (days % 31);
        } else {
            month = 7 + (int) ((days - 186) / 30);
            day = 1 + (int) ((days - 186) % 30);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d/%02d/%02d", year, month, day);
    }
}
