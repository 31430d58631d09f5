package app.policy;

import app.core.device.RecordValue;
import java.util.HashMap;

/**
 * Map of record values keyed by name.
 */
public class RecordMap extends HashMap<String, RecordValue> {

	/**
	 * Behaves as a plain HashMap of names to RecordValue; adds no members.
	 */
	public RecordMap() {
		super();
	}
}
