package app.core.policy;

/**
 * One grade of a metric: a measurement reaching minThreshold (in unit) scores minScore. Grades are
 * ordered by their threshold.
 */
public class GradeEntry implements Comparable<GradeEntry> {
    private final float minThreshold;
    private final ConnectionProfile.RateUnit unit;
    private final int minScore;

    public GradeEntry(float minThreshold, ConnectionProfile.RateUnit unit, int minScore) {
        this.minThreshold = minThreshold;
        this.unit = unit;
        this.minScore = minScore;
    }

    @Override
    public int compareTo(GradeEntry that) {
        return Float.compare(this.minThreshold, that.minThreshold);
    }

    public float getMinThreshold() {
        return minThreshold;
    }

    public ConnectionProfile.RateUnit getUnit() {
        return unit;
    }

    public int getMinScore() {
        return minScore;
    }
}
