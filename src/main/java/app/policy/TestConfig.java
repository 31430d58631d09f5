/*
 * Groups application requirements, connection metrics and score ranges with full, mini and manual
 * test parameters. The getters return the live lists, so callers fill them in place. The
 * TestParams fields stay null until a subclass or same-package code sets them.
 */
package app.policy;

import java.util.ArrayList;

import app.core.policy.AppQualityRequirement;
import app.core.policy.ConnectionMetrics;

public class TestConfig {
	private ArrayList<AppQualityRequirement> applicationList = new ArrayList<AppQualityRequirement>();
	private ArrayList<ConnectionMetrics> paramList = new ArrayList<ConnectionMetrics>();
	private ArrayList<ScoreRange> rangeList = new ArrayList<ScoreRange>();
	protected TestParams fullTestParams;
	protected TestParams miniTestParams;
	protected TestParams manualTestParams;

	public ArrayList<AppQualityRequirement> getApplicationList() {
		return applicationList;
	}

	public TestParams getFullTestParams() {
		return fullTestParams;
	}

	public TestParams getManualTestParams() {
		return manualTestParams;
	}

	public TestParams getMiniTestParams() {
		return miniTestParams;
	}

	public ArrayList<ConnectionMetrics> getParamList() {
		return paramList;
	}

	public ArrayList<ScoreRange> getRangeList() {
		return rangeList;
	}
}
