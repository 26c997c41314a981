package welderex.hub;

import java.util.Calendar;

/**
 * Days of the wordbook's review plan. Times are server times in seconds; a day is the number
 * yyyyMMdd of its date in the device's time zone.
 */
public final class DayUtil {

    private DayUtil() {
    }

    /**
     * Calendar months start at 0, hence the +1. Year Y, month M and day D give Y * 10000 + M * 100
     * + D, an eight-digit int that sorts in date order.
     */
    public static int toDay(long seconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds * 1000L);
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }

    public static long addDays(long seconds, int days) {
        // 86400L keeps the product in long. With int, days * 86400 would overflow beyond about
        // 24855 days.
        return seconds + days * 86400L;
    }
}
