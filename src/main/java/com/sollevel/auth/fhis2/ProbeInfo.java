/*
 * Collects probe results for the completion event: page strings keyed by page id in insertion
 * order, the scanned forms, the executed actions JSON, and a probe id that defaults to -1.
 */
package com.sollevel.auth.fhis2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class ProbeInfo {
    final HashMap<Integer, String> pageHtml;
    String executedActions;
    final List<String> forms;
    int probeId = -1;

    public ProbeInfo() {
        pageHtml = new LinkedHashMap<>();
        forms = new LinkedList<>();
    }
}
