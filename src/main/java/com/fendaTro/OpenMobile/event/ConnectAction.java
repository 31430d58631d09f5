/*
 * Event action that starts a user-mode connection by broadcasting OMProceedConnectEvent on the
 * EventBus instead of connecting itself. A network held by EventActionsManager takes priority;
 * otherwise the configured ssid is looked up among the NetworkCollectionManager's networks.
 */
package com.fendaTro.OpenMobile.event;

import app.core.events.EventBus;
import connection.ConnectionManager;
import app.wifi.manager.WifiNetwork;
import app.network.NetworkCollectionManager;
import app.core.model.ConnectionMode;
import com.fendaTro.OpenMobile.App;
import com.sollevel.events.OMProceedConnectEvent;

final class ConnectAction extends EventAction {

    private String ssid = null;

    public ConnectAction(String name, ActionScope scope, ConfigOwner store, boolean isSync, String ssid) {
        super(name, scope, store, isSync);
        this.ssid = ssid;
    }

    @Override
    public boolean execute(ActionCallback callback)
    {
        WifiNetwork network = EventActionsManager.getInstance().getCallback();
        if(null != network) {
            EventBus.getInstance().broadcast(new OMProceedConnectEvent(network, ConnectionMode.USER_CONN));
        } else if(null != ssid) {
            ConnectionManager cm = ConnectionManager.getInstance(App.getContext());
            boolean isConnecting = cm.isWifiConnecting();

            // Nothing is broadcast while Wi-Fi is already connected or connecting.
            if(!cm.isWifiConnected() && !isConnecting) {

                NetworkCollectionManager manager = NetworkCollectionManager.getInstance(App.getContext());

                for(WifiNetwork net : manager.getNetworkCollection().getAllNetworks())
                {
                    // Each collection SSID goes through stripSsidQuotes before the exact
                    // comparison with the configured ssid, and the loop stops after the first
                    // match.
                    String networkId = WifiNetwork.stripSsidQuotes(net.ssid);
                    if(networkId.equals(ssid))
                    {
                        EventBus.getInstance().broadcast(new OMProceedConnectEvent(net, ConnectionMode.USER_CONN));
                        break;
                    }
                }

            } // isWifiConnected
        }
        // Returns true on every path, including when nothing matched.
        return true;
    }

}

// EO:ConnectAction
