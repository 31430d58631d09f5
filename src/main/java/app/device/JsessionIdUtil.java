/*
 * Pulls the JSESSIONID value out of a cookie-style string kept in a static field.
 */
package app.device;

public class JsessionIdUtil {
    private static String jsessionId = "";

    /**
     * Splits on ';' and, from the first segment containing "jsessionid=" in any letter case, takes
     * everything after that marker; "Path=/; JSESSIONID=abc123" gives "abc123". No match gives "",
     * and any exception is logged and also gives "".
     */
    private static String extractJsessionId(String jsessionIdobject) {
        try {
            String jsessionIdValue = "";

            String[] jsessionIDPairs = jsessionIdobject.split(";");

            for (String str : jsessionIDPairs) {
                if (str.toLowerCase().contains("jsessionid=")) {
                    jsessionIdValue = str.substring(str.toLowerCase().indexOf("jsessionid=") + "jsessionid=".length(), str.length());
                    break;
                }
            }

            return jsessionIdValue;
        } catch (Exception e) {
            Logger2.e("OM.JsessionIdUtil", e.getMessage());

        }
        return "";
    }

    public static String getJsessionId() {
        if (jsessionId != "") {
            jsessionId = extractJsessionId(jsessionId);
        }
        return jsessionId;
    }
}
