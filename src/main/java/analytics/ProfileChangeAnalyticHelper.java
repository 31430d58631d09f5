/*
 * Turns profile, network-update, activation and client-ID events into analytics tracker calls.
 * handleEvent picks one private sender by the event's runtime type. Each sender maps an enum state
 * to a lowercase label and sends it under the profile or activation category. The activation path
 * also reads profile IDs, the client ID and the install ID through the stored context, sends an
 * event carrying an Activation_Params dimension, and then sends a separate batch of custom
 * dimensions. Every sender shares the context and tracker set at construction.
 */
package analytics;

import android.content.Context;

import app.core.activation.ActivationType;
import app.core.analytics.AnalyticsCategory;
import app.core.analytics.AnalyticsTracker;
import app.core.analytics.CustomDimension;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.device.DeviceUtils;
import app.device.Logger2;

import com.sollevel.events.OMActivationEvent;
import com.sollevel.events.OMClientIDReceivedEvent;
import com.sollevel.events.OMEvent;
import com.sollevel.events.OMReplaceProfileEvent;
import com.sollevel.events.OMUpdateNetworkEvent;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileChangeAnalyticHelper implements AnalyticsEventHandler
{
    /**
     * Lowercased once at class load and used as the category for replace-profile and
     * network-update events; activation events use the activation category instead.
     */
    private static final String profileCategory = AnalyticsCategory.PROFILE.toString().toLowerCase();
    private static final String TAG = "OM.ProfileChangeAnalyticHelper";
    /**
     * Cached by getInstance; the public constructor can still create further instances that are
     * not cached.
     */
    private static ProfileChangeAnalyticHelper instance;

    private Context context;
    private AnalyticsTracker tracker;

    public ProfileChangeAnalyticHelper( Context context, AnalyticsTracker tracker )
    {
        this.context = context;
        this.tracker = tracker;
    }

    /**
     * Returns the instance from the first call here; context and tracker passed on later calls are
     * ignored, so the first caller fixes which tracker the cached instance sends to.
     */
    public static ProfileChangeAnalyticHelper getInstance( Context context, AnalyticsTracker tracker )
    {
        if ( instance == null )
        {
            instance = new ProfileChangeAnalyticHelper( context, tracker );
        }

        return instance;
    }

    /**
     * Dispatches on the runtime event type to exactly one sender; any other type, or null, fails
     * every instanceof test and sends nothing.
     */
    @Override
    public void handleEvent( OMEvent event )
    {
        if ( event instanceof OMUpdateNetworkEvent )
        {
            OMUpdateNetworkEvent updateNetworkEvent = ( OMUpdateNetworkEvent ) event;
            sendUpdateNetworkAnalytics( updateNetworkEvent );
        }
        else if ( event instanceof OMReplaceProfileEvent )
        {
            OMReplaceProfileEvent replaceProfileEvent = ( OMReplaceProfileEvent ) event;
            sendReplaceProfileAnalytics( replaceProfileEvent );
        }
        else if ( event instanceof OMActivationEvent )
        {
            OMActivationEvent activationEvent = ( OMActivationEvent ) event;
            sendActivationAnalytics( activationEvent );
        }
        else if ( event instanceof OMClientIDReceivedEvent )
        {
            OMClientIDReceivedEvent clientIDReceivedEvent = ( OMClientIDReceivedEvent ) event;
            sendClientIdDimension( clientIDReceivedEvent );
        }
    }

    /**
     * Unpacks the result flag and activation type and forwards them with the bundle flag; the
     * analytics are built in sendActivationResult.
     */
    private void sendActivationAnalytics( OMActivationEvent omActivationEvent )
    {
        boolean result = omActivationEvent.getResult();
        ActivationType mode = omActivationEvent.getType();

        sendActivationResult( omActivationEvent.isBundle(), mode, result );
    }

    private void sendClientIdDimension( OMClientIDReceivedEvent omClientIDReceivedEvent )
    {
        // Guards against a null event; when one is present, the client ID is sent as a single
        // custom dimension with no event attached.
        if ( omClientIDReceivedEvent != null )
        {
            String clientId = omClientIDReceivedEvent.getClientID();
            Logger2.d( TAG, "OMClientIDReceivedEvent Sending ClientID:", clientId );
            tracker.sendCustomDimension( CustomDimension.Client_ID.index(), clientId );
        }
    }

    private void sendReplaceProfileAnalytics( OMReplaceProfileEvent replaceProfileEvent )
    {
        String result = "";

        OMReplaceProfileEvent.ReplaceProfileState replaceProfileState = replaceProfileEvent.getReplaceProfileState();
        // States other than COMPLETE and ABORTED match no case, so the replace_profile event is
        // still sent, with the label left as the empty string.
        switch ( replaceProfileState )
        {
            case COMPLETE:
            {
                result = "success";
                break;
            }
            case ABORTED:
            {
                result = "abort";
                break;
            }
        }

        Logger2.d( TAG, "sending Analytics Replace profile attempted  Result = ", result );
        tracker.sendEvent( profileCategory, "replace_profile", result, 1L );
    }

    private void sendUpdateNetworkAnalytics( OMUpdateNetworkEvent event )
    {
        String result = "";

        OMUpdateNetworkEvent.NetworkUpdateState state = event.getUpdateState();

        // Only AVAILABLE, NOT_AVAILABLE, SUCCESS and FAILED set a label; any other state leaves it
        // empty, but network_update is still sent with value 1.
        switch ( state )
        {
            case AVAILABLE:
            {
                result = "available";
                break;
            }
            case NOT_AVAILABLE:
            {
                result = "not_available";
                break;
            }
            case SUCCESS:
            {
                result = "success";
                break;
            }
            case FAILED:
            {
                result = "failed";
                break;
            }
        }

        Logger2.d( TAG, "sending analytics  UpdateNetworks result = ", result );
        tracker.sendEvent( profileCategory, "network_update", result, 1L );
    }

    /**
     * Builds two payloads: an activation_result event with an Activation_Params dimension, then a
     * separate batch of custom dimensions. For example, act true with EMAIL gives the label
     * activated, the params act=1 then src=email, and a batch holding Client_ID, Install_ID and,
     * if non-null, Profile_ID.
     */
    private void sendActivationResult( boolean isBundle, ActivationType type, boolean act )
    {
        String result = "";
        String source = "";

        // The directory profile ID is compared with the active profile's ID in the NONE case, and
        // it is also sent as Profile_ID when non-null.
        DirectoryManager directoryManager = DirectoryManager.getInstance( context );
        String prof_id = directoryManager.getProfileID();
        String profileid = ActiveProfileManager.getInstance( context ).getProfileID();
        String clientid = ActivationState.getInstance( context ).getClientID();
        String installid = DeviceUtils.getSecuredDeviceId( context );

        Logger2.d( TAG, "Category = ", AnalyticsCategory.ACTIVATION.toString(),
                   " mode = ", type.toString() );

        // Insertion-ordered, so Client_ID, which is added only on success, comes before Install_ID
        // and Profile_ID in the batch.
        Map< Integer, String > customDimensionMap = new LinkedHashMap< Integer, String >();

        if ( act )
        {
            result = "activated";
            customDimensionMap.put( CustomDimension.Client_ID.index(), clientid );
        }
        else
        {
            result = "failed";
        }

        Map< String, String > paramMap = new LinkedHashMap< String, String >();
        // Holds act first and src second, in insertion order, for CustomParams.
        paramMap.put( "act", act ? "1" : "0" );

        // Activation types not listed below leave src as the empty string.
        switch ( type )
        {
            case WEB_WIZARD:
            {
                source = "web";
                break;
            }
            case PIN_PROFILEID:
            {
                source = "pin";
                break;
            }
            case EMAIL:
            {
                source = "email";
                break;
            }
            case URL_DRIVEN:
            {
                source = "url";
                break;
            }
            case DEFAULT_ACTIVATE:
            {
                source = "default";
                break;
            }
            case NONE:
            {
                // With no explicit type, the source is bundle when the event says so. Otherwise it
                // is regular when the directory profile ID is non-null and equals the active
                // profile's ID, and finder in any other case, including a null directory ID.
                source = isBundle
                         ? "bundle" : ( prof_id != null && prof_id.equals( profileid ) ? "regular" : "finder" );
                break;
            }
        }

        paramMap.put( "src", source );

        String activation_params = CustomParams.getCustomParam( paramMap );

        Logger2.d( TAG, "sending activation analytics : label:", result, " CD:", activation_params );

        tracker.sendCustomDimensionWithEvent( CustomDimension.Activation_Params.index(), activation_params,
                                              AnalyticsCategory.ACTIVATION.toString().toLowerCase(),
                                              "activation_result", result, 1L );

        // Added after the activation event is sent and whatever the result, so the batch sent
        // below always contains at least Install_ID.
        customDimensionMap.put( CustomDimension.Install_ID.index(), installid );

        if ( prof_id != null )
        {
            customDimensionMap.put( CustomDimension.Profile_ID.index(), prof_id );
        }

        tracker.sendCustomDimension( customDimensionMap );
    }
}
