package com.sollevel.auth.fhis2.html;

import java.util.Locale;

/**
 * Kinds of the page elements a probe can work with, in the order they are acted on: fields are
 * filled and boxes ticked before anything is clicked or submitted.
 */
public enum HtmlElementType {
    TEXT,
    EMAIL,
    TEL,
    NUMBER,
    PASSWORD,
    CHECKBOX,
    RADIO,
    SELECT,
    SUBMIT,
    BUTTON,
    IMAGE,
    SPAN,
    ANCHOR,
    UL,
    FORM,
    UNKNOWN;

    /**
     * The kind named by an input type or role, in any case; UNKNOWN for any other name.
     */
    public static HtmlElementType searchEnum(String name) {
        if (name != null) {
            String upper = name.trim().toUpperCase(Locale.US);
            for (HtmlElementType type : values()) {
                if (type.name().equals(upper)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * Fields and choices are prepared; the other kinds (clicks and submits) move to the next page.
     */
    boolean isPreparation() {
        return ordinal() <= SELECT.ordinal();
    }
}
