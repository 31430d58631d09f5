/*
 * Holds a name and a MAC string, but only the MAC can be read back.
 */
package app.policy.model;

public class MacRecord {
    private String name;
    private String mac;

    public MacRecord(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
