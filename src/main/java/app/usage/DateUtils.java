package app.usage;

import android.content.Context;

import app.policy.ActiveProfileManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the usage records, as "yyyy-MM-dd" strings (hours as "yyyy-MM-dd HH"), and the bounds
 * of the billing period, which starts each month on the profile's start day.
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static String getFormattedString(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    public static String getCurrentDateString() {
        return getFormattedString(Calendar.getInstance());
    }

    public static String getCurrentDateHourString() {
        return new SimpleDateFormat("yyyy-MM-dd HH", Locale.US).format(new Date());
    }

    /**
     * The date the given number of days before today.
     */
    public static String getDateString(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        return getFormattedString(c);
    }

    public static String getFirstDayOfMonth() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return getFormattedString(c);
    }

    public static String getPreviousMonthFirstDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        return getFormattedString(c);
    }

    public static String getPreviousMonthLastDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.DATE, -1);
        return getFormattedString(c);
    }

    /**
     * The first day of the current billing period, which starts on startDay of this month, or of
     * the previous month while that day is still to come. A start day past the end of a month
     * falls on its last day.
     */
    public static String getStartBillingDateString(int startDay) {
        return getFormattedString(billingStart(startDay));
    }

    private static Calendar billingStart(int startDay) {
        Calendar today = Calendar.getInstance();
        Calendar start = (Calendar) today.clone();
        int day = Math.max(1, startDay);
        start.set(Calendar.DAY_OF_MONTH, Math.min(day, start.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (start.after(today)) {
            start.set(Calendar.DAY_OF_MONTH, 1);
            start.add(Calendar.MONTH, -1);
            start.set(Calendar.DAY_OF_MONTH, Math.min(day, start.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        return start;
    }

    /**
     * The first day of the current billing period of the active profile.
     */
    public static Date getBillingDate(Context context) {
        return billingStart(ActiveProfileManager.getInstance(context).getMdsUsageStartDate()).getTime();
    }

    /**
     * The last day of the current billing period of the active profile.
     */
    public static Date getCurrentMonthLastDay(Context context) {
        int startDay = ActiveProfileManager.getInstance(context).getMdsUsageStartDate();
        Calendar end = billingStart(startDay);
        end.set(Calendar.DAY_OF_MONTH, 1);
        end.add(Calendar.MONTH, 1);
        end.set(Calendar.DAY_OF_MONTH, Math.min(Math.max(1, startDay), end.getActualMaximum(Calendar.DAY_OF_MONTH)));
        end.add(Calendar.DATE, -1);
        return end.getTime();
    }
}
