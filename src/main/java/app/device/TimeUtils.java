package app.device;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps written into the connection records (ConnectionEndTime and the like).
 */
public class TimeUtils {

    /**
     * The local time now, as "yyyy/MM/dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
    }
}
