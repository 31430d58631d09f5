package app.themis;

import android.content.Context;

import app.core.events.EventBus;
import app.device.AppConstants;
import app.device.Logger2;
import app.device.NamedThread;
import app.device.StringUtils;
import app.dns.DnsHandler;
import app.dns.ResponseProcessor;
import app.http.HttpCallback;
import app.http.HttpRequestSender;
import app.policy.ActivationState;
import app.policy.DirectoryManager;
import app.themis.cn.CnRequest;
import app.themis.cn.CnResponse;
import app.wifi.manager.WifiNetwork;

import com.fendaTro.OpenMobile.FeatureFlags;
import com.sollevel.cnc.config.ServiceConfigManager;
import com.sollevel.events.OMFindThemisStatusResultEvent;
import com.sollevel.events.OMThemisFindAPResponseEvent;

import net.ralmero.HttpResponse2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the Themis status of the access points pending in a ThemisPendingResults: over DNS through
 * DnsHandler, or, when DNS is turned off or sent nothing, as a status request over REST that is
 * signed with the key of the ECDH exchange. The answers go to the results, to the bus
 * (OMThemisFindAPResponseEvent) and to the callbacks of the request.
 */
public class ThemisExchangeManager {
    private static final String TAG = "OM.ThemisExchangeManager";

    /**
     * A party that takes part in how the exchanges run (the debug feature flags).
     */
    public interface Listener {
    }

    public interface ExchangeCallbacks {
        void onResponseProcessed(WifiNetwork network, ThemisPendingResults results);
    }

    final Context context;
    private WifiNetwork currentNetwork;
    private ExchangeCallbacks currentCallbacks;

    public ThemisExchangeManager(Context context) {
        this.context = context;
    }

    /**
     * Looks up the pending results of the network on a thread of its own; the callbacks get the
     * results when the lookup has ended.
     */
    public synchronized void findStatus(WifiNetwork network, ThemisPendingResults results, ExchangeCallbacks callbacks) {
        ThemisExchangeManager manager = new ThemisExchangeManager(context);
        manager.currentNetwork = network;
        manager.currentCallbacks = callbacks;
        DnsHandler dnsHandler = new DnsHandler(context, manager, new ResponseCompletionCallback(callbacks, network));
        new NamedThread(new ThemisStatusTask(manager, results, dnsHandler, network), "OM.ThemisStatus").start();
    }

    /**
     * The status is known without a query (a mobile data connection that is not roaming).
     */
    static void handleStatusFound(ThemisExchangeManager manager, ThemisPendingResults results, boolean found, boolean associated) {
        Logger2.i(TAG, "status found without a query, associated=", String.valueOf(associated));
        results.setQueryEndTime(System.currentTimeMillis());
        EventBus.getInstance().broadcast(new OMFindThemisStatusResultEvent(manager.currentNetwork, found));
        if (manager.currentCallbacks != null) {
            manager.currentCallbacks.onResponseProcessed(manager.currentNetwork, results);
        }
    }

    /**
     * True when a query was sent: over DNS unless it is turned off, else over REST unless that is
     * turned off. Without a Themis key nothing is sent and a key exchange is started.
     */
    static boolean tryFindRequest(ThemisExchangeManager manager, DnsHandler dnsHandler, ThemisPendingResults results, ResponseProcessor sender) {
        results.setQueryStartTime(System.currentTimeMillis());
        if (!FeatureFlags.getDnsDisabled()) {
            if (dnsHandler.processNewNetworks(results, sender)) {
                return true;
            }
            if (ActivationState.getInstance(manager.context).getThemisKey() == null
                    && !StringUtils.isNullOrEmpty(DirectoryManager.getInstance(manager.context).getKronosDnsHostNameSuffix())) {
                // The DNS handler has started a key exchange (it starts none without a DNS suffix).
                return false;
            }
        }
        if (!FeatureFlags.getRestDisabled()) {
            return manager.sendStatusRequest(results);
        }
        return false;
    }

    /**
     * Posts the pending APs to the Kronos REST query URL, signed with the stored Themis key
     * (HMAC-SHA256 of the body, in hex, with the key's id). Without a key a key exchange is
     * started and nothing is sent.
     */
    boolean sendStatusRequest(ThemisPendingResults results) {
        ThemisKeyPair key = ActivationState.getInstance(context).getThemisKey();
        if (key == null) {
            Logger2.i(TAG, "Themis key not present.... initiating key exchange.");
            ThemisEcdhKeyExchanger.getInstance(context).initiateKeyExchange();
            return false;
        }
        String url = ServiceConfigManager.getInstance(context).getKronosRestApQueryUrl();
        ArrayList<ApRequest> requests = new ArrayList<ApRequest>(results.getPendingAPRequestList());
        if (StringUtils.isNullOrEmpty(url) || requests.isEmpty()) {
            return false;
        }
        try {
            JSONArray aps = new JSONArray();
            for (ApRequest request : requests) {
                JSONObject ap = new JSONObject();
                ap.put("ssid", request.ssid);
                ap.put("bssids", new JSONArray(request.bssids));
                ap.put("open", request.isOpen);
                aps.put(ap);
            }
            JSONObject query = new JSONObject();
            query.put("id", key.get_uuid());
            query.put("ts", System.currentTimeMillis());
            query.put("aps", aps);
            String body = query.toString();

            HttpRequestSender sender = new HttpRequestSender(new StatusResponseCallback(), AppConstants.clientId);
            sender.setContentType("application/json");
            sender.setHeader("X-Themis-Key-Id", key.get_uuid());
            sender.setHeader("X-Themis-Signature", ThemisCrypto.getInstance().sign(key.get_key(), body));
            sender.sendHttpRequest(url, 1, body, true, 60);

            int code = sender.getStatusCode();
            ArrayList<ApResponse> responses = new ArrayList<ApResponse>();
            if (code == 200) {
                responses = parseStatusResponse(sender.getResponseData());
                results.appendToSucceededList(requests, responses, new ArrayList<CnRequest>(), new ArrayList<CnResponse>());
                results.getPendingAPRequestList().removeAll(requests);
            } else {
                Logger2.e(TAG, "status request answered with ", String.valueOf(code));
            }
            long end = System.currentTimeMillis();
            results.setQueryEndTime(end);
            long elapsed = end - results.getQueryStartTime();
            OMThemisFindAPResponseEvent event = new OMThemisFindAPResponseEvent(requests, responses, code, results.getQueryStartTime(), end, elapsed, elapsed);
            event.httpQueryTime = elapsed;
            EventBus.getInstance().broadcast(event);
            if (currentCallbacks != null) {
                currentCallbacks.onResponseProcessed(currentNetwork, results);
            }
            return code == 200;
        } catch (JSONException e) {
            Logger2.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * {"aps":[{"ssid","bssids":[...],"ttl" seconds,"probe" auth method,"recovery" auth method,
     * "networks":[network responses]}]}; an unreadable answer gives the APs read before it.
     */
    static ArrayList<ApResponse> parseStatusResponse(String body) {
        ArrayList<ApResponse> responses = new ArrayList<ApResponse>();
        try {
            JSONArray aps = new JSONObject(body).getJSONArray("aps");
            for (int i = 0; i < aps.length(); i++) {
                JSONObject ap = aps.getJSONObject(i);
                List<String> bssids = new ArrayList<String>();
                JSONArray bssidArray = ap.optJSONArray("bssids");
                for (int j = 0; bssidArray != null && j < bssidArray.length(); j++) {
                    bssids.add(bssidArray.getString(j));
                }
                JSONArray networks = ap.optJSONArray("networks");
                List<ThemisNetworkResponse> networkResponses = ThemisNetworkResponse.parseJson(networks != null ? networks.toString() : "[]");
                String probe = ap.optString("probe", "");
                String recovery = ap.optString("recovery", "");
                responses.add(new ApResponse(ap.getString("ssid"), bssids, networkResponses, ApResponse.Source.REST,
                        System.currentTimeMillis() + ap.optLong("ttl", 0) * 1000L,
                        probe.length() > 0 ? new ApResponse.ProbeEntry(probe) : null,
                        recovery.length() > 0 ? new ApResponse.ProbeEntry(recovery) : null));
            }
        } catch (JSONException e) {
            Logger2.e(TAG, "unreadable status response: ", e.getMessage());
        } catch (NullPointerException e) {
            Logger2.e(TAG, "empty status response");
        }
        return responses;
    }

    private static class StatusResponseCallback implements HttpCallback {
        @Override
        public void httpInterfaceCallback(HttpResponse2 response) {
        }
    }
}
