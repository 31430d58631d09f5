package com.sollevel.auth.fhis2.html;

import android.content.Context;
import android.content.SharedPreferences;

import app.device.StringUtils;

import java.security.SecureRandom;

/**
 * Values live in SharedPreferences. init must run before getRandomValue, or prefs is still null.
 */
public class RandomValueProvider {
    private static SharedPreferences prefs;

    private static int randomInt(int minimum, int maximum) {
        SecureRandom secureRandom = new SecureRandom();
        // Both bounds are inclusive: (8, 14) gives delta 7 and results 8 to 14.
        int delta = maximum - minimum + 1;
        return secureRandom.nextInt(delta) + minimum;
    }

    private static String generateEmail() {
        return StringUtils.randomString(randomInt(8, 14)) + "@mail.com";
    }

    /**
     * placeHolderType must not be null, since switching on a null String throws
     * NullPointerException.
     */
    static String getRandomValue(String placeHolderType) {
        switch (placeHolderType) {
            // Unknown placeholder types fall back to the username
            case "randomUsername":
            default: {
                // Username, password and email are generated once and stored, so later calls
                // return the same value.
                String username = prefs.getString("randomUsername", "");
                if (StringUtils.isNullOrEmpty(username)) {
                    username = generateUsername();
                    prefs.edit().putString("randomUsername", username).commit();
                }
                return username;
            }
            case "randomPassword": {
                String password = prefs.getString(placeHolderType, "");
                if (StringUtils.isNullOrEmpty(password)) {
                    password = generatePassword();
                    prefs.edit().putString(placeHolderType, password).commit();
                }
                return password;
            }
            case "randomEmail": {
                String email = prefs.getString(placeHolderType, "");
                if (StringUtils.isNullOrEmpty(email)) {
                    email = generateEmail();
                    prefs.edit().putString(placeHolderType, email).commit();
                }
                return email;
            }
            case "randomPostalCode": {
                String postalCode = prefs.getString(placeHolderType, "");
                if (StringUtils.isNullOrEmpty(postalCode)) {
                    // The generated code is not stored, so each call without a stored value draws
                    // a new one between 10000 and 100000.
                    postalCode = Integer.toString(randomInt(10000, 100000));
                }
                return postalCode;
            }
            case "randomTel": {
                // A fixed number, the same on every call.
                return "2025550147";
            }
        }
    }

    private static String generatePassword() {
        return StringUtils.randomPassword(randomInt(10, 15));
    }

    private static String generateUsername() {String username = StringUtils.randomString(randomInt(11, 15)); return username;}

    public static void init(Context context) {
        prefs = context.getSharedPreferences("randomizedValues", Context.MODE_PRIVATE);
    }
}
