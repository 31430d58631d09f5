package app.core.sqm;

/**
 * Rule condition read from a MediaType element.
 */
public class MediaTypeCondition extends Condition {
}
