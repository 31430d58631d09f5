package app.core.sqm;

import java.util.ArrayList;
import java.util.List;

/**
 * One Record of an SQM filter document: its type and collect attributes, its rules and its native
 * elements, in document order.
 */
public class FilterRecord {
    private String type;
    private String collect;
    private final List<FilterRule> rules = new ArrayList<>();
    private final List<NativeElement> nativeElements = new ArrayList<>();

    public void addNativeElements(NativeElement element) {
        nativeElements.add(element);
    }

    public void addRule(FilterRule rule) {
        rules.add(rule);
    }

    public String getCollect() {
        return collect;
    }

    public List<NativeElement> getNativeElements() {
        return nativeElements;
    }

    public List<FilterRule> getRules() {
        return rules;
    }

    public String getType() {
        return type;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    public void setType(String type) {
        this.type = type;
    }
}
