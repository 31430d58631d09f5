package com.sollevel.auth.fhis2.html;

import java.util.Comparator;

/**
 * Orders elements by kind, in the order of HtmlElementType.
 */
class HtmlElementComparator implements Comparator<HtmlElement> {

    @Override
    public int compare(HtmlElement a, HtmlElement b) {
        return a.htmlElementType.compareTo(b.htmlElementType);
    }
}
