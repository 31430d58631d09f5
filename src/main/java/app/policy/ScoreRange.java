/*
 * Pairs a range value with a minimum score and orders ranges by that score, lowest first. Ranges
 * with equal minimum scores compare as 0, whatever their range value.
 */
package app.policy;

public class ScoreRange implements Comparable<ScoreRange> {
	private String rangeValue;
	private int minimumScore;

	public ScoreRange(String rangeValue, int minimumScore) {
		this.rangeValue = rangeValue;
		this.minimumScore = minimumScore;
	}

	@Override
	public int compareTo(ScoreRange that) {
		if (this.equals(that))
			return 0;
		if (this.minimumScore < that.minimumScore)
			return -1;
		if (this.minimumScore > that.minimumScore)
			return 1;
		return 0;
	}

	public int getMinimumScore() {
		return minimumScore;
	}

	public String getRangeValue() {
		return rangeValue;
	}
}
