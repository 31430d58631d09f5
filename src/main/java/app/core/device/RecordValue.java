package app.core.device;

/**
 * A value of a record map. The records name the browser user agent of this device.
 */
public class RecordValue {

    /**
     * The user agent that the device's HTTP stack sends.
     */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "";
    }
}
