package app.speedtest;

import app.core.policy.ConnectionMetrics;
import app.core.policy.ConnectionProfile;
import app.core.policy.GradeEntry;
import app.policy.ScoreRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Rates a finished test by the profile's quality profile: each metric's grade score weighted by
 * the metric's weight gives the test's score, and the highest range whose minimum the score
 * reaches names the quality ("Excellent", "Very Good", "Good"; any other name, or no range,
 * rates FAIR).
 */
class QualityRater {
  private final ConnectionProfile profile;

  QualityRater(ConnectionProfile profile) {
    this.profile = profile;
  }

  TestStats.Quality getQualityType(TestStats stats) {
    ArrayList<ScoreRange> ranges = new ArrayList<>(profile.getQualityProfile().getRangeList());
    if (ranges.isEmpty()) {
      return TestStats.Quality.FAIR;
    }
    Collections.sort(ranges, Collections.reverseOrder());
    int score = score(stats);
    String name = ranges.get(ranges.size() - 1).getRangeValue();
    for (ScoreRange range : ranges) {
      if (score >= range.getMinimumScore()) {
        name = range.getRangeValue();
        break;
      }
    }
    try {
      return TestStats.Quality.valueOf(name.trim().toUpperCase(Locale.ENGLISH).replace(' ', '_'));
    } catch (RuntimeException e) {
      return TestStats.Quality.FAIR;
    }
  }

  /**
   * Rates in bytes per second, latency in ms and loss in percent, as the grades state them.
   */
  private int score(TestStats stats) {
    float weighted = grade(ConnectionMetrics.MetricType.DOWNLOAD, stats.getAverageDownloadRate() / 8)
        + grade(ConnectionMetrics.MetricType.UPLOAD, stats.getAverageUploadRate() / 8)
        + grade(ConnectionMetrics.MetricType.LATENCY, stats.getAverageRttTime())
        + grade(ConnectionMetrics.MetricType.PACKETLOSS, stats.getPacketLossPercentage());
    float weights = 0;
    for (ConnectionMetrics.MetricType type : ConnectionMetrics.MetricType.values()) {
      weights += profile.getParameter(type).getWeight();
    }
    return weights > 0 ? (int) (weighted / weights) : 0;
  }

  private float grade(ConnectionMetrics.MetricType type, double value) {
    ConnectionMetrics metric = profile.getParameter(type);
    ArrayList<GradeEntry> grades = new ArrayList<>(metric.getGradeList());
    if (type == ConnectionMetrics.MetricType.DOWNLOAD || type == ConnectionMetrics.MetricType.UPLOAD) {
      Collections.sort(grades, Collections.reverseOrder());
    }
    for (GradeEntry grade : grades) {
      float threshold = grade.getMinThreshold();
      if (grade.getUnit() == ConnectionProfile.RateUnit.MEGABITSPERSEC) {
        threshold *= (1024 * 1024 / 8);
      }
      if (value >= threshold) {
        return metric.getWeight() * grade.getMinScore();
      }
    }
    return 0;
  }
}
