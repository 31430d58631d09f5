package app.policy;

import java.util.ArrayList;

/**
 * The getters return the live lists, so a caller's changes affect this config. The three
 * TestParams fields stay null until set from this package or a subclass.
 */
public class TestConfig {
	private ArrayList<ApplicationEntry> applicationList = new ArrayList<ApplicationEntry>();
	private ArrayList<ParamEntry> paramList = new ArrayList<ParamEntry>();
	private ArrayList<ScoreRange> rangeList = new ArrayList<ScoreRange>();
	protected TestParams fullTestParams;
	protected TestParams miniTestParams;
	protected TestParams manualTestParams;

	public ArrayList<ApplicationEntry> getApplicationList() {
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

	public ArrayList<ParamEntry> getParamList() {
		return paramList;
	}

	public ArrayList<ScoreRange> getRangeList() {
		return rangeList;
	}
}
