package com.sollevel.auth.fhis.data;

import com.sollevel.auth.fhis.model.FhisActionResponse;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The FHIS configuration of one network, read from its JSON text:
 * <pre>
 * {"regexes": [{"regex": "...", "actionId": "a1"}, ...],
 *  "actions": {"a1": {"type": "http" or "js", "action": "...", "method": "get", "responseRegex": "...",
 *                     "response": {"type": "url" or "content", "regex": "...",
 *                                  "success": "a2", "failure": "a3"}}, ...}}
 * </pre>
 * Each regex is matched against the landing page; the first that matches (in the order of the
 * list) names the action to start with.
 */
public class FhisDataRecord implements FhisData, Serializable {

	private static final long serialVersionUID = 1L;

	private final String rawData;
	private final LinkedHashMap<String, String> regexActions = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, FhisAction> actions = new LinkedHashMap<String, FhisAction>();

	public FhisDataRecord(String rawData) throws JSONException {
		this.rawData = rawData;
		JSONObject json = new JSONObject(rawData);
		JSONArray regexes = json.optJSONArray("regexes");
		if (regexes != null) {
			for (int i = 0; i < regexes.length(); i++) {
				JSONObject entry = regexes.getJSONObject(i);
				regexActions.put(entry.getString("regex"), entry.optString("actionId", null));
			}
		}
		JSONObject actionsObj = json.optJSONObject("actions");
		if (actionsObj != null) {
			JSONArray ids = actionsObj.names();
			for (int i = 0; ids != null && i < ids.length(); i++) {
				String id = ids.getString(i);
				JSONObject actionObj = actionsObj.getJSONObject(id);
				FhisActionResponse response = null;
				JSONObject responseObj = actionObj.optJSONObject("response");
				if (responseObj != null) {
					response = new FhisActionResponse(responseObj.optString("type", null),
							responseObj.optString("regex", null), responseObj.optString("success", null),
							responseObj.optString("failure", null));
				}
				actions.put(id, new FhisAction(actionObj.optString("type", ""), actionObj.optString("action", null),
						actionObj.optString("method", ""), actionObj.optString("responseRegex", null), response));
			}
		}
	}

	public String getRawData() {
		return rawData;
	}

	public Set<String> getRegexList() {
		return regexActions.keySet();
	}

	public String getActionId(String regex) {
		return regexActions.get(regex);
	}

	/**
	 * Null when there is no action of that id.
	 */
	public FhisAction getFhisAction(String actionId) {
		return actionId == null ? null : actions.get(actionId);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("FhisDataRecord{regexes=").append(regexActions).append(", actions={");
		for (Map.Entry<String, FhisAction> action : actions.entrySet()) {
			sb.append(action.getKey()).append('=').append(action.getValue()).append(' ');
		}
		return sb.append("}}").toString();
	}
}
