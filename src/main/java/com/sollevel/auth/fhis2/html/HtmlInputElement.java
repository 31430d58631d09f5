package com.sollevel.auth.fhis2.html;

/**
 * An element found by HtmlFormScanner; a field of a form also knows the identifier of its form.
 */
class HtmlInputElement extends HtmlElement {

    String formIdentifierName;
    String formIdentifierValue;

    HtmlInputElement(HtmlElementType htmlElementType, String identifierName, String identifierValue) {
        super(htmlElementType, identifierName, identifierValue);
    }
}
