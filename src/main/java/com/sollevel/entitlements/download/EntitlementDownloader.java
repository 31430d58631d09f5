package com.sollevel.entitlements.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Network;

import app.device.Logger2;

import connection.NetworkTransportHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sollevel.entitlements.data.UserEntitlement;

import javax.net.SocketFactory;

import base.app.net.http.IpassHttpClient;
import net.ralmero.HeaderList;
import net.ralmero.HttpClientFactory;
import net.ralmero.HttpResponse2;

/**
 * Downloads the user entitlement status from the entitlement server.
 * Return null if there is any error.
 */
public class EntitlementDownloader
{

    private Context context;

    public EntitlementDownloader(Context context) {
        this.context = context;
    }

    /**
     * A new requester, and so a new HTTP client, is built for every download.
     */
    private class HttpRequester
    {
        private IpassHttpClient client = null;
        private HttpRequester()
        {
            IpassHttpClient.HttpClientBuilder bundle = HttpClientFactory.getIpassHttpClientBuilder();
            bundle.setConnectionTimeout(60);
            bundle.setReadTimeout(60);
            bundle.setFollowRedirects(true);
            // Uses the transport network's socket factory, or null when there is no transport
            // network.
            bundle.setSocketFactory(getTransportSocketFactory());
            client = bundle.createIpassHttpClient();
        }

        private HttpResponse2 fetch(int requestMode, String getUrl, HeaderList headers)
        {
            return client.getSync(requestMode, getUrl, null, headers);
        }
    }

    /* Returns the raw JSON string as UserEntitlement POJO */
    private UserEntitlement parseResponse(HttpResponse2 response)
    {
        // Only an HTTP 200 response is parsed. A null response, any other status, or malformed
        // JSON all yield null.
        if (response != null && response.getResponseCode() == 200) {
            String json = response.getResponseBody();
            try {
                UserEntitlement result = new Gson().fromJson(json, UserEntitlement.class);
                return result;
            } catch (JsonSyntaxException e) {
                Logger2.e("SMC.EntitlementDownloader", e.getMessage());
            }
        }
        return null;
    }

    /**
     * Query transport layer to get socket factory of the transport network
     * @return the socket factory, null if there is no transport network
     */
    @TargetApi(21)
    private SocketFactory getTransportSocketFactory()
    {
        // Network.getSocketFactory exists from API level 21. The annotation only silences the lint
        // check.
        SocketFactory socketFactory = null;
        NetworkTransportHelper transport = NetworkTransportHelper.getInstance(context);
        Network network = transport.getTransportNetwork();
        if (network != null)
            socketFactory = network.getSocketFactory();
        return socketFactory;
    }

    /**
     * It makes entitlement subscription GET call to entitlement server
     *
     * @param getUrl Entitlement subscription URL
     * @param apiKeyName API key (name)
     * @param apiKeyValue API key (value)
     * @return UserEntitlement object. null if any error
     */
    public UserEntitlement downloadEntitlement(String getUrl, String apiKeyName, String apiKeyValue)
    {
        HttpRequester httpRequester = new HttpRequester();
        HeaderList headers = new HeaderList();
        // The API key is sent as a single header whose name is apiKeyName.
        headers.addHeader(apiKeyName, apiKeyValue);
        HttpResponse2 response = httpRequester.fetch(-1, getUrl, headers);

        UserEntitlement userEntitlement = parseResponse(response);
        return userEntitlement;
    }
}
