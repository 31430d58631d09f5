package app.usage;

import java.io.Serializable;

/**
 * One row of the app usage list: an app's name and its bytes.
 */
public class AppUsageEntry implements Serializable {

    private final String name;
    private final long usage;

    public AppUsageEntry(String name, long usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public long getUsage() {
        return usage;
    }
}
