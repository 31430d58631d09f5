package sdk.core.util;

/**
 * One activity that activity recognition considers possible: its type and the confidence in
 * percent.
 */
public class ProbableActivity {
    private final int activityType;
    private final int confidence;

    public ProbableActivity(int activityType, int confidence) {
        this.activityType = activityType;
        this.confidence = confidence;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getConfidence() {
        return confidence;
    }
}
