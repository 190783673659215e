/*
 * Static date helpers that work in the device's default time zone. They convert between Date and
 * LocalDateTime and measure differences between dates.
 */
package ca.fenvomex.atlys.data.utils;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

public class DateConversion {

    /**
     * Uses fixed 24-hour days and truncates toward zero, so 36 hours gives 1 and d2 before d1
     * gives a negative count.
     */
    public static int daysBetween(Date d1, Date d2) {
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }

    public static int minutesBetween(Date d1, Date d2) {
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60));
    }

    public static boolean sameDay(Date d1, Date d2) {
        Calendar d1Cal = Calendar.getInstance();
        Calendar d2Cal = Calendar.getInstance();
        d1Cal.setTime(d1);
        d2Cal.setTime(d2);
        return d1Cal.get(Calendar.DAY_OF_YEAR) == d2Cal.get(Calendar.DAY_OF_YEAR) &&
                d1Cal.get(Calendar.YEAR) == d2Cal.get(Calendar.YEAR);
    }

    /**
     * Times from 18:00 onward move to the same clock time on the next day, so 20:30 on the 3rd
     * becomes 20:30 on the 4th, while 17:59 is unchanged.
     */
    public static Date sleepDateConversion(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (calendar.get(Calendar.HOUR_OF_DAY) < 18) {
            return date;
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            return calendar.getTime();
        }
    }
    public static LocalDateTime dateToLocalDateTime(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public static Date localDateTimeToDate(LocalDateTime localDateTime) {
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static Date atStartOfDay(Date date) {
        return localDateTimeToDate(dateToLocalDateTime(date).with(LocalTime.MIN));
    }

    /**
     * LocalTime.MAX carries nanoseconds, and Date keeps only milliseconds, so the result is
     * 23:59:59.999.
     */
    public static Date atEndOfDay(Date date) {
        return localDateTimeToDate(dateToLocalDateTime(date).with(LocalTime.MAX));
    }

}
