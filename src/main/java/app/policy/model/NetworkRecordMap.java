/*
 * A HashMap from String keys to NetworkRecord values, with nothing added.
 */
package app.policy.model;

import com.sollevel.demeter.records.NetworkRecord;
import java.util.HashMap;

public class NetworkRecordMap extends HashMap<String, NetworkRecord> {}
