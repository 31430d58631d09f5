package app.core.sqm;

import java.util.ArrayList;
import java.util.List;

/**
 * A native element of an SQM filter record, named by its xpath, with the rules that apply to it.
 */
public class NativeElement {
    private String xpath;
    private final List<FilterRule> rules = new ArrayList<>();

    public void addRule(FilterRule rule) {
        rules.add(rule);
    }

    public List<FilterRule> getRules() {
        return rules;
    }

    public String getXpath() {
        return xpath;
    }

    public void setXpath(String xpath) {
        this.xpath = xpath;
    }
}
