/*
 * Plain mutable holder for the fields parseResponse reads from a key-exchange reply.
 */
package app.themis;

public class ThemisKeyResponse {
    public String callerId;
    public String keyId;
    public String serverX;
    public String serverY;
    public long ttlSeconds;
}
