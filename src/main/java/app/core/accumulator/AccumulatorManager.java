package app.core.accumulator;

import java.util.HashMap;
import java.util.Map;

/**
 * The named accumulators that outlive a single connection, such as "locationInfo". A name that
 * nothing has filled gives null.
 */
public class AccumulatorManager {
    private static AccumulatorManager instance;
    private final Map<String, Accumulator> accumulators = new HashMap<String, Accumulator>();

    public static synchronized AccumulatorManager getInstance() {
        if (instance == null) {
            instance = new AccumulatorManager();
        }
        return instance;
    }

    public synchronized Accumulator getAccumulator(String name) {
        return accumulators.get(name);
    }
}
