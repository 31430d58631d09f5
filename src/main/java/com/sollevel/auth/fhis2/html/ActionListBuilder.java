package com.sollevel.auth.fhis2.html;

import java.util.LinkedList;
import java.util.List;

/**
 * Turns the elements of a page into the ways a probe can try: every way fills all fields and
 * makes all choices, then clicks one of the clickable elements (one way per clickable). A page
 * with fields but nothing to click gives one way that only fills them; a page without elements
 * gives none.
 */
public class ActionListBuilder {

    public static List<ActionSet> createActionList(List<HtmlElement> elements) {
        List<HtmlElement> preparations = new LinkedList<>();
        List<HtmlElement> clickables = new LinkedList<>();
        for (HtmlElement element : elements) {
            if (element.htmlElementType.isPreparation()) {
                preparations.add(element);
            } else {
                clickables.add(element);
            }
        }

        List<ActionSet> actionSets = new LinkedList<>();
        for (HtmlElement clickable : clickables) {
            List<HtmlElement> actions = new LinkedList<>(preparations);
            actions.add(clickable);
            actionSets.add(new ActionSet(actions));
        }
        if (actionSets.isEmpty() && !preparations.isEmpty()) {
            actionSets.add(new ActionSet(preparations));
        }
        return actionSets;
    }
}
