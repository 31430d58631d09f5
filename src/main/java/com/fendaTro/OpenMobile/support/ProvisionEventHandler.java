package com.fendaTro.OpenMobile.support;

import android.content.Context;

import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.policy.ActivationState;
import app.policy.DirectoryManager;
import app.policy.VpnConfig;
import app.provision.ProvisionManager;

import com.bramevel.LSCore;
import com.fendaTro.OpenMobile.Ui.BitmapCache;
import com.fendaTro.OpenMobile.net.vpn.VpnController;
import com.sollevel.events.OMProvisionEvent;

/**
 * This singleton class listens to OMProvisionEvents and handles 
 * state change events as appropriate.
 */
public class ProvisionEventHandler 
{
    // listener for provisioned events
    private class ProvisionListener extends EventSubscriber<OMProvisionEvent>
    {
        @Override
        public void onEvent(OMProvisionEvent event) {
        	ProvisionManager.ProvisionState state = event.getOperationState();
        	ProvisionManager.ProvisionResult result = event.getResult();
            // Only a completed, successful provisioning is acted on; every other event is dropped.
            if (state == ProvisionManager.ProvisionState.PROVISION_COMPLETED && result == ProvisionManager.ProvisionResult.SUCCESS) {
            	
            	// if this is a bootup time we don't have to flush the cache
            	// because if it is the first run then there is nothing to
            	// flush and if it is the typical case then there's nothing
            	// to flush
            	if (!event.isStartUp()) {
            		BitmapCache.getInstance().flush();
            	}
            	
            	// the hotspot finder lists the provisioned company's hotspots, whichever screen is in
            	// front (at startup App has set it)
            	if (!event.isStartUp()) {
            		LSCore.updateCompanyId(DirectoryManager.getInstance(context).getCompanyID());
            	}

                // handle VPN initialization or removal
            	DirectoryManager dirManager = DirectoryManager.getInstance(context);
            	// The VPN config is reloaded first so the check below sees the newly provisioned
            	// values.
            	dirManager.loadVpnConfig();
                VpnConfig vpnConfig = DirectoryManager.getInstance(context).getVpnConfig();
                // Without a VPN config the VPN state is left untouched.
                if (vpnConfig != null) {
                    VpnController vpnManager = VpnController.getInstance();
                    ActivationState activationState = ActivationState.getInstance(context);
                    int currentActivationState = activationState.getAppActivatedState();
                    if (vpnManager != null) {
                        // Initialized only when the feature is enabled and the activation state is
                        // not 3; otherwise uninitialized.
                        if ((vpnConfig.isFeatureEnabled()) && (currentActivationState != 3)) {
                            vpnManager.initialize(context);
                        }
                        else {
                            vpnManager.uninitialize();
                        }
                    }
                }
            }
        }
    }
    
    // private singleton data
    private static ProvisionEventHandler instance = null;
    private Context context = null;
    
    // private constructor for singleton
    private ProvisionEventHandler() {
    }
    
    public static ProvisionEventHandler getInstance() {
	    if (instance == null) {
	        instance = new ProvisionEventHandler();
	    }
        return instance;
    }
    
    // initialize the object
    public void init(Context context) {
        this.context = context;
        // subscribe to provision events
        EventBus.getInstance().subscribe(OMProvisionEvent.class, new ProvisionListener());
    }
}
