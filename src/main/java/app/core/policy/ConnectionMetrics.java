package app.core.policy;

import java.util.ArrayList;

/**
 * How one measured metric of a speed test is scored: its weight in the total and its grades.
 */
public class ConnectionMetrics {

    public enum MetricType {
        DOWNLOAD, UPLOAD, LATENCY, PACKETLOSS
    }

    private final float weight;
    private final ArrayList<GradeEntry> gradeList = new ArrayList<GradeEntry>();

    public ConnectionMetrics(float weight) {
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }

    /**
     * The live list.
     */
    public ArrayList<GradeEntry> getGradeList() {
        return gradeList;
    }
}
