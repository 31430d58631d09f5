package com.sollevel.auth.fhis2.html;

import java.util.List;

/**
 * One way through a page: the elements to act on, in order, and how often the probe may still
 * run it (maxExecutions grows when a later page offers several ways on).
 */
public class ActionSet {

    public final List<HtmlElement> actions;
    public int maxExecutions = 1;
    public int timesExecuted;

    public ActionSet(List<HtmlElement> actions) {
        this.actions = actions;
    }

    @Override
    public String toString() {
        return actions.toString();
    }
}
