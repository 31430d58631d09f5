package sdk.core.themis;

/**
 * Where Themis learned about a network.
 */
public class ThemisSource {
    public enum ScanSource {
        DNS, REST, CACHE
    }
}
