package com.fendaTro.OpenMobile.Ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.model.NetworkType;
import app.policy.ActiveProfileManager;

import com.fendaTro.OpenMobile.ViewUtils;
import com.fendaTro.OpenMobile.Ui.NetworkIcon;
import com.fendaTro.OpenMobile.Ui.view.NetworkFrameLayout;

import de.telekom.gca.R;

/**
 * Shows the current network, its signal level and the VPN status. The host activity must implement
 * VpnImageClickListener.
 */
public class StatusPaneFragment extends Fragment {

	// Image states of the VPN button
	private final int[] vpnConnectedState = {R.attr.vpn_connected};
	/**
	 * An empty state set selects the drawable's default item, not the vpn_connected one.
	 */
	private final int[] vpnDisconnectedState = { };

	// The layout holding vpn
	private RelativeLayout vpnStatusLayout;
	
	// The image button for VPN to hold on click listener
	private ImageButton vpnButton;	
	
	// TextView for VPN status details
	private TextView vpnDetailedStatus;
	
	// The image holding images of networks based on their status
	private ImageView signalIcon;
	
	// The selection frame on top of the network
	private NetworkFrameLayout networkFrame;
	
	// TextView of the network name
	private TextView networkName;
	
	// Corresponding status of the network
	private TextView statusText;

	VpnImageClickListener vpnListener;

	/*
	 * Notified when the VPN icon is clicked
	 */
	public interface VpnImageClickListener {
		public void onVpnImageClicked();

	}

	/*
	 * Registers the holding activity as the VPN click listener
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity host) {
		super.onAttach(host);

		try {
			// Fails at attach time, so a host without the interface is caught before any click.
			vpnListener = (VpnImageClickListener) host;
		} catch (ClassCastException e) {
			throw new ClassCastException(host.toString() + "must implement VpnImageClickListener");
		}
	}

	/*
	 * View creation describes which layout to be inflated and their
	 * corresponding metadata 
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View layout = inflater.inflate(R.layout.connection_status_view, container, false);
		if (layout == null)
			return layout;

		networkFrame = (NetworkFrameLayout) layout.findViewById(R.id.network_frame_layout);
		signalIcon = (ImageView) layout.findViewById(R.id.connected_signal_icon);

		networkName = (TextView) layout.findViewById(R.id.network_name);
		statusText = (TextView) layout.findViewById(R.id.status);

		vpnStatusLayout = (RelativeLayout) layout.findViewById(R.id.vpn_status_layout);
		// The initial description assumes a disconnected VPN until setVpnDetailedStatus() runs.
		vpnStatusLayout.setContentDescription(getString(R.string.vpn_disconnected) + getString
				(R.string.double_tap_to_enable_vpn));

		vpnButton = (ImageButton) layout.findViewById(R.id.imgbtn_vpn);
		vpnDetailedStatus = (TextView) layout.findViewById(R.id.tv_vpn_detailed_status);
		vpnButton.setImageResource(R.drawable.vpn_status);
		vpnButton.setOnClickListener(new VpnImageClickHandler(this));

		signalIcon.setImageResource(R.drawable.wifi_signal);
		// An empty state resets the signal drawable to its default item.
		signalIcon.setImageState( new int[]{}, true);

		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared together with the view and set again only by onAttach.
		vpnListener = null;
		
	}

	/*
	 * Call backs invoked after restoring activity state 
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Display image of currently active network
	 * @param networkName
	 * @param networkDescription
	 * @param networkImage
	 * @param bitmap
	 * @param signalStrength
	 * @param netType
	 */
	public void setConnectedNetwork(String networkName, String networkDescription, NetworkIcon networkImage, 
			Bitmap bitmap, int signalStrength, NetworkType netType) {
		this.networkName.setText(networkName);
		statusText.setText(networkDescription);
		networkFrame.setConnectedNetworkIcon(networkImage, bitmap, netType);
		// networkImage must be non-null here.
		networkFrame.setContentDescription(networkImage.getIconContentDescription());

		// For MDS networks there is no signal strength icon
		if(netType == NetworkType.MDS){
			signalIcon.setImageBitmap(null);
		}else{
			updateSignalIcon(signalStrength);
		}
	}

	/**
	 * Updates the connected WiFi network signal level
	 * @param signalStrength
	 */
	public void setConnectedWifiSignalLevel(int signalStrength) {
		// Changes only the level. Unlike updateSignalIcon(), it leaves the spoken description as
		// it was.
		signalIcon.setImageLevel(signalStrength);
	}

	/**
	 * Removes the active network image and signal icon
	 * @param networkName
	 * @param networkImage
	 */
	public void clearActiveNetwork(String networkName, Drawable networkImage)
	{
		this.networkName.setText(networkName);
		networkFrame.setImageDrawable(networkImage);
		signalIcon.setImageBitmap(null);
	}

	/**
	 * Sets the offline content description on the network frame
	 */
	public void setIconOfflineContentDescription() {
		networkFrame.setContentDescription(getString(R.string.status_offline));
	}

	public void setNetwork(String networkName, String networkDescription, Bitmap networkImage, 
			int signalStrength, NetworkType netType) {
		this.networkName.setText(networkName);
		statusText.setText(networkDescription);

		// For MDS networks there is no signal strength icon
		switch(netType){
		case WIFI:
			updateSignalIcon(signalStrength);
			break;
		// MDS clears the icon and falls through to default, which does nothing. Types other than
		// WIFI and MDS leave the icon as it was.
		case MDS:
			signalIcon.setImageBitmap(null);
		default:
			break;
		}

		networkFrame.setImageBitmap(networkImage);
		networkFrame.setContentDescription(networkDescription);
	}

	/**
	 * Updates the displays signal level icon
	 * @param signalStrength - signal level
	 */
	private void updateSignalIcon(int signalStrength){

		// The resource is set again before the level because MDS and clearActiveNetwork() replace
		// it with a null bitmap.
		signalIcon.setImageResource(R.drawable.wifi_signal);
		signalIcon.setImageLevel(signalStrength);
		
		// Levels 0 to 4 get a spoken description; any other value keeps the previous one.
		switch(signalStrength) {
		case 0:
			signalIcon.setContentDescription(getString(R.string.very_poor_signal_strength));
			break;
		case 1:
			signalIcon.setContentDescription(getString(R.string.poor_signal_strength));
			break;
		case 2:
			signalIcon.setContentDescription(getString(R.string.average_signal_strength));
			break;
		case 3:
			signalIcon.setContentDescription(getString(R.string.good_signal_strength));
			break;
		case 4:
			signalIcon.setContentDescription(getString(R.string.excellent_signal_strength));
			break;
		}
	}

	/**
	 * Set listener for when we switched to connected state for Wifi
	 * @param listener
	 */
	public void setNetworkConnectListener(NetworkFrameLayout.NetworkConnectListener listener)
	{	
		// Ignored when called before onCreateView has created networkFrame.
		if (networkFrame != null)
			networkFrame.setNetworkConnectListener(listener);
	}

	/**
	 * Sets the status based on the current connection state
	 * @param status
	 */
	public void setStatus(String status){
		statusText.setText(status);
	}

	public void setVpnDetailedStatus(String detailedStatus) {
		vpnDetailedStatus.setText(detailedStatus);
        // States are told apart by comparing against localized string resources, so callers must
        // pass those exact strings. The connected branch leaves the button description unchanged.
        if (detailedStatus.equals(getString(R.string.vpn_enable_action))){
			vpnStatusLayout.setContentDescription(getString(R.string.vpn_disconnected) + getString
					(R.string.double_tap_to_enable_vpn));
			vpnButton.setContentDescription("");
		} else if (detailedStatus.equals(getString(R.string.state_connected))){
			vpnStatusLayout.setContentDescription((detailedStatus + " " + getString(R.string.vpn_pref)) +
					getString(R.string.double_tap_to_disconnect_vpn));
		} else {
			vpnStatusLayout.setContentDescription(detailedStatus + " " + getString(R.string.vpn_pref));
			vpnButton.setContentDescription(getString(R.string.vpn_pref));
		}
	}

	 /*
	 * Enable or disable vpn icon based on vpn settings
	 * @param isVpnEnabled boolean
	 */
	public void setVpnState(boolean isVpnEnabled){
		if (isVpnEnabled){
			vpnButton.setImageState(vpnConnectedState, isVpnEnabled);
		}
		else {
			vpnButton.setImageState(vpnDisconnectedState, true);
		}
	}

	public void showVpn(Context ctx, boolean show){
		// Shown only when the active profile enables VPN and the caller asks for it.
		if (ActiveProfileManager.getInstance(ctx).isVpnEnabled() && show)
			ViewUtils.setVisibility(vpnStatusLayout, View.VISIBLE);
		else
			ViewUtils.setVisibility(vpnStatusLayout, View.GONE);
	}
}
