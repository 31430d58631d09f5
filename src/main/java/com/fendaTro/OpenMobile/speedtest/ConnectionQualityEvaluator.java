/*
 * Turns speed-test statistics into a quality label and a per-application pass or fail, using the
 * connection profile fetched from DirectoryManager. Each of the four metrics is scored against its
 * grade list and multiplied by its weight. The sum is then divided by the total weight, giving a
 * weighted average. getQualityString maps that average onto the profile's score ranges, and
 * hasQuality checks measured values against each requirement for the chosen application type.
 */
package com.fendaTro.OpenMobile.speedtest;

import android.content.Context;

import app.device.Logger2;
import app.core.policy.AppQualityRequirement;
import app.core.policy.ConnectionMetrics;
import app.core.policy.ConnectionProfile;
import app.policy.DirectoryManager;
import app.core.policy.GradeEntry;
import app.policy.ScoreRange;
import app.speedtest.TestStats;

import java.util.ArrayList;
import java.util.Collections;

public class ConnectionQualityEvaluator {

	private static String logTag = "OM.ConnectionQualityEvaluate";
	public static String actionStartTest = "com.Ipass.OpenMobile.speedtest.ACTION_START_CONNECTION_QUALITY_TEST";
	private Context context;
	private ConnectionProfile connectionProfiler;

	/**
	 * Constructor
	 * @param context
	 */
	public ConnectionQualityEvaluator(Context context) {
		this.context = context;
		// This is the only place the field is assigned, so every method uses the profile fetched
		// here.
		connectionProfiler = DirectoryManager.getInstance(context).getConnectionProfiler();
	}
	
	public String getQualityString(TestStats stats) {
		
		int score = calculateScore(stats);
		
		String scoreString; 
		
		ArrayList<ScoreRange> rangeList = connectionProfiler.getQualityProfile().getRangeList();
		// The list returned by the profile is sorted in place. The first range whose minimum is at
		// or below the score wins.
		Collections.sort(rangeList, Collections.reverseOrder()); // descending order
		
		// The last range, which has the lowest minimum after sorting, is used when nothing
		// matches. An empty list makes get(-1) throw.
		scoreString = rangeList.get(rangeList.size()-1).getRangeValue(); // default value
		
		// Example: minimums 80, 50 and 0 with a score of 65 skip 80 and stop at 50.
		for (int i=0; i<rangeList.size(); i++) { // find a matching range
			ScoreRange range = rangeList.get(i);
			if (score >= range.getMinimumScore()) {
				scoreString = rangeList.get(i).getRangeValue();
				break;
			}
		}
		
		Logger2.i(logTag, new Object[]{"connection quality:", scoreString} );

		return scoreString;
		
	}
	
	private int calculateScore (TestStats stats) {

		int score = 0;
		
		if (stats == null) {
			Logger2.e(logTag, "stats instance is null");
			return score; // return value = 0
		}
		
		float dlScore, ulScore, rttScore, plScore; // weighted score for each metric
		
		// 0.125 divides by eight to turn bits into bytes, e.g. 8,000,000 bps becomes 1,000,000
		// bytes/s, to match the grade thresholds.
		double download = 0.125*stats.getAverageDownloadRate(); // bps -> bytes/s
		double upload   = 0.125*stats.getAverageUploadRate(); 
		float  rtt      = stats.getAverageRttTime();
		int    pl       = stats.getPacketLossPercentage();
		
		dlScore  = weightedScore(ConnectionMetrics.MetricType.DOWNLOAD, download);
		ulScore  = weightedScore(ConnectionMetrics.MetricType.UPLOAD, upload);
		rttScore = weightedScore(ConnectionMetrics.MetricType.LATENCY, rtt);
		plScore  = weightedScore(ConnectionMetrics.MetricType.PACKETLOSS, pl);

		// Example: scores 100, 80, 60, 40 with weights 2, 1, 1, 0 give (200+80+60+0)/4 = 85, and
		// the int cast truncates. A total weight of zero gives NaN or Infinity, which cast to 0 or
		// Integer.MAX_VALUE.
		score = (int) ((dlScore + ulScore + rttScore + plScore) / 
				(getWeight(ConnectionMetrics.MetricType.DOWNLOAD) + getWeight(ConnectionMetrics.MetricType.LATENCY) + 
				getWeight(ConnectionMetrics.MetricType.UPLOAD) + getWeight(ConnectionMetrics.MetricType.PACKETLOSS)));

		return score;
		
	}
	
	private float weightedScore(ConnectionMetrics.MetricType type, double d) {

		float weightedScore = 0.0f;
		int score   = scoreParameter(type, d);
		float weight  = connectionProfiler.getParameter(type).getWeight();
		weightedScore = weight*score;
		Logger2.d(logTag, new Object [] {type.toString(), "weight score: ", Float.toString(weightedScore)});

		return weightedScore;
	}

	/**
	 * Convert a measured metric to a score
	 * @param type metric type
	 * @param d measured metric value, in bytes/s if type is bandwidth
	 * @return score value of this metric, 0 if no grade matches
	 */
	private int scoreParameter(ConnectionMetrics.MetricType type, double d) {

		int score = 0;
		
		// Only bandwidth lists are sorted. Latency and packet-loss grades are walked in their
		// stored order with the same at-or-above test.
		ArrayList<GradeEntry> gradeList = connectionProfiler.getParameter(type).getGradeList();
		if (type == ConnectionMetrics.MetricType.DOWNLOAD || type == ConnectionMetrics.MetricType.UPLOAD)
			Collections.sort(gradeList, Collections.reverseOrder()); // descending order

		for (int i=0; i<gradeList.size(); i++) {

			GradeEntry grade = gradeList.get(i);
			float minThreshold = grade.getMinThreshold();
			ConnectionProfile.RateUnit unit = grade.getUnit();

			// 1024*1024/8 is the integer 131072, so a 2 Mbps threshold becomes 262144 bytes/s.
			if (unit == ConnectionProfile.RateUnit.MEGABITSPERSEC) minThreshold *= (1024*1024/8); // Mbps -> bytes/s

			// The first grade whose threshold is at or below the value supplies the score. If none
			// matches, the score stays 0.
			if (d >= minThreshold) {
				score = grade.getMinScore();
				break;
			}

		}

		Logger2.i(logTag, new Object[] {type.toString(), "Score:", Long.toString(score)});
		return score;
	}
	
	/**
	 * Get the weight value for a specific metric
	 * @param type metric type
	 * @return weight value of type
	 */
	public float getWeight(ConnectionMetrics.MetricType type) {

		float weight = 0.0f;

		weight  = connectionProfiler.getParameter(type).getWeight();

		return weight;
	}

	/**
	 * Check if the connection quality satisfies the requirements of an application type
	 *
	 * @param applicationType application type whose requirements are checked
	 * @param state measured test statistics
	 * @return true if all requirements are met, false otherwise
	 */
	public boolean hasQuality(ConnectionProfile.QualityType applicationType, TestStats state) {

		boolean qualityFlag = true;

		// Missing statistics fail every application type instead of being scored.
		if (state == null) {
			Logger2.e(logTag, "stats instance is null");
			return false;
		}

		ArrayList<AppQualityRequirement> applicationRequirements = connectionProfiler.getQualityProfile().getApplicationList();
		// The average round-trip time is truncated to whole milliseconds before the comparison.
		int latencyInMs = (int) state.getAverageRttTime();
		int packetLossPercentage = state.getPacketLossPercentage();

		double averageDownloadRate = 0.125*state.getAverageDownloadRate(); // bps -> bytes/s
		double averageUploadRate   = 0.125*state.getAverageUploadRate();

		// Every requirement entry for the type must pass. A type with no entries returns true, and
		// limits equal to UNSET are skipped.
		for (int index = 0; index < applicationRequirements.size(); index++) {
			AppQualityRequirement applicationQuality = applicationRequirements.get(index);
			if (applicationQuality.getAppType() == applicationType) {

				int maxLatency = applicationQuality.getMaxLatency();
				long minDownload = applicationQuality.getMinDownloadBytesPerSecond();
				long minUpload = applicationQuality.getMinUploadBytesPerSecond();
				int maxPacketLoss = applicationQuality.getPacketLossPercent();

				// Example: 1,000,000 bps is 125,000 bytes/s, so a minimum of 125,000 passes
				// because the test is inclusive.
				if (minDownload != AppQualityRequirement.UNSET)
					qualityFlag = (qualityFlag && (minDownload <= averageDownloadRate));

				if (minUpload != AppQualityRequirement.UNSET)
					qualityFlag = (qualityFlag && (minUpload <= averageUploadRate));

				if (maxLatency != AppQualityRequirement.UNSET)
					qualityFlag = (qualityFlag && (maxLatency >= latencyInMs));

				if (maxPacketLoss != AppQualityRequirement.UNSET)
					qualityFlag = (qualityFlag && (maxPacketLoss >= packetLossPercentage));
			}
		}

		return qualityFlag;
	}
}
