/*
 * Relays device registration status changes from the event bus to registered listeners. A single
 * instance, created by the first getInstance call, subscribes to ACADeviceRegistrationChangedEvent
 * in its constructor. Each event becomes one DeviceStatusNotifier per listener, posted to that
 * listener's Handler or to the main-looper Handler. getDeviceStatus instead reads the current
 * value from ActivationState on demand.
 */
package app.wifi.core;

import android.content.Context;
import android.os.Handler;

import app.device.Logger2;
import app.policy.ActivationState;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;

import com.sollevel.events.wifi.ACADeviceRegistrationChangedEvent;

import java.util.LinkedHashMap;

public class DeviceStatusManager implements DeviceCheckManager {

    /**
     * callback for when device status changes
     */
    public interface DeviceStatusListener {
        void onDeviceStatusUpdate(int deviceStatus);
    }

    /**
     * Created by the first getInstance call; the context passed then is kept, and later context
     * arguments are ignored.
     */
    private static DeviceStatusManager instance;

    private Handler mainHandler = null;
    private Context context = null;
    /**
     * Maps each listener to the Handler it should be notified on, with null meaning the main
     * thread; insertion order fixes the order in which notifications are posted, and registering a
     * listener again replaces its Handler but keeps its position.
     */
    private final LinkedHashMap<DeviceStatusListener, Handler> listeners =
            new LinkedHashMap<DeviceStatusListener, Handler>();

    private RegistrationStatusSubscriber eventSubscriber;

    public static synchronized DeviceStatusManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceStatusManager(context);
        }
        return instance;
    }

    private DeviceStatusManager(Context context) {
        eventSubscriber = new RegistrationStatusSubscriber();
        this.context = context;
        mainHandler = new Handler(this.context.getMainLooper());
        EventBus.getInstance().subscribe(ACADeviceRegistrationChangedEvent.class, eventSubscriber);
    }

    @Override
    public int getDeviceStatus() {
        return ActivationState.getInstance(context).getDeviceStatus();
    }

    @Override
    public synchronized void registerDeviceStatusListener(DeviceStatusListener listener) {
        registerDeviceStatusListener(listener,null);
    }

    public synchronized void registerDeviceStatusListener(DeviceStatusListener listener, Handler handler) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.put(listener,handler);
            }
        }
    }

    @Override
    public void removeDeviceStatusListener(DeviceStatusListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }


    class RegistrationStatusSubscriber extends EventSubscriber<ACADeviceRegistrationChangedEvent> {

        private RegistrationStatusSubscriber() {
        }

        @Override
        public void onEvent(ACADeviceRegistrationChangedEvent event) {
            synchronized (listeners) {
                // A null event is ignored, and no listener is notified.
                if (event != null) {
                    int deviceStatus = event.getDeviceStatus();

                    Logger2.i("SMCDeviceStatusCheckManager", new Object[] { "Device Registration status : ", 
                            Integer.valueOf(deviceStatus) });
                    //notify registered listeners
                    for (DeviceStatusListener listener : listeners.keySet()) {
                        Handler h = listeners.get(listener);
                        if (h == null) {
                            h = mainHandler;
                        }
                        // Posting while holding the listeners lock only queues the notifier; the
                        // callback itself runs later on the handler's thread, outside this lock.
                        h.post(new DeviceStatusNotifier(this,listener,deviceStatus));
                    }

                }
            }
        }
    }

}
