package app.core.sqm;

/**
 * Rule condition read from a ProvisionerType element.
 */
public class ProvisionerTypeCondition extends Condition {
}
