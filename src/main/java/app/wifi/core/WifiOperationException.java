/*
 * Checked exception carrying only a message, which is passed straight to Exception.
 */
package app.wifi.core;

public class WifiOperationException extends Exception {
    public WifiOperationException(String msg) {
        super(msg);
    }
}
