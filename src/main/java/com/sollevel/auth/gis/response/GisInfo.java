package com.sollevel.auth.gis.response;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One GIS (WISPr) message of an access gateway, as GisTagParser reads it: the value of each tag,
 * by tag name. Message types are 100 (redirect to the login), 120 (reply to the posted
 * credentials), 130 (logoff reply) and 140 (reply to an auth poll); response codes are 0 (no
 * error), 50 (login succeeded), 100 (login failed), 102 (server error or timeout), 105 (no
 * authentication server), 150 (logged off), 201 (pending, poll LoginResultsURL after Delay
 * seconds) and 255 (gateway error).
 */
public class GisInfo {

    private final Map<String, String> tags;

    public GisInfo(Map<String, String> tags) {
        this.tags = new LinkedHashMap<String, String>(tags);
    }

    private int getInt(String tag, int defaultValue) {
        String value = tags.get(tag);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * -1 when the message has no MessageType tag.
     */
    public int getMessageType() {
        return getInt("MessageType", -1);
    }

    /**
     * -1 when the message has no ResponseCode tag.
     */
    public int getResponseCode() {
        return getInt("ResponseCode", -1);
    }

    /**
     * Seconds to wait before polling; 0 when absent.
     */
    public int getDelay() {
        return getInt("Delay", 0);
    }

    public String getLoginURL() {
        return tags.get("LoginURL");
    }

    public String getLogoffURL() {
        return tags.get("LogoffURL");
    }

    public String getLoginResultsURL() {
        return tags.get("LoginResultsURL");
    }

    public String getRedirectionURL() {
        return tags.get("RedirectionURL");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GisInfo{");
        boolean first = true;
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(tag.getKey()).append('=').append(tag.getValue());
        }
        return sb.append('}').toString();
    }
}
