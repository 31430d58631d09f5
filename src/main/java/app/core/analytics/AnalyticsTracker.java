package app.core.analytics;

import android.app.Activity;
import android.content.Context;

import app.device.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the app's analytics hits: events, screen views and custom dimensions, each as one Hit in
 * the order sent. The record keeps the latest MAX_HITS hits; older ones are dropped. With
 * testAnalytics each hit is also written to the log.
 */
public class AnalyticsTracker {

    /**
     * One recorded hit. Fields a hit type does not use are null (value 0); dimensions maps each
     * slot (CustomDimension.index()) to its value, in the order given.
     */
    public static final class Hit {
        public final String type;
        public final String category;
        public final String action;
        public final String label;
        public final long value;
        public final Map<Integer, String> dimensions;

        Hit(String type, String category, String action, String label, long value, Map<Integer, String> dimensions) {
            this.type = type;
            this.category = category;
            this.action = action;
            this.label = label;
            this.value = value;
            this.dimensions = Collections.unmodifiableMap(new LinkedHashMap<Integer, String>(dimensions));
        }

        @Override
        public String toString() {
            return type + " category=" + category + " action=" + action + " label=" + label + " value=" + value
                    + " dimensions=" + dimensions;
        }
    }

    public static final String HIT_EVENT = "event";
    public static final String HIT_SCREEN_VIEW = "screenview";
    public static final String HIT_DIMENSIONS = "dimensions";
    public static final String HIT_ACTIVITY_STOP = "activity_stop";

    static final int MAX_HITS = 500;

    private final boolean testAnalytics;
    private final List<Hit> hits = new ArrayList<Hit>();

    /**
     * The context is not kept: the hits stay in this tracker.
     */
    public AnalyticsTracker(Context context, boolean testAnalytics) {
        this.testAnalytics = testAnalytics;
    }

    public void sendEvent(String category, String action, String label, long value) {
        record(new Hit(HIT_EVENT, category, action, label, value, Collections.<Integer, String>emptyMap()));
    }

    /**
     * One event hit that carries the dimension with it.
     */
    public void sendCustomDimensionWithEvent(int index, String dimension, String category, String action,
                                             String label, long value) {
        Map<Integer, String> dimensions = new LinkedHashMap<Integer, String>();
        dimensions.put(index, dimension);
        record(new Hit(HIT_EVENT, category, action, label, value, dimensions));
    }

    public void sendCustomDimension(int index, String dimension) {
        Map<Integer, String> dimensions = new LinkedHashMap<Integer, String>();
        dimensions.put(index, dimension);
        sendCustomDimension(dimensions);
    }

    /**
     * All the dimensions of the map go in one hit.
     */
    public void sendCustomDimension(Map<Integer, String> dimensions) {
        record(new Hit(HIT_DIMENSIONS, null, null, null, 0, dimensions));
    }

    public void sendScreenView(String screenName) {
        record(new Hit(HIT_SCREEN_VIEW, null, null, screenName, 0, Collections.<Integer, String>emptyMap()));
    }

    /**
     * A screen view named after the activity's class.
     */
    public void sendActivityStart(Activity activity) {
        sendScreenView(activity.getClass().getSimpleName());
    }

    public void sendActivityStop(Activity activity) {
        record(new Hit(HIT_ACTIVITY_STOP, null, null, activity.getClass().getSimpleName(), 0,
                Collections.<Integer, String>emptyMap()));
    }

    /**
     * The recorded hits, oldest first (a copy).
     */
    public synchronized List<Hit> getRecordedHits() {
        return new ArrayList<Hit>(hits);
    }

    private synchronized void record(Hit hit) {
        if (hits.size() >= MAX_HITS) {
            hits.remove(0);
        }
        hits.add(hit);
        if (testAnalytics) {
            Logger2.d(AnalyticsConstants.TAG, "hit: ", hit);
        }
    }
}
