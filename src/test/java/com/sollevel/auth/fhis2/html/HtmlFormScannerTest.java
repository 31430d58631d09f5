package com.sollevel.auth.fhis2.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The FHIS2 form scanner on a portal page written here: which elements a probe acts on, in which
 * order, with which script, and the ways through the page built from them.
 */
public class HtmlFormScannerTest {

    private static final String page = "<html><body>"
            + "<form id=\"login\" action=\"/go\">"
            + "<input type=\"text\" name=\"email\">"
            + "<input type=\"password\" id=\"pw\">"
            + "<input type=\"hidden\" name=\"token\" value=\"x\">"
            + "<input type=\"checkbox\" id=\"tos\">"
            + "<input type=\"submit\" id=\"go\" value=\"Go\">"
            + "</form>"
            + "<div style=\"display: none\"><a href=\"javascript:void(0)\" id=\"secret\">x</a></div>"
            + "<a class=\"btn\" href=\"/free\" id=\"free\">Free</a>"
            + "<p>text</p>"
            + "</body></html>";

    private static List<String> describe(List<HtmlElement> elements) {
        List<String> names = new ArrayList<>();
        for (HtmlElement element : elements) {
            names.add(element.htmlElementType + ":" + element.identifierName + "=" + element.identifierValue);
        }
        return names;
    }

    @Test
    public void findsVisibleElementsFillsBeforeClicksAndBuildsOneWayPerClickable() {
        List<HtmlElement> elements = HtmlFormScanner.getInteractableElements(page);

        // hidden input and the anchor in the hidden div are left out; the submit found by two
        // passes appears once
        assertEquals(describe(elements).toString(), 6, elements.size());
        assertEquals("[TEXT:name=email, PASSWORD:id=pw, CHECKBOX:id=tos, SUBMIT:id=go, ANCHOR:id=free, FORM:id=login]",
                describe(elements).toString());

        assertEquals("$('[name=\"email\"]').val(\"$PLACEHOLDER$\");", elements.get(0).clickerJs);
        assertEquals("randomEmail", elements.get(0).placeHolderType);
        assertEquals("randomPassword", elements.get(1).placeHolderType);
        assertEquals("if(!$('[id=\"tos\"]').prop('checked')) {$('[id=\"tos\"]').click();}", elements.get(2).clickerJs);
        assertEquals("$('a[id=\"free\"]')[0].click();", elements.get(4).clickerJs);
        assertEquals("$('form[id=\"login\"]').submit();", elements.get(5).clickerJs);

        List<ActionSet> ways = ActionListBuilder.createActionList(elements);
        assertEquals(3, ways.size());
        for (int i = 0; i < ways.size(); i++) {
            List<HtmlElement> actions = ways.get(i).actions;
            assertEquals(4, actions.size());
            assertEquals(elements.subList(0, 3), actions.subList(0, 3));
            assertEquals(elements.get(3 + i), actions.get(3));
            assertEquals(1, ways.get(i).maxExecutions);
        }

        assertEquals(1, HtmlFormScanner.getForms(page).size());
        assertTrue(HtmlFormScanner.hasMetaRefresh("<html><head><meta http-equiv=\"Refresh\" content=\"0;url=/a\"></head></html>"));
    }

    @Test
    public void pageWithoutElementsGivesNoWay() {
        List<HtmlElement> elements = HtmlFormScanner.getInteractableElements("<html><body><p>Welcome</p></body></html>");
        assertTrue(elements.isEmpty());
        assertTrue(ActionListBuilder.createActionList(elements).isEmpty());
    }
}
