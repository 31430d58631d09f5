package app.core.sqm;

/**
 * Rule condition read from a ApplicationType element.
 */
public class ApplicationTypeCondition extends Condition {
}
