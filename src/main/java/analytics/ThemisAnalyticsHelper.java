/*
 * Turns Themis lookup, false-positive and probe events into analytics tracker calls under the
 * themis category. handleEvent picks one sender by the event's runtime type. The lookup path
 * filters scan responses down to fresh answers for networks already marked as false positives. It
 * packs these, with the request and timing values, into one ordered parameter map that is sent as
 * an Extra_Params dimension. The singleton's context is used to look networks up in the network
 * collection.
 */
package analytics;

import android.content.Context;

import app.core.analytics.AnalyticsCategory;
import app.core.analytics.AnalyticsTracker;
import app.core.analytics.CustomDimension;
import app.network.NetworkCollectionManager;
import app.themis.ApRequest;
import app.themis.ApResponse;
import app.themis.ThemisNetworkResponse;
import app.device.Logger2;
import app.wifi.manager.WifiNetwork;

import com.sollevel.events.OMEvent;
import com.sollevel.events.OMThemisFalsePositiveResponseEvent;
import com.sollevel.events.OMThemisFindAPResponseEvent;
import com.sollevel.events.OMThemisProbeEvent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ThemisAnalyticsHelper implements AnalyticsEventHandler
{
    private static final String TAG = "OM.ThemisAnalyticsHelper";

    private static ThemisAnalyticsHelper instance; // singleton instance.

    /**
     * Instance fields shared by the senders; eventValue is 1 and is used for false-positive and
     * query-result events, while probe events pass 1 directly.
     */
    private String themisCategory = AnalyticsCategory.THEMIS.toString().toLowerCase();
    private long eventValue = 1L;
    private Context context;
    private AnalyticsTracker tracker;

    private ThemisAnalyticsHelper( Context context, AnalyticsTracker tracker )
    {
        this.context = context;
        this.tracker = tracker;
    }

    /**
     * Get an instance of this class
     *
     * @param context Application's context.
     * @param tracker tracker used to send the analytics.
     *
     * @return ThemisAnalyticsHelper a reference to the same.
     */
    public static ThemisAnalyticsHelper getInstance( Context context, AnalyticsTracker tracker )
    {
        // The first call fixes context and tracker; arguments passed on later calls are ignored.
        if ( instance == null )
        {
            instance = new ThemisAnalyticsHelper( context, tracker );
        }

        return instance;
    }

    @Override
    public void handleEvent( OMEvent event )
    {
        // Only these three event types are handled; anything else, including null, is ignored.
        if ( event instanceof OMThemisFindAPResponseEvent )
        {
            sendFindAPResponseAnalytics( ( OMThemisFindAPResponseEvent ) event );
        }
        else if ( event instanceof OMThemisFalsePositiveResponseEvent )
        {
            sendFalsePositiveAnalytics( ( OMThemisFalsePositiveResponseEvent ) event );
        }
        else if ( event instanceof OMThemisProbeEvent )
        {
            sendProbeCompletionAnalytics( ( OMThemisProbeEvent ) event );
        }
    }

    private void sendFalsePositiveAnalytics( OMThemisFalsePositiveResponseEvent event )
    {
        WifiNetwork network = event.getNetwork();
        // The label is the SSID and network key joined by a hyphen; for example, SSID Cafe with
        // key 42 gives Cafe-42.
        String label = String.format( "%s-%s", network.getSSID(), network.networkKey );
        tracker.sendEvent( themisCategory, "false_positives", label, eventValue );
    }

    /**
     * Sends only on a 200 response that has at least one non-cached answer for a network already
     * known as a false positive. In every other case, including non-200 responses whose result is
     * fail, the method returns before anything is sent.
     */
    private void sendFindAPResponseAnalytics( OMThemisFindAPResponseEvent event )
    {
        Map< String, String > paramMap = new LinkedHashMap< String, String >();
        // req goes in first, then one entry per matching response, then typ and the two timings,
        // in insertion order.
        paramMap.put( "req", ApRequest.getLogString( event.getNetworkRequestList() ) );

        boolean hasResults;
        String result;

        if ( event.getResponseCode() == 200 )
        {
            hasResults = false;
            for ( ApResponse scanResponse : event.getScanListResponse() )
            {
                // only report fresh responses for networks known as false positives
                if ( scanResponse.getSource() == ApResponse.Source.CACHE
                     || !isFalsePositiveNetwork( scanResponse.networkNames ) )
                {
                    continue;
                }
                String responseJson = ThemisNetworkResponse.getResponseJsonString( scanResponse.getThemisNetworksResponse() );
                // Keyed by query key and source, so a later response with the same pair overwrites
                // an earlier entry.
                addNetworkResponse( scanResponse.queryKey, responseJson, scanResponse.getSource(), paramMap );
                hasResults = true;
            }
            result = "success";
        }
        else
        {
            result = "fail";
            hasResults = false;
        }

        if ( !hasResults )
        {
            return;
        }

        paramMap.put( "typ", "themis" );
        // Both timings are written by %d as plain decimal integers.
        paramMap.put( "dnsquerytime", String.format( "%d", event.dnsQueryTime ) );
        paramMap.put( "httpquerytime", String.format( "%d", event.httpQueryTime ) );

        String customParam = CustomParams.getCustomParam( paramMap );
        Logger2.v( TAG, "ThemisAnalyticsData : ", customParam );
        tracker.sendCustomDimensionWithEvent( CustomDimension.Extra_Params.index(), customParam,
                                              themisCategory, "query_results", result, eventValue );
    }

    private void sendProbeCompletionAnalytics( OMThemisProbeEvent event )
    {
        OMThemisProbeEvent.ProbeCompletionType completionType = event.getCompletionType();
        // Only SUCCESSFUL, ABORTED and FAILED send an event, and the label appends the lowercased
        // completion name; for example, SSID Cafe, key 42 and FAILED give Cafe-42-failed. Other
        // completion types send nothing.
        switch ( completionType )
        {
            case SUCCESSFUL:
            case ABORTED:
            case FAILED:
            {
                WifiNetwork probingNetwork = event.getProbingNetwork();
                String completion = completionType.toString().toLowerCase();
                String label = String.format( "%s-%s-%s", probingNetwork.getSSID(),
                                              probingNetwork.networkKey, completion );
                tracker.sendEvent( themisCategory, "probe_completion", label, 1L );
                break;
            }
            default:
                break;
        }
    }

    private void addNetworkResponse( String queryKey, String responseJson, ApResponse.Source source,
                                     Map< String, String > paramMap )
    {
        // The key joins the query key and the source enum's string form with &src=, and the value
        // is the response JSON.
        paramMap.put( String.format( "%s&src=%s", queryKey, source.toString() ), responseJson );
    }

    /**
     * Looks names up in order and stops at the first one found in the network collection, so later
     * names are skipped even when that match has unknown status. Returns false for an empty list,
     * for no match, and for a match whose Themis status is unknown.
     */
    private boolean isFalsePositiveNetwork( List< String > networkNames )
    {
        WifiNetwork network = null;
        for ( String name : networkNames )
        {
            network = NetworkCollectionManager.getInstance( context ).getNetworkCollection().findNetwork( name );
            if ( network != null )
            {
                break;
            }
        }

        if ( network != null && network.isThemisStatusKnown() )
        {
            return network.isThemisFalsePositiveNetwork();
        }
        return false;
    }
}
