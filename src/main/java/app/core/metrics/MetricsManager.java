package app.core.metrics;

import android.content.Context;

import app.core.accumulator.Accumulator;
import app.device.Logger2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app's live metrics trees by name ("ConnectionInfo" for the connection under way) and
 * saves a tree to the app's private "Metrics" folder, so that it outlives the process when memory
 * runs low or the app crashes. A process-wide singleton.
 */
public class MetricsManager {

    private static final String TAG = "OM.MetricsManager";
    private static final String metricsFileName = "metrics.json";

    private static MetricsManager instance;

    private final Map<String, Accumulator> accumulators = new HashMap<String, Accumulator>();

    private MetricsManager() {
    }

    public static synchronized MetricsManager getInstance() {
        if (instance == null) {
            instance = new MetricsManager();
        }
        return instance;
    }

    /**
     * The tree of that name; null when there is none.
     */
    public synchronized Accumulator getAccumulator(String name) {
        return accumulators.get(name);
    }

    public synchronized void removeAccumulator(String name) {
        accumulators.remove(name);
    }

    /**
     * Appends the tree as one JSON line to Metrics/metrics.json, and returns when it is written.
     */
    public synchronized void serializeSync(Context context, Accumulator accumulator) {
        File file = new File(context.getDir("Metrics", Context.MODE_PRIVATE), metricsFileName);
        Writer writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(accumulator.toString());
            writer.write('\n');
        } catch (IOException e) {
            Logger2.e(TAG, "Error writing metrics ", e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger2.e(TAG, "Error closing metrics ", e.getMessage());
                }
            }
        }
    }
}
