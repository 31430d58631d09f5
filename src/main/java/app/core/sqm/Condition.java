package app.core.sqm;

/**
 * A condition of an SQM filter rule: the kind is the subclass, the value comes from the
 * condition element's "value" attribute.
 */
public abstract class Condition {
    private String conditionValue;

    public String getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(String conditionValue) {
        this.conditionValue = conditionValue;
    }
}
