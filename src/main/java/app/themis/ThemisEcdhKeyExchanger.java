/*
 * Gets a shared key from a server by elliptic-curve Diffie-Hellman on P-521, reaching the server
 * either over HTTP or through DnsKeyExchanger, and stores the digest of the secret with its id in
 * ActivationState. Attempts start from EventBus connectivity and provisioning events or from
 * initiateKeyExchange and renewThemisKey, and each of these triggers first checks that no key is
 * stored. Every attempt runs on a new thread under the shared lock, so keyPair and the timing
 * fields belong to one attempt at a time. Before an attempt, a stored Ttml value is passed to
 * TaskCallback.isIntervalElapsed, and the DNS path also honours a BackOffManager. After a server
 * reply, that value is rewritten from the server's TTL, counted from the attempt's recorded start.
 */
package app.themis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import app.device.Logger2;
import app.device.StringUtils;
import app.device.NamedThread;
import app.device.AppConstants;

import backoff.BackOffManager;
import connection.ConnectionManager;
import app.dns.DnsKeyExchanger;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.http.HttpCallback;
import app.http.HttpRequestSender;
import net.ralmero.HttpResponse2;
import app.policy.ActivationState;
import app.policy.DirectoryManager;
import app.provision.ProvisionManager.ProvisionResult;
import app.provision.ProvisionManager.ProvisionState;

import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMProvisionEvent;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

public class ThemisEcdhKeyExchanger {
    private static final String TAG = "TAG";
    /**
     * Lazily created by getInstance; only the first caller's Context is kept.
     */
    private static ThemisEcdhKeyExchanger instance = null;
    /**
     * Static and set by the constructor; the listeners, the HTTP handler and every ActivationState
     * lookup read it.
     */
    static Context appContext = null;
    /**
     * Consulted and updated only by the DNS path; the HTTP path ignores back-off.
     */
    private BackOffManager backOff;
    private final ConnectivityEventListener connectivityListener;
    private ThemisCrypto crypto;
    /**
     * Held by ExchangeRunnable for the whole of startExchange, so concurrent attempts on separate
     * threads run one after another.
     */
    ReentrantLock lock = new ReentrantLock();
    /**
     * Replaced at the start of each attempt; deriveSharedSecret uses its private half, so a reply
     * must be processed by the same attempt that generated it.
     */
    private AsymmetricCipherKeyPair keyPair = null;
    private ProvisionEventListener provisionListener;
    /**
     * Set when an attempt begins and used as that attempt's last call time, its back-off time and
     * the base of the elapsed-time log.
     */
    private long exchangeStartTime;
    private long exchangeEndTime;

    public enum ExchangeTransport {
        HTTP, DNS;

        private ExchangeTransport() {
        }
    }

    @SuppressWarnings("rawtypes")
	private class ConnectivityEventListener extends EventSubscriber<OMConnectivityEvent> {
        @Override
        @SuppressWarnings("unchecked")
		public void onEvent(OMConnectivityEvent data) {
            if (data != null) {
                onConnectivityEvent(data);
            }
        }
    }

    /**
     * A new instance is built per HTTP request, wrapping one HttpRequestSender that uses this
     * object as its callback.
     */
    private class HttpExchangeHandler implements HttpCallback {
        HttpRequestSender httpClient;

        public HttpExchangeHandler(String logTag) {
            httpClient = null;
            httpClient = new HttpRequestSender(this, logTag);
        }

        public HttpRequestSender getHttpClient() {
            return httpClient;
        }

        /**
         * Does nothing; the reply is instead read from httpClient by processResponse after the
         * send call returns.
         */
        @Override
        public void httpInterfaceCallback(HttpResponse2 arg0) {
        }
        
        /**
         * Only status 200 reaches processServerResponse; any other code is logged and the attempt
         * ends with no key and no TTL change.
         */
        public void processResponse() {
        	int code = httpClient.getStatusCode();
            if(code == 200){
                String responseData = httpClient.getResponseData();
                processServerResponse(responseData);
            } else {
                Logger2.e("OM.ThemisEcdhKeyExchanger", "Received HTTP status code: ", String.valueOf(code));
            }
        }
        
        public void sendHttpRequest(String url, int method, String body, boolean compressBody) {
            // Passes 60 as the final argument to HttpRequestSender.
            httpClient.sendHttpRequest(url, method, body, compressBody, 60);
        }
    }

    @SuppressWarnings("rawtypes") 
    private class ProvisionEventListener extends EventSubscriber<OMProvisionEvent> {
        @Override
        @SuppressWarnings("unchecked")
        public void onEvent(final OMProvisionEvent data) {
            // Checked on the main thread after the work queued there: an activation's ActivateTask,
            // queued before its completion event is sent, has set state 2 by then.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ProvisionState operation= data.getOperationState();
                    ProvisionResult res = data.getResult();
                    boolean startUp = data.isStartUp();

                    // Starts an HTTP exchange only for a successful provisioning completion that
                    // is not part of start-up, while activation state is 2 and no key is stored.
                    if (operation == ProvisionState.PROVISION_COMPLETED &&
                        res == ProvisionResult.SUCCESS && !startUp &&
                        ActivationState.getInstance(appContext).getAppActivatedState() == 2 && !hasThemisKey()) {
                        Logger2.i("OM.ThemisEcdhKeyExchanger", new Object[]{"Provision Completed, Perform Key exchanges through http"});
                        generateThemisKey(ExchangeTransport.HTTP);
                    }
                }
            });
        }
    }

    /**
     * Runs one exchange attempt over the given transport on the exchange thread.
     */
    private static class ExchangeRunnable implements Runnable {
        private final ThemisEcdhKeyExchanger exchanger;
        private final ExchangeTransport transport;

        ExchangeRunnable(ThemisEcdhKeyExchanger exchanger, ExchangeTransport transport) {
            this.exchanger = exchanger;
            this.transport = transport;
        }

        @Override
        public void run() {
            // Blocks until any earlier attempt finishes; the unlock in finally keeps a thrown
            // exception from leaving later attempts waiting forever.
            exchanger.lock.lock();
            try {
                exchanger.startExchange(transport);
            } finally {
                exchanger.lock.unlock();
            }
        }
    }

    /**
     * Subscribes both listeners here, so events reach this object from the first getInstance call
     * on.
     */
    private ThemisEcdhKeyExchanger(Context context) {
        appContext = context;
        crypto = ThemisCrypto.getInstance();
        connectivityListener = new ConnectivityEventListener();
        backOff = new BackOffManager();
        provisionListener = new ProvisionEventListener();
        subscribeToEvents();
    }

    /**
     * Returns null on any parse error; absent keys leave their fields null, or 0 for ttlSeconds.
     */
    private ThemisKeyResponse parseResponse(String jsonStr) {
        ThemisKeyResponse response = null;
        try {
            response = new ThemisKeyResponse();
            JSONObject jsonResponse = new JSONObject(jsonStr);

            if (jsonResponse.has("kx")) {
                response.serverX = jsonResponse.getString("kx");
            }
            if (jsonResponse.has("ky")) {
                response.serverY = jsonResponse.getString("ky");
            }
            if (jsonResponse.has("id")) {
                response.keyId = jsonResponse.getString("id");
            }
            if (jsonResponse.has("cid")) {
                response.callerId = jsonResponse.getString("cid");
            }
            if (jsonResponse.has("ttml")) {
                // Scales ttml by 60, so a ttml of 5 becomes 300, which processServerResponse
                // multiplies by 1000 again.
                response.ttlSeconds = jsonResponse.getInt("ttml") * 60;
            }
        } catch (JSONException je) {
            Logger2.e("OM.ThemisEcdhKeyExchanger", je.getMessage());
            response = null;
        } catch(Exception ex) {
        	Logger2.e("OM.ThemisEcdhKeyExchanger", ex.getMessage());
        	response = null;
        }
        return response;
    }

    /**
     * A null transport matches neither branch and nothing happens.
     */
    private void startExchange(ExchangeTransport transport) {
        if (transport == ExchangeTransport.DNS) {
            performDnsExchange();
        } else if (transport == ExchangeTransport.HTTP) {
            performHttpExchange();
        }
    }

    /**
     * Sleeps 3000 ms while the caller still holds the lock; an interrupt skips the store and
     * propagates to the caller's catch.
     */
    private void storeKeyAfterDelay(ThemisKeyPair key) throws InterruptedException {
        Thread.sleep(3000);
        ActivationState.getInstance(appContext).setThemisKey(key);
    }

    private void onConnectivityEvent(OMConnectivityEvent event) {
        // Connectivity changes are ignored unless the activation state is 2.
        if (ActivationState.getInstance(appContext).getAppActivatedState() == 2) {
            ExchangeTransport transport = null;
            // ONLINE selects HTTP and CONNECTED selects DNS, each only when no key is stored;
            // every other state returns, so transport is non-null when the switch falls through to
            // generateThemisKey.
            switch (event.getConnectionState()) {
                case ONLINE:
                    Logger2.v("OM.ThemisEcdhKeyExchanger", "Received online event...");
                    if (!hasThemisKey()) {
                        transport = ExchangeTransport.HTTP;
                        break;
                    } else {
                        return;
                    }
                case CONNECTED:
                    Logger2.v("OM.ThemisEcdhKeyExchanger", "Received associated/connected event...");
                    if (!hasThemisKey()) {
                        transport = ExchangeTransport.DNS;
                        break;
                    } else {
                        return;
                    }
                default:
                    return;
            }
            generateThemisKey(transport);
        }
    }

    private void sendHttpExchangeRequest(ECPublicKeyParameters publicKey) {
        Logger2.i("OM.ThemisEcdhKeyExchanger", new Object[]{"sendHttpExchangeKeysRequest"});

        // BigInteger.toByteArray gives a minimal two's-complement form, so a coordinate with
        // leading zero bytes comes out shorter and its length varies between keys.
        byte[] clientX = publicKey.getQ().getX().toBigInteger().toByteArray();
        byte[] clientY = publicKey.getQ().getY().toBigInteger().toByteArray();

        Logger2.d("OM.ThemisEcdhKeyExchanger", new Object[]{"clientX len:", String.valueOf(clientX.length), " clientY len:", String.valueOf(clientY.length)});

        // Both coordinates go through padTo66Bytes, the fixed width the server exchange uses for
        // P-521 coordinates.
        clientX = ThemisCrypto.padTo66Bytes(clientX);
        clientY = ThemisCrypto.padTo66Bytes(clientY);

        // NO_WRAP keeps each Base64 value on one line inside the JSON string.
        String clientXBase64Str = Base64.encodeToString(clientX, Base64.NO_WRAP);
        String clientYBase64Str = Base64.encodeToString(clientY, Base64.NO_WRAP);

        String keyIDBase64Str = Base64.encodeToString(new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0}, Base64.NO_WRAP);
        String callerIDBase64Str = Base64.encodeToString(new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0}, Base64.NO_WRAP);

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("kx", clientXBase64Str);
            jObject.put("ky", clientYBase64Str);
            jObject.put("id", keyIDBase64Str);
            jObject.put("cid", callerIDBase64Str);

            // The endpoint comes from DirectoryManager on every request rather than being cached.
            String HTTP_KEY_EXCHANGE_URL = DirectoryManager.getInstance(appContext).getKronosEcdhKeyExchangeUrl();
            String HTTP_KEY_EXCHANGE_REQUEST = jObject.toString();
            HttpExchangeHandler httpExchangeHandler = new HttpExchangeHandler(AppConstants.clientId);
            httpExchangeHandler.getHttpClient().setContentType("application/json");
            httpExchangeHandler.sendHttpRequest(HTTP_KEY_EXCHANGE_URL, 1, HTTP_KEY_EXCHANGE_REQUEST, true);
            // Runs in the same thread right after the send, so the whole HTTP exchange, including
            // the key store and its 3000 ms delay, happens under the lock.
            httpExchangeHandler.processResponse();
            
        } catch (JSONException e) {
            Logger2.e("OM.ThemisEcdhKeyExchanger", e);
        }
    }

    /**
     * Takes Y before X and swaps them for getServerPublicKey; each caller passes serverY first,
     * with both coordinates as strings.
     */
    private byte[] deriveSharedSecret(String serverY, String serverX) {
        ECPublicKeyParameters serverPublicKey = crypto.getServerPublicKey(serverX, serverY);
        byte[] sharedKey = crypto.doECDH(this.keyPair.getPrivate(), serverPublicKey);
        if (sharedKey != null) {
            Logger2.d("OM.ThemisEcdhKeyExchanger", new Object[]{"Result size:", String.valueOf(sharedKey.length)});

            // Pads only a secret shorter than 66 bytes, so the digest input has a fixed width;
            // longer results are hashed as they are.
            if (sharedKey.length < 66) {
                sharedKey = ThemisCrypto.padTo66Bytes(sharedKey);
            }

            return crypto.getSha256Digest(sharedKey);
        }
        // A null from doECDH becomes null here, which callers log as a failed derivation.
        return null;
    }

    private void subscribeToEvents() {
        EventBus.getInstance().subscribe(OMConnectivityEvent.class, connectivityListener);
        EventBus.getInstance().subscribe(OMProvisionEvent.class, provisionListener);
    }

    private void processServerResponse(String jsonStr) {
        try {
            // A null or empty body ends the attempt without touching the stored key or TTL.
            if (jsonStr == null || jsonStr.length() <= 0) {
                Logger2.i("OM.ThemisEcdhKeyExchanger", new Object[]{"processServerResponse:Server response is null or empty"});
                return;
            }
            ThemisKeyResponse response = parseResponse(jsonStr);
            // A reply without a keyId is dropped entirely, including its TTL.
            if (response != null && !StringUtils.isNullOrEmpty(response.keyId)) {
                // The server coordinates arrive as Base64 and are converted to hex before
                // deriveSharedSecret.
                String serverXStr = ThemisCrypto.toHex(Base64.decode(response.serverX, Base64.NO_WRAP));
                String serverYStr = ThemisCrypto.toHex(Base64.decode(response.serverY, Base64.NO_WRAP));
                Logger2.d("OM.ThemisEcdhKeyExchanger", new Object[]{"serverX Len: ", String.valueOf(serverXStr.length()), " serverY Len: ", String.valueOf(serverYStr.length())});
                byte[] derivedKey = deriveSharedSecret(serverYStr, serverXStr);
                if (derivedKey != null) {
                    Logger2.i("OM.ThemisEcdhKeyExchanger", new Object[]{"Successfully derived themis key"});
                    // Both the stored key and the key id are saved as hex strings.
                    storeKeyAfterDelay(new ThemisKeyPair(ThemisCrypto.toHex(derivedKey), ThemisCrypto.toHex(Base64.decode(response.keyId, Base64.NO_WRAP))));
                } else {
                    Logger2.i("OM.ThemisEcdhKeyExchanger", new Object[]{"Could not derive themis key,something went wrong.."});
                }
                // Reached on both derivation success and failure, so the TTL below is applied
                // either way.
                this.exchangeEndTime = System.currentTimeMillis();
                Logger2.d("OM.ThemisEcdhKeyExchanger", new Object[]{"Key exchange attempt ended after ", String.valueOf(this.exchangeEndTime - this.exchangeStartTime), "ms"});
                ActivationState activationState = ActivationState.getInstance(appContext);
                // A TTL of 0 stores 0; otherwise, with a last call at 1,000,000 ms and ttlSeconds
                // 300, the stored value is 1,000,000 + 300,000 = 1,300,000.
                if (response.ttlSeconds == 0) {
                    activationState.setThemisTtml("ThemisRestKeyExchangeTtml", response.ttlSeconds * 1000);
                    return;
                } else {
                    activationState.setThemisTtml("ThemisRestKeyExchangeTtml", activationState.getThemisLastCallTime("ThemisRestKeyExchangeLastCallTime") + (response.ttlSeconds * 1000));
                    return;
                }
            }
        	
        }
        catch (Exception ex ) {
        	// Any exception here, including an interrupted key store, is logged at debug level and
        	// ends processing without updating the TTL.
        	Logger2.d("OM.ThemisEcdhKeyExchanger", new Object[]{ex.getMessage()});
        }
    }

    private boolean hasThemisKey() {
        return ActivationState.getInstance(appContext).getThemisKey() != null;
    }

    /**
     * Skips the attempt when the stored DNS value has not elapsed or back-off is active; otherwise
     * records the attempt time, exchanges keys, and escalates to back-off after repeated failures.
     */
    private void performDnsExchange() {        
    	boolean failureEscalation = false;
    	try {
            ActivationState activationState = ActivationState.getInstance(appContext);            
            this.exchangeStartTime = System.currentTimeMillis();     
            
            long lastCallTime = activationState.getThemisTtml("ThemisDnsKeyExchangeTtml");
            boolean isIntervalElapsed = TaskCallback.isIntervalElapsed(this.exchangeStartTime, 0, lastCallTime);
            if (!isIntervalElapsed || backOff.isBackOffActive()) {
                Logger2.i("OM.ThemisEcdhKeyExchanger", new Object[]{"Key exchange not performed.... as do not call seconds not over.."});
                return;
            }

            Logger2.i("OM.ThemisEcdhKeyExchanger", new Object[]{"performing ECDH Exchange over DNS"});

            // Both timestamps are recorded before the exchange, so an attempt that fails still
            // counts as a call for TTL and back-off.
            activationState.setThemisLastCallTime("ThemisDnsKeyExchangeLastCallTime", this.exchangeStartTime);
            backOff.setLastCallTime(this.exchangeStartTime);
            Logger2.d(TAG, new Object[]{String.format("=========ECDHExchangeOverDNS:Start  operation at %d ms=========", this.exchangeStartTime)});
            // Each attempt uses a fresh key pair, overwriting the one from any earlier attempt.
            this.keyPair = crypto.generateKeyPair("P-521");
            
            DnsKeyExchanger exchanger = new DnsKeyExchanger();
            exchanger.performKeyExchange(appContext, (ECPublicKeyParameters) this.keyPair.getPublic());

            if (exchanger.isSuccessful()) {
                String serverX = exchanger.getPublicKeyX();
                String serverY = exchanger.getPublicKeyY();

                Logger2.d("OM.ThemisEcdhKeyExchanger", new Object[]{"serverX Len: ", String.valueOf(serverX.length()), " serverY Len: ", String.valueOf(serverY.length())});

                byte[] derivedKey = deriveSharedSecret(serverY, serverX);
                if (derivedKey != null) {
                    Logger2.i("OM.ThemisEcdhKeyExchanger", new Object[]{"Successfully derived themis key"});
                    String derivedKeyString = ThemisCrypto.toHex(derivedKey);
                    String uuid = exchanger.getCallerId();
                    storeKeyAfterDelay(new ThemisKeyPair(derivedKeyString, uuid));
                    // Back-off is reset only when a key was derived and stored; a stored key that
                    // then fails skips this line through the catch.
                    backOff.resetBackOff();
                } else {
                    // Asks BackOffManager whether the failure threshold of 5 has been reached;
                    // escalation happens only when this returns true.
                    failureEscalation = backOff.isThresholdReached(5);
                    Logger2.i("OM.ThemisEcdhKeyExchanger", new Object[]{"Could not derive themis key,something went wrong.."});
                }
                
                // This TTL update runs only when DnsKeyExchanger reports success; a negative value
                // matches neither branch and leaves the stored value unchanged.
                long ttlSeconds = exchanger.getTtml();
                if (ttlSeconds == 0) {
                    activationState.setThemisTtml("ThemisDnsKeyExchangeTtml", ttlSeconds * 1000);
                } else if (ttlSeconds > 0) {
                    activationState.setThemisTtml("ThemisDnsKeyExchangeTtml", activationState.getThemisLastCallTime("ThemisDnsKeyExchangeLastCallTime") + (ttlSeconds * 1000));
                }
            } else {                
                // An unsuccessful DnsKeyExchanger result counts toward the same threshold as a
                // failed derivation.
                failureEscalation = backOff.isThresholdReached(5);
            }
            
            if (failureEscalation) {
                Logger2.i("OM.Backoff", new Object[]{"General back off started for DNS Key Exchanges"});
                // Starts back-off with false, after which isBackOffActive can make later DNS
                // attempts return early.
                backOff.startBackOff(false);
            }
             
            this.exchangeEndTime = System.currentTimeMillis();
            Logger2.i("OM.ThemisEcdhKeyExchanger", new Object[]{"Key exchange attempt ended after ", String.valueOf(this.exchangeEndTime - this.exchangeStartTime), "ms"});
            
            
        } catch (Exception e) {
            // Exceptions are only logged, so a failure here reaches neither the back-off count nor
            // the TTL update.
            Logger2.e("OM.ThemisEcdhKeyExchanger", e.getMessage());
        }
    }

    /**
     * Runs only when the stored REST value has elapsed according to
     * TaskCallback.isIntervalElapsed, and never checks back-off.
     */
    private void performHttpExchange() {
        try {
        	
            this.exchangeStartTime = System.currentTimeMillis();
            long lastCallTime = ActivationState.getInstance(appContext).getThemisTtml("ThemisRestKeyExchangeTtml");
        	
            boolean isIntervalElapsed = TaskCallback.isIntervalElapsed(this.exchangeStartTime, 0, lastCallTime);
            
            if (isIntervalElapsed) {
                Logger2.i("OM.ThemisEcdhKeyExchanger", new Object[]{"performing ECDH Exchange over HTTP"});
                Logger2.d(TAG, new Object[]{String.format("=========ECDHExchangeOverHTTP:Start operation at %d ms=========", this.exchangeStartTime)});

                // Recorded before the exchange so the TTL is counted from this attempt's start.
                ActivationState.getInstance(appContext).setThemisLastCallTime("ThemisRestKeyExchangeLastCallTime", this.exchangeStartTime);
                // The key pair must be replaced before the request is sent, since the same pair is
                // used to derive the secret from the reply.
                this.keyPair = crypto.generateKeyPair("P-521");
                sendHttpExchangeRequest((ECPublicKeyParameters) this.keyPair.getPublic());
            }
        } catch (Exception e) {
            Logger2.e("OM.ThemisEcdhKeyExchanger", e.getMessage());
        }
    }

    /**
     * The method's own lock and the inner synchronized block both lock the class object, so the
     * inner block adds nothing; later Context arguments are ignored.
     */
    public static synchronized ThemisEcdhKeyExchanger getInstance(Context context) {
        ThemisEcdhKeyExchanger themisEcdhKeyExchanger;
        synchronized (ThemisEcdhKeyExchanger.class) {
            if (instance == null) {
                instance = new ThemisEcdhKeyExchanger(context);
            }
            themisEcdhKeyExchanger = instance;
        }
        return themisEcdhKeyExchanger;
    }

    /**
     * Starts a new named thread on every call without checking for a stored key; callers do that
     * check.
     */
    public void generateThemisKey(ExchangeTransport transport) {
        try {
            new NamedThread(new ExchangeRunnable(this,transport), "OM.ThemisKeyExchange").start();
        } catch (Exception e) {
            Logger2.e("OM.ThemisEcdhKeyExchanger", e.getMessage());
        }
    }

    /**
     * Prefers DNS when associated, falls back to HTTP when only online, and does nothing when
     * offline or when a key already exists.
     */
    public synchronized void initiateKeyExchange() {
        if (!hasThemisKey()) {
            ExchangeTransport transport;
            ConnectionManager cm = ConnectionManager.getInstance(appContext);
            if (cm.isAssociated()) {
                transport = ExchangeTransport.DNS;
            } else if (cm.isOnline()) {
                transport = ExchangeTransport.HTTP;
            } else {
                return;
            }
            generateThemisKey(transport);
        }
    }

    /**
     * Deleting first makes hasThemisKey false, so initiateKeyExchange always starts a new exchange
     * when any connectivity is present.
     */
    public synchronized void renewThemisKey() {
        ActivationState.getInstance(appContext).deleteThemisKey();
        initiateKeyExchange();
    }
}
