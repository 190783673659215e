/*
 * Formats a chart axis value as a date label. The value is read as a whole number of days after
 * referenceDate. Each call rebuilds the date, renders it as "ddMMyy", and then rearranges those
 * six characters to match the pattern given to the constructor.
 */
package ca.fenvomex.atlys.data.utils;

import android.content.Context;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateValueFormatter extends ValueFormatter {

    public String pattern;

    /**
     * Shared by every instance, so changing it shifts the labels of all formatters. If it fails to
     * parse, the calendar stays at the current time.
     */
    public static String referenceDate = "2019-01-01";
    public Context context;

    public DateValueFormatter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public String getFormattedValue(float value) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(formatter.parse(referenceDate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The value is truncated to an int, so 1.9 counts as 1 day. Example: 31 gives 2019-02-01
        // and dateObj "010219".
        calendar.add(Calendar.DAY_OF_MONTH, (int) value);
        Date date = calendar.getTime();

        formatter = new SimpleDateFormat("ddMMyy");
        String dateObj = formatter.format(date);

        // Characters 4 to 6 are the two-digit year, so dates whose year shows as 00 or above 32
        // return an empty label.
        if (Integer.valueOf(String.valueOf(dateObj).substring(4, 6)) > 32 ||
                Integer.valueOf(String.valueOf(dateObj).substring(4, 6)) == 0) {
            return "";
        } else {
            // Patterns must match exactly, including case. A null pattern throws when the switch
            // runs, and an unlisted pattern falls to the default "dd/mm/yy" style.
            switch (pattern) {
                case "dd/mm/yy":
                    return new StringBuilder()
                            .append(String.valueOf(dateObj).substring(0, 2))
                            .append("/")
                            .append(String.valueOf(dateObj).substring(2, 4))
                            .append("/")
                            .append(String.valueOf(dateObj).substring(4, 6))
                            .toString();
                case "yy/mm/dd":
                    return new StringBuilder()
                            .append(String.valueOf(dateObj).substring(4, 6))
                            .append("/")
                            .append(String.valueOf(dateObj).substring(2, 4))
                            .append("/")
                            .append(String.valueOf(dateObj).substring(0, 2))
                            .toString();
                case "dd-mm-yy":
                    return new StringBuilder()
                            .append(String.valueOf(dateObj).substring(0, 2))
                            .append("-")
                            .append(String.valueOf(dateObj).substring(2, 4))
                            .append("-")
                            .append(String.valueOf(dateObj).substring(4, 6))
                            .toString();
                case "yy-mm-dd":
                    return new StringBuilder()
                            .append(String.valueOf(dateObj).substring(4, 6))
                            .append("-")
                            .append(String.valueOf(dateObj).substring(2, 4))
                            .append("-")
                            .append(String.valueOf(dateObj).substring(0, 2))
                            .toString();
                case "mm-dd":
                    return new StringBuilder()
                            .append(String.valueOf(dateObj).substring(2, 4))
                            .append("-")
                            .append(String.valueOf(dateObj).substring(0, 2))
                            .toString();
                // Parses the date back from "dd-MM-yy" to print the short weekday name in the
                // default locale. If parsing fails, it falls back to the "yy-mm-dd" layout.
                case "Mon Tue Wed":
                    SimpleDateFormat formatterNew = new SimpleDateFormat("EEE");
                    SimpleDateFormat formatterOld = new SimpleDateFormat("dd-MM-yy");
                    try {
                        Date dateTime = formatterOld.parse(String.valueOf(dateObj).substring(0, 2) + "-"
                                + String.valueOf(dateObj).substring(2, 4) + "-"
                                + String.valueOf(dateObj).substring(4, 6));
                        return formatterNew.format(dateTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return new StringBuilder()
                                .append(String.valueOf(dateObj).substring(4, 6))
                                .append("-")
                                .append(String.valueOf(dateObj).substring(2, 4))
                                .append("-")
                                .append(String.valueOf(dateObj).substring(0, 2))
                                .toString();
                    }
                default:
                    return new StringBuilder()
                            .append(String.valueOf(dateObj).substring(0, 2))
                            .append("/")
                            .append(String.valueOf(dateObj).substring(2, 4))
                            .append("/")
                            .append(String.valueOf(dateObj).substring(4, 6))
                            .toString();
            }
        }
    }
}
