package app.policy;

import app.device.Logger2;
import app.device.StringUtils;
import app.http.HttpCallback;
import app.http.HttpRequestSender;
import net.ralmero.HttpResponse2;

/**
 * Fetches a dialer id over HTTP and hands it to the listener only if it passes validation.
 */
public class DialerIdRetriever
    implements HttpCallback
{
    public static interface DialerIdListener
    {
        public abstract SdkStore.DialerState getState();
        public abstract void handleReceivedDialerId(String s);
        public abstract void setState(SdkStore.DialerState dialerstate);
    }

    DialerIdListener listener;
    HttpRequestSender request;
    private final String acaKey;
    private final String headerName = "X-OM-ACA-Key";

    public DialerIdRetriever(String s, String s1, String s2)
    {
        request = null;
        acaKey = s2;
        // The header and content type are set once here and reused by every later request.
        request = new HttpRequestSender(this, s, true);
        request.setHeader("X-OM-ACA-Key", acaKey);
        request.setContentType(s1);
    }

    // A dialer id may only contain letters, digits, '_' and '^'.
    static boolean isValidDialerId(String s)
    {
        if(StringUtils.isNullOrEmpty(s))
            return false;
        // For example, "ab_9^Z" passes, while "ab-9" fails at the '-'.
        for(int i = 0; i < s.length(); i++)
            if("_^abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(s.charAt(i)) < 0)
                return false;

        return true;
    }

    public void getDialerId(String s, int i, DialerIdListener dialeridlistener)
    {
        // Only the latest listener is kept, so a second call before the response arrives redirects
        // that response.
        listener = dialeridlistener;
        request.sendHttpRequest(s, i, null);
    }

    @Override
    public void httpInterfaceCallback(HttpResponse2 httpresponse2)
    {
        synchronized(this)
        {
            int i = request.getStatusCode();
            Logger2.i("DialerIdRetriever", new Object[] {
                "received response code: " + i
            });
            // Any non-200 status returns the listener to INIT whatever its state. A 200 response
            // is used only while the listener is still RETRIEVING_CLIENT_ID.
            if(i != 200)
                listener.setState(SdkStore.DialerState.INIT);
            else
            if(listener.getState() == SdkStore.DialerState.RETRIEVING_CLIENT_ID)
            {
                String s = request.getResponseData();
                // An invalid id is only logged, and the listener's state is left unchanged.
                if(isValidDialerId(s))
                    listener.handleReceivedDialerId(s);
                else
                    Logger2.e("DialerIdRetriever", "invalid dialerid: ", s);
            }
            return;
        }
    }
}
