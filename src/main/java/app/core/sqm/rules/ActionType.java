package app.core.sqm.rules;

/**
 * What an SQM filter rule does with the data it matches. The constant names are the values of
 * the Rule "type" attribute.
 */
public enum ActionType {
    discard, replace
}
