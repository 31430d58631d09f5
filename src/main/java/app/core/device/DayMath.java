package app.core.device;

import java.util.Calendar;
import java.util.Date;

/**
 * Day arithmetic on calendar dates.
 */
public class DayMath {

    /**
     * The calendar days from the day of start to the day of end, whatever the times of day; 0 on
     * the same day and negative when end lies before start.
     */
    public static int daysBetween(Date start, Date end) {
        Calendar from = startOfDay(start);
        Calendar to = startOfDay(end);
        int days = 0;
        while (from.before(to)) {
            from.add(Calendar.DAY_OF_YEAR, 1);
            days++;
        }
        while (to.before(from)) {
            to.add(Calendar.DAY_OF_YEAR, 1);
            days--;
        }
        return days;
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
