package com.sollevel.auth.fhis2.html;

/**
 * An element of a portal page that a probe can act on: its kind, the attribute that identifies
 * it (name and value), the script that acts on it and, for fields, the kind of value to fill in.
 * Two elements are equal when kind and identifier are.
 */
public class HtmlElement {

    public final HtmlElementType htmlElementType;
    public final String identifierName;
    public final String identifierValue;
    public String clickerJs;
    public String placeHolderType;
    public int pageNumber;

    public HtmlElement(HtmlElementType htmlElementType, String identifierName, String identifierValue) {
        this.htmlElementType = htmlElementType;
        this.identifierName = identifierName;
        this.identifierValue = identifierValue;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof HtmlElement)) {
            return false;
        }
        HtmlElement o = (HtmlElement) other;
        return htmlElementType == o.htmlElementType && identifierName.equals(o.identifierName)
                && identifierValue.equals(o.identifierValue);
    }

    @Override
    public int hashCode() {
        return (htmlElementType.hashCode() * 31 + identifierName.hashCode()) * 31 + identifierValue.hashCode();
    }

    @Override
    public String toString() {
        return htmlElementType + "[" + identifierName + "=" + identifierValue + "]";
    }
}
