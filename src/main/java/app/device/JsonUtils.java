/*
 * Sets a key on a JSONObject and stores JSON null for a null value or an empty String, so the key
 * is never dropped.
 */
package app.device;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	private static String logTag = "SMC.JsonUtils";
	
	/**
	 * Non-String values pass through unchanged; a JSONException is only logged.
	 */
	public static JSONObject setValue(JSONObject json, String key, Object value){
		try {
			if(value != null){
				if((value instanceof String) && StringUtils.isNullOrEmpty((String)value))
					value = JSONObject.NULL;
			}else
				value = JSONObject.NULL;  // replace Java null with JSON null
			json.put(key, value);
		} catch(JSONException e){
			Logger2.e(logTag, e.getMessage());
		}
		return json;
	}

}
