package app.core.sqm;

/**
 * Rule condition read from a ConnectionType element.
 */
public class ConnectionTypeCondition extends Condition {
}
