package app.core.accumulator;

/**
 * One named value of the metrics: a string, a number, or JSONObject.NULL for an explicit null.
 */
public class LeafAccumulator {

    final String name;
    volatile Object value;

    public LeafAccumulator(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
