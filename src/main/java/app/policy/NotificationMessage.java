/*
 * Holds one notification's min, max and message-id strings, set by code in the package, along with
 * a public list of error codes that errorIncludeList checks an error against. All string fields
 * start empty rather than null.
 */
package app.policy;

import java.util.ArrayList;

import app.device.StringUtils;

public class
NotificationMessage {
    private String min = "";
    private String max = "";
    private String text = "";
    private String notificationId = "";

    // this defaults to empty
    private String messageId = "";

    public ArrayList<String> errorIncludeList = new ArrayList<String>();

    NotificationMessage() {
    }

    /**
     * True when the list is null or empty, or when an entry equals the error ignoring case;
     * entries StringUtils.isNullOrEmpty accepts are skipped. Example: ["", "E12"] with "e12" gives
     * true, while [""] gives false for any error because the list is not empty.
     */
    public boolean errorIncludeList(String error) {
        boolean hasError = false;
        boolean isEmpty = false;
        if (errorIncludeList != null) {
            isEmpty = (errorIncludeList.size() == 0) ? true : false;
            for (int i = 0; i < errorIncludeList.size(); i++) {
                String stringCode = errorIncludeList.get(i);
                if (StringUtils.isNullOrEmpty(stringCode)) {
                    continue;
                }

                if (stringCode.equalsIgnoreCase(error)) {
                    hasError = true;
                    break;
                }
            }
        } else {
            isEmpty = true;
        }

        return (hasError || isEmpty);
    }

    public String getMax() {
        return max;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMin() {
        return min;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
}
