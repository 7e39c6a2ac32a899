package fenrilix.appspot.com.sgtvguide.commons.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers for the schedule feed, whose times are in UTC.
 */
public class DateTimeUtil {

    public static final long DAY_MILLIS = 86400000L;

    /**
     * Programme shows times in Singapore time, so a schedule day starts at midnight there.
     */
    private static final TimeZone SCHEDULE_TIME_ZONE = TimeZone.getTimeZone("GMT+8");

    public static String getUTCDateTimeAsString(String pattern) {
        return formatAsUTC(new Date(), pattern);
    }

    /**
     * The moment that today began in Singapore time, formatted in UTC. At 02:00 on 18 December
     * there, "yyyy-MM-dd" gives "2026-12-17", since that day began at 16:00 UTC on the 17th.
     */
    public static String getUTCStartDateTimeAsString(String pattern) {
        Calendar calendar = Calendar.getInstance(SCHEDULE_TIME_ZONE);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return formatAsUTC(calendar.getTime(), pattern);
    }

    /**
     * A negative number of days goes back.
     */
    public static Date addDays(Date date, int days) {
        return new Date(date.getTime() + days * DAY_MILLIS);
    }

    private static String formatAsUTC(Date date, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }
}
