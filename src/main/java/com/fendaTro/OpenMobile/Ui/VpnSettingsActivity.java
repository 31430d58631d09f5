/*
 * Shows VPN settings: a radio list of gateways from the directory's VPN config, and two image
 * buttons that pick VPN mode 0 or 1. onCreate builds the gateway list. When the profile has VPN
 * enabled it asks for VPN permission; otherwise it hides the settings. Each resume re-reads the
 * profile to mark the current gateway and mode. A shared preference listener is attached only
 * between onResume and onPause. Mode clicks store the new mode in the profile and broadcast it on
 * the event bus.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.ViewUtils;
import com.fendaTro.OpenMobile.net.vpn.OMVpnModeEvent;
import com.fendaTro.OpenMobile.net.vpn.VpnController;

import app.device.Logger2;
import app.core.events.EventBus;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.policy.VpnConfig;
import app.policy.VpnHost;

import de.telekom.gca.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VpnSettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Indexed by gateway position; stays null when no config or gateway list is found.
     */
    AppCompatRadioButton []gatewayButtons;
    List<VpnHost> gateways;
    private RadioGroup gatewayGroup;
    /**
     * Maps each gateway host name to its button index; a repeated host name keeps the last index.
     */
    private Map<String,Integer> hostIndexMap = new HashMap<String,Integer>();
    private ImageButton vpnOnDemandButton;
    private ImageButton ipassButton;
    private TextView vpnOnDemandLabel;
    private TextView ipassLabel;
    private static String TAG = "OM.VpnSettingsActivity";
    private android.view.View.OnClickListener gatewayClickListener = new VpnHostClickListener(this);
    /**
     * Loaded once in onCreate and compared by reference in isSelectedBackground.
     */
    private Drawable selectedBackground;
    ScrollView scrollView;

    SharedPreferences.OnSharedPreferenceChangeListener prefListener = new VpnEnabledPrefListener(this);

    /**
     * Case-insensitive match on four three-letter country codes; any other code returns -1,
     * meaning no flag, e.g. "usa" gives the US flag and "FRA" gives -1.
     */
    private int countryFlagRes(String country) {
        int flagId = -1;

        if (country.equalsIgnoreCase("USA")) {
            flagId = R.drawable.us; //us flag icon
        } else if (country.equalsIgnoreCase("GBR")) {
            flagId = R.drawable.gb; //united kingdom flag icon
        } else if (country.equalsIgnoreCase("SGP")) {
            flagId = R.drawable.sg; //singapore flag icon
        } else if (country.equalsIgnoreCase("DEU")) {
            flagId = R.drawable.de; //germany flag icon
        }
        return flagId;
    }

    private void clearButtonBackgrounds() {
        if (vpnOnDemandButton.getBackground() != null) {
            // Resource 0 removes the background, dropping the highlight.
            vpnOnDemandButton.setBackgroundResource(0);
        }
        if (ipassButton.getBackground() != null) {
            ipassButton.setBackgroundResource(0);
        }
    }

    private boolean isSelectedBackground(View view) {
        // An identity check, so a drawable with the same content but a different object does not
        // count as selected.
        return view.getBackground() == selectedBackground;
    }

    private void populateGateways() {
        VpnConfig vpnConfig = DirectoryManager.getInstance(getApplicationContext()).getVpnConfig();
        // On either early return hostIndexMap stays empty, so selectCurrentGateway never reaches
        // the null array.
        if (vpnConfig == null) {
            Logger2.e(TAG,"no vpn config");
            return;
        }
        gateways = vpnConfig.getGatewayList();
        if (gateways == null) return;
        int size = gateways.size();
        gatewayButtons = new AppCompatRadioButton[size+1];

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);

        int id = 0;
        for (int i=0 ; i < size; i++) {
            VpnHost gateway = gateways.get(i);
            String displayText = gateway.getDisplayText();
            int flagId = countryFlagRes(gateway.getIsoCountryCodeString());

            gatewayButtons[i] = new AppCompatRadioButton(this);
            // Ids run from 0 in list order, so a button's id equals its index.
            gatewayButtons[i].setId(id++);
            gatewayButtons[i].setText(displayText);
            if (flagId != -1) {
                gatewayButtons[i].setCompoundDrawablesWithIntrinsicBounds(flagId, 0, 0, 0);
            }
            gatewayButtons[i].setCompoundDrawablePadding(10);
            gatewayButtons[i].setOnClickListener(gatewayClickListener);
            gatewayGroup.addView(gatewayButtons[i], params);
            // The config's default is checked here; on resume selectCurrentGateway checks the
            // profile's host, and the radio group keeps a single check.
            if (gateway.isDefault()) {
                gatewayButtons[i].setChecked(true);
            }
            String hostName = gateway.getHostName();
            hostIndexMap.put(hostName,i);
        }
    }

    /**
     * Disables both mode buttons when the config forbids changes, and never re-enables them here.
     * A missing VPN config leaves both buttons as they are.
     */
    final void refreshVpnState() {
        VpnConfig vpnConfig = DirectoryManager.getInstance(getApplicationContext()).getVpnConfig();
        if (vpnConfig != null && !vpnConfig.allowConnectLevelModify()) {
            vpnOnDemandButton.setEnabled(false);
            ipassButton.setEnabled(false);
        }
        // The gateway and mode highlight are read from the profile after the enable check.
        selectCurrentGateway();
        highlightVpnMode();
    }

    final void requestVpnPermission() {
        VpnController controller = VpnController.getInstance();
        if (controller != null) {
            Intent intent = controller.prepare(this);
            // A null intent from prepare means no prompt is needed, unless the profile does not
            // allow the app to launch VPN; then an explicit intent to the system VPN confirmation
            // dialog is used.
            if (intent == null
                    && !ActiveProfileManager.getInstance(App.getContext())
                            .allowAppToLaunchVpn()) {
                intent = new Intent();
                intent.setComponent(new ComponentName(
                        "com.android.vpndialogs",
                        "com.android.vpndialogs.ConfirmDialog"));
            }
            if (intent != null) {
                // Request code 0 is the one onActivityResult checks.
                startActivityForResult(intent, 0);
            } else {
                Logger2.e(TAG, "already received acknowledgment for vpn connection");
            }
        }

    }

    private void selectCurrentGateway() {
        String host = ActiveProfileManager.getInstance(App.getContext())
                .getVpnHostName();
        Integer index = hostIndexMap.get(host);
        // A host missing from the map leaves the current selection unchanged.
        if (index != null && index < gatewayButtons.length) {
            gatewayButtons[index].setChecked(true);
        }
    }

    private void highlightVpnMode() {
        int vpnMode = ActiveProfileManager.getInstance(App.getContext())
                .getVpnMode();
        ImageButton button;
        // Mode 0 highlights vpnOnDemandButton and any other value highlights ipassButton. The
        // early return skips re-applying a highlight the button already has. The already-selected
        // check applies only to modes 0 and 1, so mode 2 always sets ipassButton. The other
        // button's background is not cleared here.
        if (vpnMode == 0) {
            if (isSelectedBackground(vpnOnDemandButton))
                return;
            button = vpnOnDemandButton;
        } else {
            if (vpnMode == 1 && isSelectedBackground(ipassButton))
                return;
            button = ipassButton;
        }
        button.setBackgroundResource(R.drawable.vpn_mode_selector);
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 with RESULT_OK records the permission; a cancel changes nothing.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Logger2.i(TAG, new Object[]{"onActivityResult: received acknowledgment for vpn connection"});
            VpnController.allowAppToLaunchVpn();
        }
    }

    @Override
    public void onClick(View view){
        // Both highlights are cleared first, so only the clicked button ends up marked.
        clearButtonBackgrounds();
        // Any id other than the two mode buttons stores and broadcasts mode 0 with no highlight.
        int vpnMode = 0;
        ActiveProfileManager apMgr = ActiveProfileManager.getInstance(App.getContext());
        switch (view.getId()) {
            case R.id.imgbtn_vpnondemand:
                vpnOnDemandButton.setBackgroundResource(R.drawable.vpn_mode_selector);
                break;
            case R.id.imgbtn_ipass:
                vpnMode = 1;
                ipassButton.setBackgroundResource(R.drawable.vpn_mode_selector);
                break;
            default:
                break;
        }
        // The profile is updated before the event goes out.
        apMgr.setVpnMode(vpnMode);
        EventBus.getInstance().broadcast(new OMVpnModeEvent(vpnMode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.vpn_settings);
        setContentView(R.layout.vpn_settings_layout);
        gatewayGroup =(RadioGroup)findViewById(R.id.radiogrp_gateways);
        vpnOnDemandButton =(ImageButton)findViewById(R.id.imgbtn_vpnondemand);
        ipassButton=(ImageButton)findViewById(R.id.imgbtn_ipass);
        vpnOnDemandLabel = (TextView)findViewById(R.id.txt_vpnondemand);
        String label = String.format(getString(R.string.vpn_on_demand),getString(R.string.entity_name));
        vpnOnDemandLabel.setText(label);
        vpnOnDemandButton.setContentDescription(label);
        ipassLabel = (TextView)findViewById(R.id.txt_ipass_networks);
        label = String.format(getString(R.string.vpn_known_hotspots),getString(R.string.entity_name));
        ipassLabel.setText(label);
        ipassButton.setContentDescription(label);
        label = String.format(getString(R.string.vpn_public_hotspots),getString(R.string.entity_name));
            populateGateways();
            vpnOnDemandButton.setOnClickListener(this);
            ipassButton.setOnClickListener(this);
            // highlightVpnMode compares button backgrounds against this exact object.
            selectedBackground = getResources().getDrawable(R.drawable.vpn_mode_selector);
            scrollView = (ScrollView) findViewById(R.id.scroll_vpn_settings);
        // used for setting vpn state
        if (ActiveProfileManager.getInstance(App.getContext()).isVpnEnabled()){
            // Permission is requested only when VPN is enabled; otherwise the whole scroll view is
            // hidden, and onResume also skips refreshVpnState.
            requestVpnPermission();
        } else {
            ViewUtils.setVisibility(scrollView, View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(prefListener);
        // Gateway and mode state are refreshed only while VPN is enabled, matching the hidden view
        // in onCreate.
        if (ActiveProfileManager.getInstance(App.getContext()).isVpnEnabled()){
            refreshVpnState();
        }
    }
}
