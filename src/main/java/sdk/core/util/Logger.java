package sdk.core.util;

import app.device.Logger2;

/**
 * The screens' name for the app's logger: its callers use the same calls as Logger2's (i, e, d,
 * ui, getTag), so it is Logger2 under this name and adds nothing.
 */
public class Logger extends Logger2 {

    private Logger() {
    }
}
