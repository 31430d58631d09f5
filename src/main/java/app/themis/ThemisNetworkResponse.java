/*
 * Converts lists of network status entries to and from compact JSON arrays with short keys, and
 * checks blob ids. Serialising writes every field, while parsing requires t, pb and ps and falls
 * back to defaults for the rest.
 */
package app.themis;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemisNetworkResponse {
    /**
     * parseJson uses the same -1 when b1 or b2 is absent, so isBlobIDValid rejects it.
     */
    public long blobId1 =  -1;
    public long blobId2 = -1;
    public String network = "";
    public int predictedBlob = -1;
    public int predictedSuccess = -1;
    public int responseCode;
    public String type;

    public static JSONArray getResponseJsonObject(ArrayList<ThemisNetworkResponse> networkStatusConfidence) {
        JSONArray jArray = new JSONArray();
        try {
            for (ThemisNetworkResponse status : networkStatusConfidence) {
                JSONObject jObject = new JSONObject();
                jObject.put("t", status.type);
                jObject.put("ps", status.predictedSuccess);
                jObject.put("pb", status.predictedBlob);
                jObject.put("rc", status.responseCode);
                jObject.put("net", status.network);
                jObject.put("b1", status.blobId1);
                jObject.put("b2", status.blobId2);
                jArray.put(jObject);
            }
            return jArray;
        } catch (JSONException je) {
            Log.e("OM.ThemisNetworksResp", "Exception occurred : ", je);
            return jArray;
        }
    }

    public static String getResponseJsonString(ArrayList<ThemisNetworkResponse> networkStatusConfidence) {
        return getResponseJsonObject(networkStatusConfidence).toString();
    }

    /**
     * Only -1 and 0 are rejected: 5 and -2 are both valid.
     */
    public static boolean isBlobIDValid(long id) {
        return (id == -1 || id == 0) ? false : true;
    }

    public static List<ThemisNetworkResponse> parseJson(String jsonString) {
        List<ThemisNetworkResponse> networkStatusConfidenceList = new ArrayList<ThemisNetworkResponse>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                ThemisNetworkResponse item = new ThemisNetworkResponse();
                // Missing t, pb or ps throws JSONException here, while rc, net, b1 and b2 default
                // to 0, "" and -1.
                item.type = jsonObject.getString("t");
                item.predictedBlob = jsonObject.getInt("pb");
                item.responseCode = jsonObject.optInt("rc", 0);
                item.predictedSuccess = jsonObject.getInt("ps");
                item.network = jsonObject.optString("net", "");
                item.blobId1 = jsonObject.optLong("b1", -1);
                item.blobId2 = jsonObject.optLong("b2", -1);
                networkStatusConfidenceList.add(item);
            }
        } catch (JSONException je) {
            // Entries parsed before the failure stay in the returned list, and a malformed string
            // yields an empty list, never null.
            Log.e("OM.ThemisNetworksResp", "Exception occurred : ", je);
        }
        return networkStatusConfidenceList;
    }

    public void setPredictedSuccess(int predictedSuccess) {
        this.predictedSuccess = predictedSuccess;
    }

    @Override
    public String toString() {
        // Only type, predictedSuccess and predictedBlob appear, for example t=x,ps=1,pb=2.
        return String.format("t=%s,ps=%s,pb=%s", new Object[]{this.type, Integer.valueOf(this.predictedSuccess), Integer.valueOf(this.predictedBlob)});
    }
}
