package app.core.sqm;

import java.util.ArrayList;
import java.util.List;

import app.core.sqm.rules.ActionType;

/**
 * One Rule of an SQM filter record: its action type, visibility and data source attributes, its
 * conditions and its Value text.
 */
public class FilterRule {
    private ActionType type;
    private String visibility;
    private String dataSource;
    private String value;
    private final List<Condition> conditions = new ArrayList<>();

    public void addConditions(Condition condition) {
        conditions.add(condition);
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public String getDataSource() {
        return dataSource;
    }

    public ActionType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }
}
