package base.app.util;

/**
 * A usage limit is set either on connection time or on data volume.
 */
public class UsageLimit {

    public enum LimitType {
        Time,
        Volume
    }
}
