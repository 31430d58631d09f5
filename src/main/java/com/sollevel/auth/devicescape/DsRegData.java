package com.sollevel.auth.devicescape;

/**
 * The Devicescape registration data of this device (from the hotspot library) with the account to
 * register it under.
 */
public class DsRegData
{
    public final String type;
    public final String uuid;
    public final String encKey;
    public final String key;
    public final String locale;
    public final String model;
    public final String countryCode;
    public final String email;
    public final String password;
    public final String signature;

    public DsRegData(String type, String uuid, String encKey, String key, String locale, String model,
                     String countryCode, String email, String password, String signature)
    {
        this.type = type;
        this.uuid = uuid;
        this.encKey = encKey;
        this.key = key;
        this.locale = locale;
        this.model = model;
        this.countryCode = countryCode;
        this.email = email;
        this.password = password;
        this.signature = signature;
    }
}
