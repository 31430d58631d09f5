/*
 * Orders AP responses by the predictedSuccess of the network that selectPreferredAp picks for
 * each, highest first; equal scores compare as 0.
 */
package app.themis.probe;

import app.themis.ApResponse;

import java.util.Comparator;

// probe selection order
class ProbePriorityComparator implements Comparator<ApResponse>
{
	final ThemisProbeManager manager;

	ProbePriorityComparator(ThemisProbeManager mgr)
	{
		this.manager = mgr;
	}
	@Override
	public int compare(ApResponse ap1, ApResponse ap2)
	{
		int comparator = 0;
		// Returns 1 when ap1 scores lower, so sorting puts higher predictedSuccess first.
		if (manager.selectPreferredAp(ap1).predictedSuccess < manager.selectPreferredAp(ap2).predictedSuccess )
			comparator = 1;
		else if (manager.selectPreferredAp(ap1).predictedSuccess > manager.selectPreferredAp(ap2).predictedSuccess)
			comparator = -1;
		return comparator;
	}
}
