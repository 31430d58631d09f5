/*
 * Immutable pair of a hex key string and its id, saved through setThemisKey after each successful
 * derivation.
 */
package app.themis;

public class ThemisKeyPair {
    private final String key;
    private final String uuid;

    public ThemisKeyPair(String key, String uid) {
        this.key = key;
        this.uuid = uid;
    }

    public String get_key() {
        return this.key;
    }

    public String get_uuid() {
        return this.uuid;
    }
}
