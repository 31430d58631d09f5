/*
 * Shows the Wi-Fi networks from the scan list in a one-group expandable list, with a Wi-Fi on/off
 * switch, an in-range status text and a footer that opens the hotspot finder. Scan results arrive
 * through NetworksScanListener, which is registered in onResume and unregistered in onPause. They
 * are throttled by shouldRefreshScan, filtered by filterNetworks and pushed by updateNetworks into
 * NetworksAdapter, which then refreshes the status text, the overlay flag and the footer. A
 * hotspot search runs from searchHotspots through the location listener, queryHotspots and
 * ScanResponseCallback into handleHotspotResponse. The displayOverlay field is written by
 * updateOverlayVisibility and read by updateHotspotFooter and the scroll gesture listener, so the
 * flag must be recomputed before the footer is updated.
 */
package com.fendaTro.OpenMobile.Ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.wifi.mds.MdsConnectionHelper;
import app.wifi.manager.ConnectionManager;
import app.wifi.manager.WifiConnectionManager;
import app.core.events.EventBus;
import app.policy.ActivationState;
import app.device.DeviceUtils;
import app.device.Logger2;
import app.device.StringUtils;
import app.autoconnect.BaseNetwork;
import app.autoconnect.NetworkList;
import app.autoconnect.WifiNetwork;
import app.autoconnect.ConnectionManager.NetworksListener;
import app.autoconnect.ConnectionManager.WifiStateListener;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.ViewUtils;
import com.fendaTro.OpenMobile.Ui.BitmapCache;
import com.fendaTro.OpenMobile.Ui.NetworksActivity;
import com.fendaTro.OpenMobile.Ui.UiUtil;
import com.fendaTro.OpenMobile.Ui.dialog.MessageDialogFragment;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;
import com.fendaTro.OpenMobile.Ui.view.NetworkFrameLayout;
import com.fendaTro.OpenMobile.connection.ConnectionUtil;
import com.fendaTro.OpenMobile.hotspot.HotspotUtils;
import com.bramevel.ILSHotspotResponseCallback;
import com.bramevel.LSCore;
import com.bramevel.LSHotspot;
import com.bramevel.LSHotspotResponse;
import com.bramevel.hotspotfinder.constants.EnumSearchStatus;
import com.bramevel.location.LSLocationListener;
import com.sollevel.events.wifi.OMActiveWiFiScanRequestEvent;
import com.sollevel.osplugin.location.ProviderUtils;

import de.telekom.gca.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetworksFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
    /**
     * Used as the Logger2 tag and as the fragment-manager tag of the clear-password dialog.
     */
    static String TAG = "OM.NetworksFragment";
    /**
     * Registered with ConnectionUtil only in showWifiOffDialog; it dismisses the Wi-Fi off dialog
     * once the radio reports enabling or enabled.
     */
    WifiStateHandler wifiStateHandler = new WifiStateHandler();
    /**
     * Set after registerReceiver in showWifiOffDialog and cleared by WifiStateHandler when it
     * unregisters, so each registration is unregistered at most once.
     */
    boolean airplaneReceiverRegistered = false;
    /**
     * Taken from the host activity in onAttach and set to null in onDestroyView, so callers check
     * for null before use.
     */
    private ConnectListener connectListener;
    NetworkKeyListener networkKeyListener;
    /**
     * Holds statusText; it is visible when Wi-Fi is off or when no networks are listed, and hidden
     * when the radio is on and networks exist.
     */
    LinearLayout inRangeStatusContainer;
    private SwitchCompat wifiSwitch;
    private ImageView refreshIcon;
    private ExpandableListView listView;
    private NetworksAdapter adapter;
    /**
     * Re-read on each onResume; while false, searchHotspots returns at once and no location lookup
     * or hotspot query starts.
     */
    private boolean inAppHsfSupported = true;
    private RobotoTextView nearbyHotspotsFooter;
    private RobotoTextView statusText;
    /**
     * Either null or a non-empty copy of the last successful hotspot response; onDisconnected may
     * empty it in place.
     */
    private List<LSHotspot> hotspots = null;
    private ScanResponseCallback scanCallback;
    /**
     * Set by searchHotspots and reset only in onPause, so at most one location-listener
     * registration starts between a resume and the next pause.
     */
    private boolean searching = false;
    private LocationUpdateListener locationListener;
    /**
     * The location that triggered the last hotspot query; a new fix must be at least 50 metres
     * away from it to query again.
     */
    private Location lastLocation;
    /**
     * Cached result of updateOverlayVisibility; onConnecting forces it to false without
     * recomputing it.
     */
    private boolean displayOverlay;
    /**
     * ENABLING counts as enabled and DISABLING as disabled; WIFI_STATE_UNKNOWN leaves the value
     * unchanged.
     */
    private boolean wifiEnabled;
    /**
     * Set in onCreateContextMenu for the long-pressed row and read when a context menu item is
     * chosen.
     */
    WifiNetwork selectedNetwork;
    /**
     * When true, a disconnect or Wi-Fi turning off starts a new hotspot search; otherwise
     * onDisconnected only empties the hotspot list.
     */
    private boolean searchOnConnectivity = false;
    /**
     * Read from ActivationState in each onResume; while true, every row shows the fixed custom
     * network icon.
     */
    private boolean fhisDebugMode;
    FrameLayout ssidHeaderLayout;


    private NetworksScanListener networksListener = new NetworksScanListener();
    /**
     * Handed to a row's NetworkFrameLayout only when that row view is first inflated, so rows
     * built earlier keep the listener they got then.
     */
    private NetworkFrameLayout.NetworkConnectListener networkConnectListener;

    protected FragmentActivity hostCallback;

    private AlertDialog airplaneDialog;


    private BroadcastReceiver airplaneModeReceiver;

    /**
     * Runs after onCreateView, so the footer and the list view are already bound here.
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Logger2.i(TAG, "NetworksFragment: onActivityCreated");

        // The footer text is the tap prefix followed by the formatted nearby-hotspots text, and
        // only the part after the prefix is scaled by 1.2. For example, a 4-character prefix and a
        // 10-character suffix give a scaled span from index 4 to 14.
        String tapToText = String.format(this.getString(R.string.nearby_hotspots), this.getString(R.string.entity_name));
        String tapTo = this.getString(R.string.tap_to_see);
        String tap = tapTo + tapToText;
        ViewUtils.setSpannableSize(nearbyHotspotsFooter, tap, 1.2F, tapTo.length(), tap.length());

        // scroll listener
        Context context = this.getActivity().getApplicationContext();
        // This listener both records touchDown for the scan throttle and slides the footer in and
        // out while scrolling.
        listView.setOnTouchListener(new ListTouchListener(context));

        // set up context menu
        registerForContextMenu(listView);
    }

    /**
     * A host that does not implement both ConnectListener and NetworkKeyListener makes attaching
     * fail with a ClassCastException naming the missing interface.
     */
    @Override
    public void onAttach (Activity activity)
    {
        super.onAttach(activity);

        hostCallback = (FragmentActivity) activity;

        try
        {
            connectListener = (ConnectListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement onConnectListener");
        }

        try
        {
            networkKeyListener = (NetworkKeyListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement onNetworkKeyListener");
        }
    }

    @Override
    public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
    {
        // handleWifiRadioState calls setChecked, which can fire this listener again.
        // onWifiSwitchSlide then returns early because the switch position already matches the
        // radio state, so no enable or disable loop starts.
        int id = buttonView.getId();
        switch (id)
        {
            case R.id.wifi_switch:
                onWifiSwitchSlide(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick (View view)
    {
        int id = view.getId();

        switch (id)
        {
            // Emptying the list makes isNoSsidDisplayed true, so shouldRefreshScan accepts the
            // next scan result even inside the 5000 ms throttle window. The refresh icon keeps
            // rotating until NetworksScanListener accepts that result.
            case R.id.tv_action_refresh:
                ViewUtils.rotate(refreshIcon, true);
                if (adapter != null)
                {
                    adapter.notifyScannedNetworks(new ArrayList<WifiNetwork>());
                }
                updateHotspotFooter();
                EventBus.getInstance().broadcast(new OMActiveWiFiScanRequestEvent(0L));
                break;

            case R.id.tv_header_nearby_hotspots_footer:
                // The hotspot finder opens only when HotspotUtils returns an intent; otherwise the
                // click does nothing.
                Intent intent = HotspotUtils.getHotspotFinderIntent(getActivity().getApplicationContext());
                if (intent != null)
                    startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * The hotspot search and footer update run only while the fragment is attached and the app is
     * activated. The overlay flag is recomputed in every case, so later footer updates use it.
     */
    public void onConnected ()
    {

        if (isAdded() && !App.isUnActivated())
        {
            searchHotspots();
            updateHotspotFooter();
        }
        updateOverlayVisibility();
    }

    /**
     * Clearing the flag makes the next footer update hide the footer and stops the scroll gesture
     * listener from sliding it back in.
     */
    public void onConnecting ()
    {

        if (isAdded())
            updateHotspotFooter();
        displayOverlay = false;
    }

    @Override
    public boolean onContextItemSelected (MenuItem item)
    {

        // Both menu actions need a selected network with a non-empty SSID; otherwise the item is
        // ignored and only the super result is returned.
        boolean valid = selectedNetwork != null && !StringUtils.isNullOrEmpty(selectedNetwork.getSsid());
        if (item != null && valid)
        {
            switch (item.getItemId())
            {
                case R.id.edit_wifi_password:
                    Logger2.i(TAG, "edit key for:", selectedNetwork.getSsid());
                    if (networkKeyListener != null)
                    {
                        networkKeyListener.onEditNetworkKey(selectedNetwork);
                    }
                    break;
                case R.id.clear_wifi_password:
                    Logger2.i(TAG, "clear password for:", selectedNetwork.getSsid());
                    String title = App.getContext().getString(R.string.clear_wifi_password);
                    // The dialog is built from the SSID and the clear-password title, and its OK
                    // button is wired to DeleteNetworkKeyListener on this fragment.
                    MessageDialogFragment dialog = MessageDialogFragment.newInstance(selectedNetwork.getSsid(), title, 1, MessageDialogFragment.MessageLevel.INFO);
                    if (dialog != null)
                    {
                        dialog.setOkListener(new DeleteNetworkKeyListener(this));
                        dialog.show(getFragmentManager(), TAG);
                    }
                    break;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {

        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        // The packed position gives the row index inside group 0, which is the index into the
        // adapter's live list returned by getDisplayedNetworks.
        int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);

        List<WifiNetwork> networks = this.getDisplayedNetworks();
        if (childPosition != networks.size())
        {
            selectedNetwork = networks.get(childPosition);

            // The menu is offered only for networks that support PSK and for which
            // isIpassNetwork() is false; for any other network no menu items are inflated.
            if (selectedNetwork == null || !selectedNetwork.supportsPsk() || selectedNetwork.isIpassNetwork())
            {
                Logger2.e(TAG, "invalid position");
                return;
            }

            Activity activity = getActivity();
            if (activity == null)
                return;

            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.network_menu, menu);
            menu.setHeaderTitle(selectedNetwork.getSsid());
        }

    }

    /**
     * Group 0 of the new adapter starts as an empty list. The scan callback and the location
     * listener each hold the fragment only through a WeakReference.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.networks_list_view, container, false);
        ssidHeaderLayout = (FrameLayout) view.findViewById(R.id.ssid_header_layout);
        inRangeStatusContainer = (LinearLayout) view.findViewById(R.id.inrange_status_container);
        wifiSwitch = (SwitchCompat) view.findViewById(R.id.wifi_switch);
        wifiSwitch.setOnCheckedChangeListener(this);
        nearbyHotspotsFooter = (RobotoTextView) view.findViewById(R.id.tv_header_nearby_hotspots_footer);
        nearbyHotspotsFooter.setOnClickListener(this);
        refreshIcon = (ImageView) view.findViewById(R.id.tv_action_refresh);
        refreshIcon.setOnClickListener(this);
        statusText = (RobotoTextView) view.findViewById(R.id.tv_status_inrange_networks);
        listView = (ExpandableListView) view.findViewById(android.R.id.list);
        adapter = new NetworksAdapter();
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ChildClickListener());

        // setup scan callback

        scanCallback = new ScanResponseCallback(this);

        // set up location listener
        this.locationListener = new LocationUpdateListener(this);

        return view;
    }

    @Override
    public void onDestroyView ()
    {

        // Drops the host references set in onAttach; views and the adapter stay until the next
        // onCreateView replaces them.
        super.onDestroyView();
        connectListener = null;
        networkKeyListener = null;
        hostCallback = null;
    }

    public void onDisconnected ()
    {
        // When searchOnConnectivity is false, the stored hotspots are emptied, so hasHotspots
        // turns false and the recomputed overlay hides the footer.
        if (isAdded() && !App.isUnActivated())
        {
            // clear existing hotspot results
            if (searchOnConnectivity)
            {
                searchHotspots();
            }
            else if (hotspots != null)
                hotspots.clear();
            updateOverlayVisibility();
            updateHotspotFooter();
        }
    }

    @Override
    public void onPause ()
    {

        super.onPause();
        // Resetting the flag lets the next onResume or connectivity event start a new hotspot
        // search. The pending Wi-Fi check is cancelled and scan results stop arriving until
        // onResume registers again.
        searching = false;
        handler.removeCallbacks(wifiCheckRunnable);
        ConnectionUtil.unregisterNetworksListener(networksListener);
    }

    @Override
    public void onResume ()
    {

        super.onResume();

        // An unactivated app returns before any listener is registered or callback posted, so
        // onPause only removes things that were never added.
        if (App.isUnActivated())
        {
            Logger2.i(TAG, "unactivated fragment");
            return;
        }

        inAppHsfSupported = HotspotUtils.isInAppHSFSupported(this.getActivity().getApplicationContext());
        // Rows are only visible while group 0 is expanded, and its group view is a blank View, so
        // the group is expanded on every resume.
        if (this.listView != null && !listView.isGroupExpanded(0))
        {
            listView.expandGroup(0);
        }

        if (isOnlineConnected())
        {
            searchHotspots();
        }

        ConnectionUtil.registerNetworksListener(networksListener);

        this.fhisDebugMode = ActivationState.getInstance(App.getContext()).isFhisDebugModeON();

        wifiEnabled = ConnectionManager.getsInstance(App.getContext()).isWifiEnabled();
        // When Wi-Fi is on, the check runnable fires 200 ms later. When it is off, the disabled
        // layout is drawn at once through the same path as a radio-off event.
        if (wifiEnabled)
        {
            // activate network refresh if enabled
            handler.postDelayed(wifiCheckRunnable, 200);
            // display UI as default for true
            ViewUtils.setVisibility(refreshIcon, View.VISIBLE);
        }
        // Create and update UI view
        else
            onWiFiRadioStateChange(WifiManager.WIFI_STATE_DISABLED);

    }

    @Override
    public void onSaveInstanceState (Bundle outState)
    {

        super.onSaveInstanceState(outState);
    }

    public void onWiFiRadioStateChange (int wifiState)
    {

        Logger2.i(TAG, "onWiFiStateChange", WifiConnectionManager.getHumanReadableWifiState(wifiState));
        // DISABLING greys out the switch until the state settles, and UNKNOWN enables it again.
        // ENABLING only updates the flag, and the layout changes only on ENABLED or DISABLED.
        switch (wifiState)
        {
            case WifiManager.WIFI_STATE_DISABLING:
                wifiEnabled = false;
                wifiSwitch.setEnabled(false);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                wifiEnabled = true;
                handleWifiRadioState(true);

                break;
            case WifiManager.WIFI_STATE_ENABLING:
                wifiEnabled = true;
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                wifiEnabled = false;
                handleWifiRadioState(false);
                if (searchOnConnectivity)
                    searchHotspots();
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                wifiSwitch.setEnabled(true);
                break;

            default:
                break;
        }

    }

    public void onWifiSwitchSlide (boolean isChecked)
    {
        Logger2.ui(TAG, isChecked ? "enable Wi-Fi (slide right)" : "disabled Wi-Fi");
        ConnectionManager connManager = ConnectionManager.getsInstance(App.getContext());
        int wifiState = connManager.getWifiState();

        // The action depends on the radio state, not only on the switch position. ENABLING,
        // UNKNOWN and any other state do nothing.
        switch (wifiState)
        {
            // While Wi-Fi is turning off, any slide turns it back on.
            case WifiManager.WIFI_STATE_DISABLING:
                // while disabling, Wi-Fi is turned back on regardless of the switch position
                Logger2.i(TAG, "Enabling WiFi");
                // On Android P and later with airplane mode on, the dialog that leads to the Wi-Fi
                // settings is shown instead of enabling the radio directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && UiUtil.isAirplaneModeOn(getActivity().getApplicationContext()))
                {
                    showWifiOffDialog();
                }
                else
                    connManager.enableWiFi(true);
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                // A slide to off while already disabled, such as the one caused by
                // setChecked(false), is ignored.
                if (!isChecked)
                    return;

                Logger2.i(TAG, "Enabling WiFi");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && UiUtil.isAirplaneModeOn(getActivity().getApplicationContext()))
                {
                    showWifiOffDialog();
                }
                else
                    connManager.enableWiFi(true);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                // A slide to on while already enabled, such as the one caused by setChecked(true),
                // is ignored.
                if (isChecked)
                    return;
                Logger2.i(TAG, "Disabling WiFi");
                connManager.enableWiFi(false);
                break;
            default:
                return;
        }
    }

    /**
     * Only registers for a location update; the query itself starts in LocationUpdateListener when
     * a fix arrives, and the searching flag blocks repeat registrations until onPause.
     */
    public void searchHotspots ()
    {
        if (searching || !inAppHsfSupported)
            return;

        searching = true;
        Logger2.i(TAG, "Querying current location");
        registerLocationListener();
    }

    public void setNetworkConnectListener (NetworkFrameLayout.NetworkConnectListener networkConnectListener)
    {
        this.networkConnectListener = networkConnectListener;
    }

    /**
     * Keeps each non-null network that either does not support EAP or is an isIpassNetwork
     * network, and adds its clone() result to a new list. For example, [null, EAP, PSK, EAP with
     * isIpassNetwork] becomes two entries: the PSK network and the last one.
     */
    private List<WifiNetwork> filterNetworks (List<WifiNetwork> networks)
    {
        List<WifiNetwork> filtNetworks = new ArrayList<WifiNetwork>();

        for (WifiNetwork network : networks)
        {
            if (network != null && (!network.supportsEap() || network.isIpassNetwork()))
                filtNetworks.add((WifiNetwork) network.clone());
        }

        return filtNetworks;
    }

    private void queryHotspots (Location location)
    {
        // A null location starts no query.
        if (location != null)
        {
            boolean isOnline = isOnlineConnected();
            Logger2.i(TAG, String.format("Initiating %s query", isOnline ? "online" : "offline"));
            // The online finder is used when a connection or an MDS connection exists, and the
            // offline query otherwise; both report to the same scanCallback.
            if (isOnline)
            {
                LSCore.getHotspotFinder().performNearbyQueryByLocation(location.getLatitude(), location.getLongitude(), 50, 3, null, null, scanCallback);
            }
            else
            {
                LSCore.getHotspotFinder().performOfflineQueryByLocation(location.getLatitude(), location.getLongitude(), 50, 3, null, null, scanCallback);
            }
        }
    }

    private void handleHotspotResponse (LSHotspotResponse response)
    {
        // Only HOTSPOT responses are handled. An empty or null hotspot list sets the field to null
        // and leaves the overlay flag and the footer as they are.
        if (response.getResponseType() == LSHotspotResponse.HotspotResponseType.HOTSPOT)
        {
            List<LSHotspot> responseHotspots = response.getHotspots();

            if (responseHotspots == null || responseHotspots.size() <= 0)
            {
                this.hotspots = null;
            }
            else
            {
                this.hotspots = new ArrayList<LSHotspot>(responseHotspots);
                // The overlay flag is recomputed first, so the new hotspots count for the footer at
                // once.
                updateOverlayVisibility();
                updateHotspotFooter();
            }
        }
    }

    /**
     * Scales the first textLengh characters by 1.5 and makes them bold. For example, "Wi-Fi
     * off\nTap to turn on" with a length of 9 styles only "Wi-Fi off".
     */
    final void setStatusText (String text, int textLengh)
    {
        ViewUtils.setSpannableSize(statusText, text, 1.5F, 0, textLengh);
        ViewUtils.setSpannableStyle(statusText, text, Typeface.BOLD, 0, textLengh);
    }

    private void handleWifiRadioState (boolean enabled)
    {
        Logger2.d(TAG, "handleWifiRadioState:", enabled);
        // Called from radio-state events, which can arrive while detached; touching views then
        // would act on a stale layout, so it returns early.
        if (!isAdded())
        {
            Logger2.e(TAG, "Fragment not added!");
            return;
        }

        if (enabled)
        {
            // The switch is checked before it is hidden, so it already shows the on position when
            // it becomes visible again.
            wifiSwitch.setChecked(true);
            ViewUtils.setVisibility(wifiSwitch, View.GONE);
            ViewUtils.setVisibility(inRangeStatusContainer, View.GONE);

            ViewUtils.setVisibility(refreshIcon, View.VISIBLE);
        }
        else
        {
            // The list is emptied when Wi-Fi turns off, so no stale scan entries remain under the
            // status text.
            if (adapter != null)
                adapter.notifyScannedNetworks(new ArrayList<WifiNetwork>());

            ViewUtils.setVisibility(wifiSwitch, View.VISIBLE);

            wifiSwitch.setEnabled(true);
            wifiSwitch.setChecked(false);
            String wifiOff = App.getContext().getString(R.string.wifi_disabled);
            String desc = App.getContext().getString(R.string.tap_to_turn_on_wifi);
            String text = wifiOff + "\n" + desc;
            // Only the first line, the Wi-Fi off title, is enlarged and bold; the tap hint after
            // the newline keeps the normal style.
            setStatusText(text, wifiOff.length());


            ViewUtils.setVisibility(inRangeStatusContainer, View.VISIBLE);

            ViewUtils.setVisibility(refreshIcon, View.GONE);
        }
    }

    /**
     * The order matters: updateOverlayVisibility must set displayOverlay before
     * updateHotspotFooter reads it.
     */
    private void updateNetworks (List<WifiNetwork> networks)
    {
        if (adapter != null)
        {
            adapter.notifyScannedNetworks(networks);
        }
        updateInRangeStatus(networks);
        updateOverlayVisibility();
        updateHotspotFooter();
    }

    private void updateInRangeStatus (List<WifiNetwork> networks)
    {
        Logger2.d(TAG, "setWiFiStatusVisibility");

        // With Wi-Fi off, the container is left as handleWifiRadioState set it.
        if (wifiEnabled)
        {
            // hide inrange status when networks exist
            if (networks != null && networks.size() != 0)
            {
                ViewUtils.setVisibility(inRangeStatusContainer, View.GONE);
                Logger2.d(TAG, "status visibility:", "gone");
            }
            else
            {
                Logger2.d(TAG, "no SSID List available");
                // no ssids found
                if (DeviceUtils.getAndroidSdkVersion() >= Build.VERSION_CODES.M && !ProviderUtils.isAnyProviderEnabled(App.getContext()))
                {
                    // On releases not flagged by isFaultyMarshmallowReleaseVersion, a scan count
                    // task is started and the method returns without showing the status container.
                    if (!DeviceUtils.isFaultyMarshmallowReleaseVersion())
                    {
                        startScanCountTask();
                        return;
                    }
                    String text = String.format(App.getContext().getString(R.string.enable_gps_for_scanlist), App.getContext().getString(R.string.entity_name));
                    setStatusText(text, text.length());
                    // The styled text set just above is replaced by the Html.fromHtml rendering of
                    // the same string.
                    statusText.setText(Html.fromHtml(text));
                }
                else
                {
                    String nothings = App.getContext().getString(R.string.wifi_no_networks);
                    setStatusText(nothings, nothings.length());
                }

                ViewUtils.setVisibility(inRangeStatusContainer, View.VISIBLE);
            }
        }
    }

    /**
     * The result is true only when no isIpassNetwork network is present and hotspots exist. With a
     * mobile connection that is enough. Without one, Wi-Fi must also be enabled, and then either
     * connected to a Wi-Fi network that needs no authentication or not connecting. Example: no
     * mobile data, Wi-Fi on and connected to a network that needs authentication gives false.
     */
    private boolean updateOverlayVisibility ()
    {
        // display hotspot footer when no provider network is in range, hotspots were found
        // and there is a mobile connection or Wi-Fi is not connecting or connected without authentication
        boolean ssidMatch = hasIpassNetwork();
        boolean hasHotspots = hasHotspots();
        boolean shouldDisplay = !ssidMatch && hasHotspots;
        if (shouldDisplay)
        {

            if (!ConnectionUtil.isMobileConnected())
            {
                shouldDisplay = wifiEnabled;
                if (shouldDisplay)
                {
                    if (ConnectionUtil.isWiFiConnected())
                    {
                        BaseNetwork activeNetwork = ConnectionUtil.getActiveNetwork();
                        // instanceof is false for null, so a non-Wi-Fi or missing active network
                        // leads to a null wifiNetwork and hides the footer.
                        WifiNetwork wifiNetwork = activeNetwork != null && activeNetwork instanceof WifiNetwork ? (WifiNetwork) activeNetwork : null;
                        shouldDisplay = wifiNetwork != null && !wifiNetwork.requiresAuthentication();
                    }
                    else
                    {
                        shouldDisplay = !ConnectionUtil.isWiFiConnecting();
                    }
                }
            }
        }
        Logger2.d(TAG, "display overlay: ", shouldDisplay);
        displayOverlay = shouldDisplay;
        return displayOverlay;
    }

    private void registerLocationListener ()
    {
        LSCore.getLocationHelper().registerListener(true, locationListener);
    }

    boolean hasHotspots ()
    {
        // An empty list counts the same as null.
        return this.hotspots != null && hotspots.size() > 0;
    }

    private boolean isOnlineConnected ()
    {
        // Either a regular connection or an MDS connection counts as online for choosing between
        // the online and offline queries.
        return (ConnectionManager.getsInstance(App.getContext()).isConnected() || MdsConnectionHelper.isMdsConnected(App.getContext()));
    }

    private boolean hasIpassNetwork ()
    {
        // The active network is checked first; only when it is not an isIpassNetwork Wi-Fi network
        // is the whole scan list searched, stopping at the first match.
        boolean ssidMatch = false;
        NetworkList networkList = ConnectionUtil.getNetworkList();
        if (networkList != null)
        {

            if (networkList.getActiveNetwork() != null && (networkList.getActiveNetwork() instanceof WifiNetwork) && ((WifiNetwork) networkList.getActiveNetwork()).isIpassNetwork())
            {
                ssidMatch = true;
            }
            else
                for (WifiNetwork network : networkList.getNetworkList())
                {
                    if (network.isIpassNetwork())
                    {
                        ssidMatch = true;
                        break;
                    }
                }
        }
        return ssidMatch;
    }

    /**
     * Reads the current network list directly and skips the shouldRefreshScan throttle used by
     * NetworksScanListener; a null list leaves the display unchanged.
     */
    final void refreshNetworks ()
    {
        NetworkList networkList = ConnectionUtil.getNetworkList();
        if (networkList != null)
        {
            List<WifiNetwork> networks = filterNetworks(networkList.getNetworkList());
            updateNetworks(networks);
        }

    }

    private void updateHotspotFooter ()
    {
        // Reads the cached flag only, so updateOverlayVisibility must run first for the footer to
        // reflect the current state.
        int visibility = displayOverlay ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(nearbyHotspotsFooter, visibility);
    }

    private void startScanCountTask ()
    {
        new WifiScanCountTask(this).execute();
    }

    /**
     * An empty list always accepts new results. Otherwise a result is accepted only when no
     * touch-down is pending and at least 5000 ms have passed since the last accepted one. Example:
     * last accepted at 10000 ms, a result at 14000 ms is skipped and one at 15000 ms is accepted.
     */
    private boolean shouldRefreshScan ()
    {
        boolean refresh = this.isNoSsidDisplayed();
        refresh = refresh ? refresh : !touchDown && ((System.currentTimeMillis() - lastSearchTime) >= kSearchUpdateMs);
        return refresh;
    }

    public List<WifiNetwork> getDisplayedNetworks ()
    {
        // Returns the adapter's own group 0 list, the one passed last to notifyScannedNetworks,
        // not a copy.
        List<WifiNetwork> networks = (adapter != null) ? ((List<WifiNetwork>) adapter.getGroupChildren(0)) : new ArrayList<WifiNetwork>();
        return networks;
    }

    public int getDisplayedSSIDCount ()
    {
        return adapter != null ? adapter.getChildrenCount(0) : 0;
    }

    public boolean isNoSsidDisplayed ()
    {
        return getDisplayedSSIDCount() == 0;
    }

    /**
     * True only while the most recent touch event was ACTION_DOWN; the next move or up event sets
     * it back to false.
     */
    boolean touchDown = false;
    /**
     * Starting at zero makes the first non-empty comparison in shouldRefreshScan pass the 5000 ms
     * check at once.
     */
    private long lastSearchTime = 0;
    private final static long kSearchUpdateMs = 5000;


    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();

    /**
     * Posted in onResume when Wi-Fi is on and removed in onPause.
     */
    private Runnable wifiCheckRunnable = new WifiStateChangeRunnable(this);

    private void showWifiOffDialog ()
    {
        String message = getString(R.string.tap_ok_to_launch_settings_to_turn_on_wifi);
        String title = getString(R.string.wifi_is_off);

        // The state listener is registered before the dialog is shown, so the dialog can be
        // dismissed as soon as the radio starts enabling.
        ConnectionUtil.registerWifiStateListener(wifiStateHandler);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // The dialog cannot be cancelled; it closes through its OK button, which uses
        // WifiSettingsClickListener, or through WifiStateHandler.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Ok, new WifiSettingsClickListener(this));

        // Create the AlertDialog
        airplaneDialog = builder.create();
        airplaneDialog.show();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        this.getActivity().registerReceiver(airplaneModeReceiver, filter);
        airplaneReceiverRegistered = true;
    }

    /**
     * Slides the footer out while the content scrolls and back in when it scrolls the other way,
     * tracking the state in hidden so each slide runs once per direction.
     */
    class WifiGestureListener extends GestureDetector.SimpleOnGestureListener
    {

        private boolean hidden = false;

        @Override
        public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // When the list fits on screen (count not above last visible position plus one),
            // scrolling leaves the footer alone.
            if (listView.getCount() <= (listView.getLastVisiblePosition() + 1))
                return super.onScroll(e1, e2, distanceX, distanceY);

            // distanceY is the previous Y minus the current Y, so a value above 1 means the finger
            // moved up.
            if (distanceY > 1.0f)
            {
                if (wifiEnabled && !hidden)
                {
                    ViewUtils.slideOut(nearbyHotspotsFooter, 200);
                    hidden = true;
                }
            }
            else if (distanceY < 0.0f)
            {
                // The footer slides back in only if the overlay should be displayed at all.
                if (displayOverlay && hidden)
                {
                    ViewUtils.slideIn(nearbyHotspotsFooter);
                    hidden = false;
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    private class ListTouchListener implements View.OnTouchListener
    {
        private GestureDetector detector;

        public ListTouchListener(Context context)
        {
            detector = new GestureDetector(context, new WifiGestureListener());
        }

        @Override
        public boolean onTouch (View view, MotionEvent event)
        {
            // The event is passed to the gesture detector and false is returned, so the list view
            // still handles scrolling and clicks.
            touchDown = event.getActionMasked() == MotionEvent.ACTION_DOWN;
            detector.onTouchEvent(event);
            return false;
        }
    }

    private class ScanResponseCallback implements ILSHotspotResponseCallback
    {
        private final WeakReference<NetworksFragment> fragmentRef;

        ScanResponseCallback(NetworksFragment fragment)
        {
            this.fragmentRef = new WeakReference<NetworksFragment>(fragment);
        }

        @Override
        public void onHotspotResponse (EnumSearchStatus status, LSHotspotResponse response, int errorCode)
        {
            NetworksFragment fragment = fragmentRef.get();
            // Responses for a fragment that was collected, detached or whose activity is finishing
            // are dropped. Only online or offline success statuses are handled, and the error code
            // is not used.
            if (fragment != null && fragment.isAdded() && !fragment.getActivity().isFinishing())
            {
                if (status == EnumSearchStatus.HOTSPOT_SEARCH_SUCCESS || status == EnumSearchStatus.OFFLINE_SEARCH_SUCCESS)
                {
                    fragment.handleHotspotResponse(response);
                }
            }
        }

    }

    private class LocationUpdateListener implements LSLocationListener
    {
        private final WeakReference<NetworksFragment> fragmentRef;

        LocationUpdateListener(NetworksFragment fragment)
        {
            this.fragmentRef = new WeakReference<NetworksFragment>(fragment);
        }

        @Override
        public void onLocationChanged (Location location)
        {
            NetworksFragment fragment = fragmentRef.get();
            if (fragment != null && location != null)
            {
                // Uses the fragment field lastLocation, so the first fix always queries. After
                // that, a fix 30 m away is ignored, while one 60 m away queries and becomes the
                // new reference point.
                if (lastLocation == null || (lastLocation.distanceTo(location) >= 50.0F))
                {
                    lastLocation = location;
                    fragment.queryHotspots(location);
                }
            }
        }

    }

    public static interface NetworkKeyListener
    {

        public void onEditNetworkKey (WifiNetwork selectedNetwork);

        public void onDeleteNetworkKey (WifiNetwork selectedNetwork);
    }

    public static interface ConnectListener
    {
        /**
         * The position is the child index inside group 0, matching getDisplayedNetworks.
         */
        public void onConnect (int position);
    }

    class WifiStateHandler implements WifiStateListener
    {

        private WifiStateHandler()
        {
        }

        @Override
        public void onWiFiRadioStateChanged (int wifiState)
        {
            // Reacts only while the dialog exists and the radio is enabling or enabled; the
            // airplane receiver is unregistered first, then the dialog is dismissed.
            if ((wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) && airplaneDialog != null)
            {
                if (airplaneReceiverRegistered && airplaneModeReceiver != null)
                {
                    NetworksFragment.this.getActivity().unregisterReceiver(airplaneModeReceiver);
                    airplaneReceiverRegistered = false;
                }
                airplaneDialog.dismiss();
            }
        }
    }

    /**
     * Shows a single group, always expanded by onResume, whose blank group view hides the header.
     * The rows come from the list stored under key 0, which notifyScannedNetworks replaces
     * wholesale.
     */
    private class NetworksAdapter extends BaseExpandableListAdapter
    {
        /**
         * One blank View created on the first getGroupView call and returned for every later call.
         */
        private View groupView;

        private SparseArray<List<?>> childrenByGroup;

        /**
         * Drawable states applied to the signal icon: the empty array for open networks, and
         * state_encrypted for any other security value.
         */
        private final int[] noStateAttrs = new int[0];

        private final int[] encryptedStateAttrs = { R.attr.state_encrypted };

        private List<String> groupNames;

        NetworksAdapter()
        {
            childrenByGroup = new SparseArray<List<?>>();
            groupNames = new ArrayList<String>();
            groupNames.add("");
            childrenByGroup.put(0, new ArrayList<WifiNetwork>());
        }

        @Override
        public Object getChild (int groupPosition, int childPosition)
        {
            List<?> children = childrenByGroup.get(groupPosition);
            // An empty or missing list yields null instead of indexing into it.
            return children != null && children.size() > 0 ? children.get(childPosition) : null;
        }

        @Override
        public long getChildId (int groupPosition, int childPosition)
        {
            // The row index serves as the ID, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView (int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            // init view holder
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.network_list_item, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.networkFrame = (NetworkFrameLayout) convertView.findViewById(R.id.network_frame_layout);
                holder.networkFrame.setNetworkConnectListener(networkConnectListener);
                holder.ssidText = (RobotoTextView) convertView.findViewById(R.id.text1);
                holder.signalIcon = (ImageView) convertView.findViewById(R.id.icon2);
                holder.annotationText = (RobotoTextView) convertView.findViewById(R.id.text2);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            Object child = getChild(groupPosition, childPosition);
            if (groupPosition == 0)
            {
                Context context = parent.getContext().getApplicationContext();

                WifiNetwork wifiNetwork = (WifiNetwork) child;
                // The variable named ssid holds getDirId(). It is the bitmap cache key and is also
                // passed to setNetworkIcon.
                String ssid = wifiNetwork.getDirId() ;
                String customIconKey = wifiNetwork.getAccessType();
                Bitmap bitmap = null;

                // fetch the network icon for provider networks only
                if(wifiNetwork.isIpassNetwork())
                {
                  bitmap =  BitmapCache.getInstance().getBitmap(context,ssid, !wifiNetwork.isIpassNetwork(),customIconKey);
                }
                        // setup ssid
                holder.ssidText.setText(wifiNetwork.getSsid());
                {
                    // setup network icon
                    if (fhisDebugMode)
                    {
                        Drawable draw = NetworksFragment.this.getResources().getDrawable(R.drawable.custom_wifi_network_icon);
                        holder.networkFrame.setImageDrawable(draw);
                    }
                    else if (wifiNetwork.isIpassNetwork())
                    {
                      holder.networkFrame.setNetworkIcon(wifiNetwork, bitmap,ssid);
                    }else
                    {
                        holder.networkFrame.setImageBitmap(bitmap);
                    }
                    SpannableString text = NetworksActivity.getAnnotation(wifiNetwork, getContext());
                    holder.annotationText.setText(text);
                }

                convertView.setEnabled(true);
                // setup signal icon
                holder.signalIcon.setImageResource(R.drawable.wifi_signal);
                // The icon level comes from getUiSignalLevel and the encrypted state from
                // getSecurityState, both on the wifi_signal drawable.
                int[] stateAttrs = getSecurityState(wifiNetwork);
                holder.signalIcon.setImageState(stateAttrs, true);
                holder.signalIcon.setImageLevel(wifiNetwork.getUiSignalLevel());

                // setup content description
                updateContentDescription(holder, wifiNetwork);
            }

            return convertView;
        }

        @Override
        public int getChildrenCount (int groupPosition)
        {
            List<?> children = childrenByGroup.get(groupPosition);
            // A missing group counts as zero children, so getDisplayedSSIDCount and
            // isNoSsidDisplayed work before any scan arrives.
            return children != null ? children.size() : 0;
        }

        @Override
        public Object getGroup (int groupPosition)
        {
            return groupNames.get(groupPosition);
        }

        public List<?> getGroupChildren (int groupPosition)
        {
            // Returns the stored list itself, so changes to it show up in the adapter without a
            // notify call.
            return childrenByGroup.get(groupPosition);
        }

        @Override
        public int getGroupCount ()
        {
            return 1;
        }

        @Override
        public long getGroupId (int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView (int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            // A non-null convertView still gets the cached groupView back, not convertView.
            if (convertView == null)
            {
                Context context = parent.getContext();
                groupView = new View(context);
            }
            return groupView;
        }

        @Override
        public boolean hasStableIds ()
        {
            return false;
        }

        @Override
        public boolean isChildSelectable (int groupPosition, int childPosition)
        {
            return true;
        }

        public void notifyScannedNetworks (List<WifiNetwork> networks)
        {
            // A null list is ignored and the previous rows stay; an empty list clears the rows.
            if (networks != null)
            {
                childrenByGroup.put(0, networks);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onGroupCollapsed (int groupPosition)
        {

            super.onGroupCollapsed(groupPosition);
        }

        private void updateContentDescription (ViewHolder holder, WifiNetwork network)
        {
            if (holder == null || network == null)
                return;
            String desc = null;

            // A network counts as secure when its capabilities string contains WEP, PSK or EAP.
            // For example, "[WPA2-PSK-CCMP]" at level 3 gives the good-signal text with the secure
            // label.
            String security = network.getCapabilities().contains("WEP") || network.getCapabilities().contains("PSK") || network.getCapabilities().contains("EAP") ? getString(R.string.secure)
                    : getString(R.string.open);

            // Levels 0 to 4 map to very poor through excellent; any other level uses the generic
            // network text.
            switch (network.getUiSignalLevel())
            {
                case 0:
                    desc = getString(R.string.wifi_network_very_poor_signal_strength, security);
                    break;
                case 1:
                    desc = getString(R.string.wifi_network_poor_signal_strength, security);
                    break;
                case 2:
                    desc = getString(R.string.wifi_network_average_signal_strength, security);
                    break;
                case 3:
                    desc = getString(R.string.wifi_network_good_signal_strength, security);
                    break;
                case 4:
                    desc = getString(R.string.wifi_network_excellent_signal_strength, security);
                    break;
                default:
                    desc = getString(R.string.wifi_network, security);
                    break;
            }
            holder.signalIcon.setContentDescription(desc);
        }

        private int[] getSecurityState (WifiNetwork wifiNetwork)
        {
            // A null, empty or "Open" security value selects no state; any other value marks the
            // icon as encrypted.
            return !StringUtils.isNullOrEmpty(wifiNetwork.getSecurity()) && !wifiNetwork.getSecurity().equals("Open") ? encryptedStateAttrs : noStateAttrs;
        }

        class ViewHolder
        {
            NetworkFrameLayout networkFrame;

            RobotoTextView ssidText;

            ImageView signalIcon;

            RobotoTextView annotationText;

        }
    }

    private class ChildClickListener implements android.widget.ExpandableListView.OnChildClickListener
    {

        @Override
        public boolean onChildClick (ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
        {
            // Returns true for every click, so the list treats the click as consumed; only group 0
            // clicks reach the host.
            if (groupPosition == 0)
            {
                if (connectListener != null)
                {
                    connectListener.onConnect(childPosition);
                }
            }
            return true;
        }

    }

    private class NetworksScanListener implements NetworksListener
    {

        @Override
        public void onNetworksAvailable (NetworkList networkList, int capabilities)
        {
            // The capabilities argument is not used. Throttled results leave the list as it is,
            // but the footer is still updated on every callback.
            if (shouldRefreshScan())
            {
                ViewUtils.rotate(refreshIcon, false);
                // The time is stored only for accepted results, so the 5000 ms window counts from
                // the last result actually shown.
                lastSearchTime = System.currentTimeMillis();
                List<WifiNetwork> networks = networkList != null ? networkList.getNetworkList() : new ArrayList<WifiNetwork>();

                networks = filterNetworks(networks);
                Logger2.d(TAG, "Filtered networks size :", networks.size());
                updateNetworks(networks);
            }
            updateHotspotFooter();
        }

    }
}
