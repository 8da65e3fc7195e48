/*
 * Works out the milliseconds from now until a target time given as yyyy-MM-dd HH:mm:ss text, read
 * in the device's default time zone. It also offers static helpers to parse such text and to
 * format milliseconds with any pattern.
 */
package ir.eltevan.app.chidane.library;

import android.os.Handler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GetMsRemaining {
    Calendar now;
    int nyear, nmonth, nday, nhour, nminute, nsecond, nmillis;
    long MsRemaining;
    private final int interval = 1 * 1000; // 1 Second
    private Handler handler = new Handler();

    public GetMsRemaining(String dateTarget) {


        now = Calendar.getInstance();
        nyear = now.get(Calendar.YEAR);
        nmonth = now.get(Calendar.MONTH);
        nday = now.get(Calendar.DAY_OF_MONTH);
        nhour = now.get(Calendar.HOUR_OF_DAY);
        nminute = now.get(Calendar.MINUTE);
        nsecond = now.get(Calendar.SECOND);
        nmillis = now.get(Calendar.MILLISECOND);

        // A target that cannot be parsed yields 0 here, so MsRemaining becomes minus the current
        // epoch time. A target already in the past also gives a negative value.
        long dt = converDateToMilliseconds(dateTarget);
        long dc = System.currentTimeMillis();
        MsRemaining = dt - dc;


        // Example: 90,000 ms left gives minutes 1 and seconds 30. Note that hours is the full
        // count of hours, not reduced modulo 24.
        int day = (int) (MsRemaining / (1000 * 60 * 60 * 24));
        int hours = (int) (MsRemaining / (1000 * 60 * 60));
        int minutes = (int) (MsRemaining / (1000 * 60) % 60);
        int seconds = (int) (MsRemaining / 1000) % 60;

    }

    /**
     * Returns the value fixed at construction; it does not count down as time passes.
     */
    public long get() {
        return MsRemaining;
    }


    public static long converDateToMilliseconds(String date) {
        long timeInMilliseconds = 0;
        String givenDateString = date;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date mDate = sdf.parse(givenDateString);
            timeInMilliseconds = mDate.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeInMilliseconds;
    }


    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

}
