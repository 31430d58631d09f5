/*
 * Decides whether network data collection should run and publishes changes in collection state.
 * Processed network events from the EventBus are wrapped and posted to this EventLoop, whose
 * onEvent passes them to handleAvailableNetworks. Each update is compared with the current
 * snapshot, battery readings set the collect flag, and broadcastState moves between idle (null),
 * START, MERGE, RESTART and STOP. On a state change, mergeNetworks folds the update into
 * currentNetworks or replaces it, and an OMDemeterPerceptronEvent carries the resulting list,
 * period value, session ids and no-connect reason.
 */
package com.sollevel.demeter;

import android.content.Context;

import app.core.util.BatteryMonitor;
import app.core.util.BatteryStatus;
import app.device.EventLoop;
import app.device.Logger2;
import app.core.util.MotionDetector;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.network.NetworkCollection;
import app.wifi.manager.WifiNetwork;
import connection.ConnectionManager;

import com.sollevel.events.OMDemeterPerceptronEvent;
import com.sollevel.events.OMNetworksProcessedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class PerceptronController extends EventLoop {

    // neural Constants
    private static final String TAG = "SMC.DemeterPerceptronController";
    /**
     * Equals 300 seconds, the lower end of the range produced by toIntervalSeconds.
     */
    private static final double VERY_SHORT_TIME = 5 * 60.0;
    /**
     * Battery percentage bands used by buildResponse: below LOW there is no collection, and higher
     * bands get the LONG, MEDIUM and then SHORT periods.
     */
    private static final int BATTERY_LEVEL_LOW = 30;
    private static final int BATTERY_LEVEL_MED = 50;
    private static final int BATTERY_LEVEL_HIGH = 70;

    private static final double FREQ_SHORT = 600;
    private static final double FREQ_MEDIUM = 900;
    private static final double FREQ_LONG = 1200;
    /**
     * Equals 86,400 seconds, the upper end of the toIntervalSeconds range.
     */
    private static final double VERY_LONG_TIME = 24 * 60 * 60.0;
    /**
     * Overlap thresholds for treating an update as the same network set: 0.9 for the share of the
     * update already known, 0.7 for the share of the current set still seen.
     */
    private static final double SIMILARITY_THRESHOLD_US = 0.9;
    private static final double SIMILARITY_THRESHOLD_BKGRND = 0.7;

    private Context context;
    /**
     * Starts as an empty snapshot, and every later value is also a fresh snapshot, so it is not
     * null.
     */
    private NetworkSnapshot currentNetworks = new NetworkSnapshot(new ArrayList<WifiNetwork>());
    /**
     * Holds the no-connect reason of the previous update, which onNetworkUpdate compares with the
     * next one.
     */
    private int lastFrequency;
    /**
     * Null until the first broadcast, which broadcastState treats as idle.
     */
    private DemeterEventType state;

    private class InputParams {
        float batteryPercent = 0f;;
        /**
         * Left at 0.0 by the shown code, so toIntervalSeconds yields its 300-second minimum.
         */
        double stationaryTime = 0.0;
        boolean charging = false;
        boolean stationary = false;

        @Override
        public String toString() {
            return "battery: " + batteryPercent + " charging: " + charging +
                   " stationary: " + (stationary ? "true" : "false");
        }
    }

    private class PerceptronResult {
        boolean collect = false;
        public double frequency = 5;

        @Override
        public String toString() {
            return "collect: " + collect + " freq: " + frequency;
        }
    }

    /**
     * A null context skips the subscription, so the controller then receives no network events.
     */
    PerceptronController(Context context) {
        super("DemeterPerceptronController");
        super.start();
        if (context != null) {
            this.context = context;
            subscribeNetworkEvents();
        }
        super.setEventLoggingEnabled(false);
    }

    private double normalize(double x) {
        // Scales by FREQ_LONG: a battery level of 60 becomes 60 / 1200 = 0.05.
        return (x - 0) / subtract(FREQ_LONG, 0);
    }

    private double subtract(double first, double second) {
        return first - second;
    }

    private double calculateFrequency(InputParams inputParams) {
        if (inputParams == null) {
            Logger2.e(TAG, "inputParams cannot be null");
            return 0.0;
        }

        // sum of the normalized battery level and the stationary interval
        double averageWeight = 1.0;
        double battery = normalize(inputParams.batteryPercent);
        // Adds the normalized battery level to the stationary interval: with stationaryTime 0.0
        // and 60% battery, this gives 300 + 0.05 = 300.05.
        double sum = toIntervalSeconds(inputParams.stationaryTime) + battery;
        boolean stationary = inputParams.stationary;
        double frequency = sum * averageWeight;
        Logger2.v(TAG, "calculateFrequency, SUM:", frequency, "inputParams:", inputParams.toString());
        return frequency;
    }

    private double toIntervalSeconds(double interval) {
        // Maps a fraction linearly onto 300 to 86,400 seconds: 0.5 gives 0.5 * 86,100 + 300 =
        // 43,350.
        return interval * subtract(VERY_LONG_TIME, VERY_SHORT_TIME) + VERY_SHORT_TIME;
    }

    private PerceptronResult buildResponse(boolean charging, float batteryPercent) {
        PerceptronResult outputResponse = new PerceptronResult();
        double res;

        // Charging or at least 70% picks 600, 50 up to below 70 picks 900, and 30 up to below 50
        // picks 1,200. Anything lower turns collection off with 0. For example, 45% while not
        // charging gives collect true and 1,200.
        if (charging || batteryPercent >= BATTERY_LEVEL_HIGH) {
            outputResponse.collect = true;
            res = FREQ_SHORT;
        } else if (batteryPercent >= BATTERY_LEVEL_MED
            && batteryPercent < BATTERY_LEVEL_HIGH) {
            outputResponse.collect = true;
            res = FREQ_MEDIUM;
        } else if (batteryPercent >= BATTERY_LEVEL_LOW
            && batteryPercent < BATTERY_LEVEL_MED) {
            outputResponse.collect = true;
            res = FREQ_LONG;
        } else {
            outputResponse.collect = false;
            res = 0;
        }
        outputResponse.frequency = res;
        Logger2.d(TAG, String.format("outputResponse  %s for batteryPercent = %.01f, charging = %b",
            outputResponse.toString(), batteryPercent, charging));
        return outputResponse;
    }

    /**
     * MERGE and STOP fold the incoming list into the existing map, while START and RESTART replace
     * the snapshot. A positive reason is stamped on each incoming network first. In the merge path
     * the map is the live map of currentNetworks, so a matching SSID gains the new access points
     * on its stored entry and an unknown SSID is inserted as given.
     */
    private List<WifiNetwork> mergeNetworks(DemeterEventType state, List<WifiNetwork> availableNetworks, int reason) {
        // Add the new list to the existing current list if this is a mergeable perceptron update.
        // If not mergeable, just replace the current list.
        HashMap<String, WifiNetwork> map = currentNetworks.getNetworkMap();
        if (state == DemeterEventType.MERGE || state == DemeterEventType.STOP) {
            for (WifiNetwork network: availableNetworks) {
                if (reason > 0) network.setNoConnectReason(reason);
                if (map.containsKey(network.getSSID())) {
                    WifiNetwork oldNetwork = map.get(network.getSSID());
                    if (oldNetwork != null) {
                        oldNetwork.addAccessPoints(network.getAccessPointList());
                    }
                } else {
                    map.put(network.getSSID(), network);
                }
            }
        } else {
            if (reason > 0) {
                for (WifiNetwork network: availableNetworks) {
                    network.setNoConnectReason(reason);
                    map.put(network.getSSID(), network);
                } //for
            }
            // The networks were already stamped above, so the new snapshot is cloned from the
            // stamped objects.
            currentNetworks = new NetworkSnapshot(availableNetworks);
            map = currentNetworks.getNetworkMap();
        }

        // Returns clones so the broadcast list is separate from the objects kept in
        // currentNetworks.
        List<WifiNetwork> list = new ArrayList<WifiNetwork>();
        for (WifiNetwork network: map.values()) {
            list.add(network.clone());
        } //for

        return list;
    }

    private void onNetworkUpdate(NetworkSnapshot updated, int noConnectReason) {
        // An update with an empty map is ignored, which leaves lastFrequency and state as they
        // were.
        if (updated != null && updated.getNetworkMap() != null && updated.getNetworkMap().isEmpty()) return;

        final InputParams inputParams = new InputParams();
        final String sessionId = ConnectionManager.getInstance(context).getCurrentSessionId();
        final String baseSessionId = ConnectionManager.getInstance(context).getBaseSessionId();
        // current is the share of the update's access points already in the current snapshot, and
        // latest is the share of the current snapshot's access points seen again in the update.
        // With an empty current snapshot, latest is 0.0.
        final double current = (currentNetworks != null) ? currentNetworks.overlap(updated) : 1.0;
        final double latest = (updated != null) ? updated.overlap(currentNetworks) : 1.0;
        final BatteryStatus batteryStatus = BatteryMonitor.getCurrentBatteryStatus();

        inputParams.batteryPercent = batteryStatus.getBatteryPercent();
        inputParams.charging = batteryStatus.isCharging();
        inputParams.stationary = !MotionDetector.isMoving();

        // same no-connect reason as last time and similar networks
        boolean sameFrequency = (lastFrequency == noConnectReason)
            && ((current > SIMILARITY_THRESHOLD_US) || (latest > SIMILARITY_THRESHOLD_BKGRND));

        // Only the collect flag follows the battery bands; the frequency comes from
        // calculateFrequency and is sent on as obsPeriodHours.
        PerceptronResult perceptronResult = decideResponse(inputParams);
        if (perceptronResult != null) {
            // determine state and broadcast
            broadcastState(sameFrequency, perceptronResult.collect, perceptronResult.frequency, new ArrayList<>(updated.getNetworkMap().values()),
                sessionId, baseSessionId, noConnectReason);
        }

        // Recorded after broadcasting, so the comparison above always sees the previous update's
        // reason.
        lastFrequency = noConnectReason;
    }

    private void handleAvailableNetworks(AvailableNetworksEvent event) {
        synchronized(this) {
            if (event.networks != null) {
                // Networks are copied into a fresh snapshot before processing, and a null
                // collection is ignored.
                ArrayList<WifiNetwork> list = event.networks.getAllNetworks();
                onNetworkUpdate(new NetworkSnapshot(list), event.noConnectReason);
            }
        }
    }

    private void broadcastState(boolean collectWithUs, boolean collect, double obsPeriodHours,
                                List<WifiNetwork> availableNetworks, String sessionId, String baseSessionId,
                                int noConnectReason) {
        // An event is sent only when the state changes: collect off while idle or already in STOP
        // sends nothing.
        DemeterEventType newState = null;

        if (!collect) {
            // Collect is false for the current perceptron update.

            // Enter the STOP state when collection is turned off.
            if (state != null) {
                if (state != DemeterEventType.STOP) {
                    // We were collecting - turn collection off.
                    newState = DemeterEventType.STOP;
                }
            } // else we are still idling - don't change anything.
        } else {
            // Collect is true for the current perceptron update.

            if (state != null && state != DemeterEventType.STOP) {
                // We were already collecting on a previous iteration.

                if (collectWithUs) {
                    // This is a mergeable perceptron update.
                    // We were already collecting - just merge the new update with
                    // our current update.
                    newState = DemeterEventType.MERGE;
                } else {
                    // Our new collection network list is not the same as
                    // our current network list. Set state to wipe out all current network data
                    // and replace list with the new.
                    newState = DemeterEventType.RESTART;
                }
            } else {
                // Was not collecting on a previous iteration, so this is START.
                newState = DemeterEventType.START;
            }
        }

        // Merge or replace the collected network data for the new state.
        if (newState != null && currentNetworks != null) {
             // The returned clones, not the caller's list, are what the event carries.
             availableNetworks = mergeNetworks(newState, availableNetworks, noConnectReason);
        }

        if (newState != null) {
            OMDemeterPerceptronEvent perceptronBroadcastEvent =
                 new OMDemeterPerceptronEvent(newState, availableNetworks, obsPeriodHours,
                    sessionId, baseSessionId, noConnectReason);

            EventBus.getInstance().broadcast(perceptronBroadcastEvent);
            // Assigned only after the broadcast, so a null newState keeps the previous state.
            state = newState;
        }
    } //broadcastState

    /**
     * Returns null only for null input; the frequency set by buildResponse is overwritten here.
     */
    private PerceptronResult decideResponse(InputParams inputParams) {
        if (inputParams != null) {
            PerceptronResult outputResponse = buildResponse(inputParams.charging, inputParams.batteryPercent);
            outputResponse.frequency = calculateFrequency(inputParams);
            return outputResponse;
        }
        Logger2.e(TAG, "inputParams  cannot be null");
        return null;
    }

    //
    // Event handlers
    //
    private void subscribeNetworkEvents() {
        EventBus.getInstance().subscribe(OMNetworksProcessedEvent.class, new NetworkEventSubscriber());
    }

    /**
     * Forwards each non-null event to postEvent as an AvailableNetworksEvent, so the network work
     * runs in this class's onEvent override rather than here.
     */
    private class NetworkEventSubscriber extends EventSubscriber<OMNetworksProcessedEvent> {
        @Override
        public void onEvent(OMNetworksProcessedEvent event) {
            if (event != null) {
                NetworkCollection networks = event.getNetworkList();
                postEvent(new AvailableNetworksEvent(networks, event.getNoConnectReason()));
            }
        }
    }

    //
    // Events
    //
    private class AvailableNetworksEvent extends Event {
        private NetworkCollection networks;
        private int noConnectReason;

        AvailableNetworksEvent(NetworkCollection networks, int noConnectReason) {
            super("AvailableNetworksEvent");
            this.networks = networks;
            this.noConnectReason = noConnectReason;
        }
    }

    //
    // Overrides
    //
    @Override
    protected void onEvent(Event event) {
        // Only AvailableNetworksEvent is handled; other event types reaching the loop are ignored.
        if (event == null) return;

        if (event instanceof AvailableNetworksEvent) {
            handleAvailableNetworks((AvailableNetworksEvent)event);
        }
    } //onEvent
}
