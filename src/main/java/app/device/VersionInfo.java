package app.device;

/**
 * The version a configuration file declares: its id, the delimiter that joins the id to the
 * version, and the version. getString gives them joined, e.g. "Global", "_" and "12" give
 * "Global_12"; parts that are absent are left out.
 */
public class VersionInfo {
    private final String id;
    private final String delimiter;
    private final String version;

    public VersionInfo(String id, String delimiter, String version) {
        this.id = id;
        this.delimiter = delimiter;
        this.version = version;
    }

    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (id != null) {
            sb.append(id);
        }
        if (delimiter != null && id != null && version != null) {
            sb.append(delimiter);
        }
        if (version != null) {
            sb.append(version);
        }
        return sb.toString();
    }
}
