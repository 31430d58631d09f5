/*
 * Orders Integer priorities ascending by numeric value, so Collections.max returns the largest
 * priority.
 */
package inflight.policy;

import java.util.Comparator;

class PriorityComparator implements Comparator<Integer> {

	PriorityComparator (InflightPolicyLoader loader) {
		this.loader = loader;
	}
	
	final InflightPolicyLoader loader;
	
	@Override
	public int compare(Integer first, Integer second) {
		return first < second ? -1 : first.equals(second) ? 0 : 1;
	}
}
