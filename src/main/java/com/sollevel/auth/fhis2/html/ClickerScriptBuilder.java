package com.sollevel.auth.fhis2.html;

import app.device.StringUtils;

import com.sollevel.auth.fhis2.FHISConfig;

public class ClickerScriptBuilder {
    /**
     * Every "$PLACEHOLDER$" in the action gets one and the same value. A null or empty action
     * yields "".
     */
    private static String fillPlaceholder(String placeholderString, String actionString) {
        if (StringUtils.isNullOrEmpty(actionString)) return "";

        return actionString.replace("$PLACEHOLDER$",
                RandomValueProvider.getRandomValue(placeholderString));
    }

    /**
     * Writes clickerJs and, for fill-in types, placeHolderType on html. The script starts from a
     * jQuery selector, e.g. $('[id="user"]').
     */
    static void buildClickerJs(HtmlElement html) {
        StringBuilder actionBuilder = new StringBuilder();

        actionBuilder.append(buildSelector(html));

        switch (html.htmlElementType) {
            case TEXT: {
                actionBuilder.append(".val(\"");
                actionBuilder.append("$PLACEHOLDER$"); // Fill later
                actionBuilder.append("\");");
                // Email is tested before post, so an identifier like "email_postal" gets an email.
                if (StringUtils.containsIgnoreCase(html.identifierName, "email") ||
                        StringUtils.containsIgnoreCase(html.identifierValue, "email")) {
                    html.placeHolderType = "randomEmail";
                } else if (StringUtils.containsIgnoreCase(html.identifierName, "post") ||
                        StringUtils.containsIgnoreCase(html.identifierValue, "post")) {
                    html.placeHolderType = "randomPostalCode";
                } else {
                    html.placeHolderType = "randomUsername";
                }
                break;
            }
            case EMAIL: {
                actionBuilder.append(".val(\"");
                actionBuilder.append("$PLACEHOLDER$"); // Fill later
                actionBuilder.append("\");");
                html.placeHolderType = "randomEmail";
                break;
            }
            case PASSWORD: {
                actionBuilder.append(".val(\"");
                actionBuilder.append("$PLACEHOLDER$"); // Fill later
                actionBuilder.append("\");");
                html.placeHolderType = "randomPassword";
                break;
            }
            case TEL:
            case NUMBER: {
                actionBuilder.append(".val(\"");
                actionBuilder.append("$PLACEHOLDER$"); // Fill later
                actionBuilder.append("\");");
                if (StringUtils.containsIgnoreCase(html.identifierName, "post") ||
                        StringUtils.containsIgnoreCase(html.identifierValue, "post")) {
                    html.placeHolderType = "randomPostalCode";
                } else {
                    html.placeHolderType = "randomTel";
                }
                break;
            }
            // No break: anchors fall through and end with "[0].click();", a click on the DOM node
            // itself.
            case ANCHOR: {
                // .click() doesn't do anything on anchors
                actionBuilder.append("[0]");
            }
            case BUTTON:
            case IMAGE:
            case SUBMIT:
            case RADIO:
            case SPAN:
            case UNKNOWN: {
                actionBuilder.append(".click();");
                break;
            }
            // Clicks only when not already checked, so running the script twice leaves the box
            // checked. Example: if(!$('[id="tos"]').prop('checked')) {$('[id="tos"]').click();}
            case CHECKBOX: {
                String tempStringBuilder = actionBuilder.toString();
                actionBuilder.setLength(0);
                actionBuilder.append("if(!");
                actionBuilder.append(tempStringBuilder);
                actionBuilder.append(".prop('checked')) {");
                actionBuilder.append(tempStringBuilder);
                actionBuilder.append(".click();}");
                break;
            }
            case FORM: {
                actionBuilder.append(".submit();");
                break;
            }
            case SELECT: {
                // Selects the option at index 0.
                actionBuilder.append(".find('option:eq(0)').prop('selected',true);");
                break;
            }
            case UL: {
                // Discards the selector built above and clicks the list's first li instead.
                actionBuilder.setLength(0);
                actionBuilder.append("$('");
                actionBuilder.append(attributeSelector(html.identifierName, html.identifierValue));
                actionBuilder.append(" li:first-child')");
                actionBuilder.append(".trigger(\"click\");");
                break;
            }
        }
        html.clickerJs = actionBuilder.toString();
    }

    private static String buildSelector(HtmlElement html) {
        StringBuilder selectorStringBuilder = new StringBuilder();
        selectorStringBuilder.append("$('");
        // Only anchors and forms get a tag prefix; other types match any element carrying the
        // attribute.
        if (html.htmlElementType == HtmlElementType.ANCHOR) {
            selectorStringBuilder.append("a");
        } else if (html.htmlElementType == HtmlElementType.FORM) {
            selectorStringBuilder.append("form");
        }
        selectorStringBuilder.append(attributeSelector(html.identifierName, html.identifierValue));
        selectorStringBuilder.append("')");
        return selectorStringBuilder.toString();
    }

    private static String attributeSelector(String name, String value) {
        // CSS escaping comes first, then JS escaping, because the selector sits inside a
        // single-quoted JS string. Example: value a"b becomes a\"b for CSS, then a\\"b in the
        // literal, which evaluates back to a\"b.
        return jsString("[" + cssIdentifier(name) + "=\"" + cssString(value) + "\"]");
    }

    private static String cssIdentifier(String name) {
        StringBuilder sb = new StringBuilder();
        if (name == null) return "";
        for (char c : name.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c >= 0x80) {
                sb.append(c);
            } else if (c < 0x20 || c == 0x7f) {
                // The hex escape ends with a space so a following hex digit is not read as part of
                // it; a newline becomes "\a ".
                sb.append('\\').append(Integer.toHexString(c)).append(' ');
            } else {
                sb.append('\\').append(c);
            }
        }
        return sb.toString();
    }

    private static String cssString(String value) {
        StringBuilder sb = new StringBuilder();
        if (value == null) return "";
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x7f) {
                sb.append('\\').append(Integer.toHexString(c)).append(' ');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // U+2028 and U+2029 count as line terminators in JavaScript source and would break
                // the string literal.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String getPlaceHolderedAction(FHISConfig.Action action) {
        return fillPlaceholder(action.placeholder, action.action);
    }

    public static String getPlaceHolderedAction(HtmlElement htmlElement) {
        return fillPlaceholder(htmlElement.placeHolderType, htmlElement.clickerJs);
    }
}
