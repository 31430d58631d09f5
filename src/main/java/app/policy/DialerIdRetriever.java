/*
 * Fetches a dialer id over HTTP and reports the outcome through a listener that also holds the
 * retrieval state. The constructor sets up one sender, with this object as its callback and a
 * fixed key header. getDialerId stores the listener and sends the request. httpInterfaceCallback
 * checks the status and, on 200 while the listener is retrieving the client id, validates the body
 * before handing it on.
 */
package app.policy;

import app.device.Logger2;
import app.device.StringUtils;
import app.http.HttpCallback;
import app.http.HttpRequestSender;
import net.ralmero.HttpResponse2;

public class DialerIdRetriever
    implements HttpCallback
{
    public static interface DialerIdListener
    {
        public abstract SdkStore.DialerState getState();
        public abstract void handleReceivedDialerId(String dialerId);
        public abstract void setState(SdkStore.DialerState dialerstate);
    }

    DialerIdListener listener;
    HttpRequestSender request;
    private final String acaKey;
    private final String headerName = "X-OM-ACA-Key";

    public DialerIdRetriever(String userAgent, String contentType, String acaKey)
    {
        request = null;
        this.acaKey = acaKey;
        request = new HttpRequestSender(this, userAgent, true);
        request.setHeader(headerName, acaKey);
        request.setContentType(contentType);
    }

    // A dialer id may only contain letters, digits, '_' and '^'.
    static boolean isValidDialerId(String dialerId)
    {
        // Example: "ab_1" passes, "ab-1" fails at the '-', and null or empty input fails at once.
        if(StringUtils.isNullOrEmpty(dialerId))
            return false;
        for(int i = 0; i < dialerId.length(); i++)
            if("_^abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(dialerId.charAt(i)) < 0)
                return false;

        return true;
    }

    public void getDialerId(String url, int method, DialerIdListener listener)
    {
        // The listener is replaced on each call, so a response is reported to the most recent
        // listener.
        this.listener = listener;
        request.sendHttpRequest(url, method, null);
    }

    @Override
    public void httpInterfaceCallback(HttpResponse2 httpresponse2)
    {
        synchronized(this)
        {
            int statusCode = request.getStatusCode();
            Logger2.i("DialerIdRetriever", new Object[] {
                "received response code: " + statusCode
            });
            // Any non-200 status sends the state back to INIT, while a 200 in any state other than
            // retrieving the client id is ignored.
            if(statusCode != 200)
                listener.setState(SdkStore.DialerState.INIT);
            else
            if(listener.getState() == SdkStore.DialerState.RETRIEVING_CLIENT_ID)
            {
                String dialerId = request.getResponseData();
                if(isValidDialerId(dialerId))
                    listener.handleReceivedDialerId(dialerId);
                else
                    Logger2.e("DialerIdRetriever", "invalid dialerid: ", dialerId);
            }
            return;
        }
    }
}
