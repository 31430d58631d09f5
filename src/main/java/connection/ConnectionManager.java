package connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;

import app.common.callback.CoreCallback;
import app.core.accumulator.Accumulator;
import app.core.connection.payload.ConnectionRequestPayload;
import app.core.connection.payload.NetworkPayload;
import app.core.connection.payload.PreAuthPayload;
import app.core.connection.probe.ConnectionTester;
import app.core.connection.wifi.inherit.InheritedConnectionPayload;
import app.core.events.EventBus;
import app.core.model.AccessType;
import app.core.model.ConnectionFailureReason;
import app.core.model.ConnectionMode;
import app.core.model.ConnectionStatus;
import app.core.model.PreAuthResult;
import app.core.state.ConnectionState;
import app.core.subscriber.EventSubscriber;
import app.device.CredentialUtils;
import app.device.NamedThread;
import app.device.StringUtils;
import app.network.policy.RoamingPolicy;
import app.network.policy.SessionLimitController;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.themis.probe.ProbeStartRequest;
import app.wifi.core.DeviceCheckFactory;
import app.wifi.core.auth.Credential2;
import app.wifi.manager.PasspointNetwork;
import app.wifi.manager.WifiConnectionInfo;
import app.wifi.manager.WifiNetwork;
import app.wifi.manager.WifiStateMachine;
import app.wifi.mds.MdsConnectionHelper;

import com.cytaren.aca.AcaDynamicPasswordJni;
import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.Authenticator;
import com.sollevel.auth.LoginRequest;
import com.sollevel.auth.NaiCredentialBuilder;
import com.sollevel.auth.fhis.FhisLoginRequest;
import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.auth.fhis.db.FhisDatabase;
import com.sollevel.auth.fhis2.FHISConfig;
import com.sollevel.auth.gis.CaptchaAuthInfo;
import com.sollevel.auth.gis.CaptchaNotification;
import com.sollevel.conn.events.ConnectionFailedEvent;
import com.sollevel.conn.events.DisconnectDoneEvent;
import com.sollevel.conn.events.DisconnectRequestEvent;
import com.sollevel.conn.events.StartThemisProbeEvent;
import com.sollevel.conn.events.WalledGardenEvent;
import com.sollevel.conn.states.ConnectingState;
import com.sollevel.conn.states.ConnectionFailedState;
import com.sollevel.conn.util.AccessProcedureUtil;
import com.sollevel.conn.wlan.events.LinkAssociationFailedEvent;
import com.sollevel.conn.wlan.events.LinkAuthenticatingEvent;
import com.sollevel.conn.wlan.events.LinkAuthenticationFailed;
import com.sollevel.conn.wlan.events.LinkConnectedEvent;
import com.sollevel.conn.wlan.events.LinkConnectingEvent;
import com.sollevel.conn.wlan.events.LinkDisconnectedEvent;
import com.sollevel.conn.wlan.events.LinkIPFailedEvent;
import com.sollevel.conn.wlan.events.ObtainIPAddrEvent;
import com.sollevel.conn.wlan.events.WifiKeyInvalidEvent;
import com.sollevel.conn.wlan.events.WifiKeyRequiredEvent;
import com.sollevel.conn.wlan.events.WifiLinkEvent;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMConnectionResultEvent;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMPreConnectEvent;
import com.sollevel.events.OMProbeEligibleEvent;
import com.sollevel.events.OMRecordConnectionEvent;
import com.sollevel.events.OMThemisProbeEvent;
import com.sollevel.events.OMThemisProbeEvent.ProbeCompletionType;
import com.sollevel.events.OMThemisProbeStarted;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.statemachine.BaseState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.themis.probe.events.DisassociateEvent;

import oaa.auth.OpenAccessAuthenticator;

import inflight.policy.AuthServicePolicy;
import inflight.policy.PolicyKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection state machine. It takes connection and disconnection requests, drives the Wi-Fi
 * link through its WifiStateMachine, logs in to networks that need it, keeps the session ids of
 * the attempts, starts and ends the session limit, and reports every step as an
 * OMConnectionProgressEvent.
 *
 * States: Idle, Connecting, Login (captive portal), Connected, WalledGarden (associated but not
 * logged in), ConnectionFailed, Disconnecting and Probe (a Themis probe, started while idle).
 */
public class ConnectionManager extends StateMachine
{
	private static final String TAG = "OM.ConnectionManagerSM";

	/**
	 * What to do with a network when leaving or recording it.
	 */
	public enum ConnectionAction
	{
		SUSPEND, DISABLE, DEMOTE
	}

	/**
	 * Told when a connection is established and when it ends.
	 */
	public interface QoeEventHandler
	{
		void onConnected(WifiNetwork network, ConnectionMode mode);

		void onDisconnected(WifiNetwork network);
	}

	/**
	 * Told before the connection manager leaves a network to switch to another connection.
	 */
	public interface ConnectionSwitchHandler
	{
		void onSwitchRequested(ConnectionAction action, Object extra);
	}

	//---------------------------------------------------------------------------------------------
	// internal events
	//---------------------------------------------------------------------------------------------

	static final class ConnectionRequestEvent extends StateMachineEvent
	{
		ConnectionRequestEvent(WifiNetwork network, ConnectionMode mode, Credentials credentials)
		{
			super("ConnectionRequestEvent");
			payload = new ConnectionRequestPayload(network, mode, credentials);
		}
	}

	static final class InheritedConnectionEvent extends StateMachineEvent
	{
		InheritedConnectionEvent(WifiNetwork network)
		{
			super("InheritedConnectionEvent");
			payload = new InheritedConnectionPayload(network);
		}
	}

	static final class LoginEvent extends StateMachineEvent
	{
		LoginEvent(WifiNetwork network, ConnectionMode mode)
		{
			super("LoginEvent");
			payload = new NetworkPayload(network, mode);
		}
	}

	static final class ConnectedEvent extends StateMachineEvent
	{
		ConnectedEvent(WifiNetwork network, ConnectionMode mode)
		{
			super("ConnectedEvent");
			payload = new NetworkPayload(network, mode);
		}
	}

	static final class PreAuthEvent extends StateMachineEvent
	{
		PreAuthEvent(WifiNetwork network, ConnectionMode mode, PreAuthResult result)
		{
			super("PreAuthEvent");
			payload = new PreAuthPayload(network, mode, result);
		}
	}

	//---------------------------------------------------------------------------------------------
	// states
	//---------------------------------------------------------------------------------------------

	/**
	 * Nothing in progress. Entering it ends the previous attempt: a network that was still
	 * reported as up is reported DISCONNECTED. Themis probes may run while it lasts.
	 */
	final class IdleState extends com.sollevel.conn.states.ConnectionState
	{
		IdleState()
		{
			super("IdleState", ConnectionManager.this);
		}

		@Override
		public void onEnter()
		{
			super.onEnter();
			WifiNetwork network = connectingNetwork;
			if (network != null && lastStatus != null && lastStatus != ConnectionStatus.DISCONNECTED)
			{
				broadcastStatus(ConnectionStatus.DISCONNECTED, network, 0, null);
			}
			if (activeNetwork != null)
			{
				// the session ended: its limit alarms go, and its stop record to the open access service
				SessionLimitController.getInstance(appContext).cancelAlert();
				if (openAccessBegun)
					openAccess(activeNetwork, false);
				if (qoeEventHandler != null)
					qoeEventHandler.onDisconnected(activeNetwork);
				EventBus.getInstance().broadcast(new OMConnectivityEvent(ConnectionState.DISCONNECTED, "wifi"));
			}
			activeNetwork = null;
			openAccessBegun = false;
			connectingNetwork = null;
			loginStartTime = 0;
			EventBus.getInstance().broadcast(new OMProbeEligibleEvent(true));
		}

		@Override
		public void onExit()
		{
			EventBus.getInstance().broadcast(new OMProbeEligibleEvent(false));
		}
	}

	/**
	 * A Themis probe of the first network of the probe request: the network is joined, its start
	 * and its association are reported, then the am-I-on test tells whether it gives access
	 * (SUCCESSFUL) or not (FAILED), and it is left. A probe that is not through within its
	 * timeout fails.
	 */
	final class ProbeState extends com.sollevel.conn.states.ConnectionState implements ConnectionTester.ConnectionCallback
	{
		ProbeState()
		{
			super("ProbeState", ConnectionManager.this);
		}

		@Override
		public void onEnter()
		{
			super.onEnter();
			WifiNetwork network = probeRequest.getWiFiNetwork();
			connectMode = ConnectionMode.UNINITIALIZED;
			connectingNetwork = network;
			connectingCredentials = null;
			lastStatus = null;
			disconnectAction = null;
			EventBus.getInstance().broadcast(new OMThemisProbeStarted());
			report(ProbeCompletionType.STARTED);
			wifiSM.connect(network, getCredentials(network));
		}

		@Override
		public void onTimeout()
		{
			finish(ProbeCompletionType.FAILED);
		}

		void onAssociated()
		{
			report(ProbeCompletionType.ASSOCIATED);
			ConnectionTester tester = new ConnectionTester();
			tester.registerCallback(this);
			tester.testConnection(appContext, 0);
		}

		@Override
		public void onTestAmIOnCallback(ConnectionTester.ConnectionResult result, int id)
		{
			if (getCurrentState() == this)
				finish(result == ConnectionTester.ConnectionResult.CONNECTED ? ProbeCompletionType.SUCCESSFUL : ProbeCompletionType.FAILED);
		}

		void finish(ProbeCompletionType type)
		{
			report(type);
			postEvent(new DisassociateEvent(probeRequest.getWiFiNetwork(), probeRequest.getAuthMethod(), true));
		}

		private void report(ProbeCompletionType type)
		{
			OMThemisProbeEvent event = new OMThemisProbeEvent(probeRequest.getWiFiNetwork(), probeRequest.getAuthMethod(),
					accumulator, getCurrentSessionId());
			event.setCompletionType(type);
			event.setThemisAPResponse(probeRequest.getThemisAPResponse());
			EventBus.getInstance().broadcast(event);
		}
	}

	/**
	 * Logs in to the captive portal of the network with the authenticator of its access type.
	 * The authenticator reports back through an OMAuthenticatorEvent.
	 */
	final class LoginState extends com.sollevel.conn.states.ConnectionState
	{
		LoginState()
		{
			super("LoginState", ConnectionManager.this);
		}

		@Override
		public void onEnter()
		{
			super.onEnter();
			WifiNetwork network = connectingNetwork;
			loginStartTime = System.currentTimeMillis();
			broadcastStatus(ConnectionStatus.LOGGING_IN, network, 0, null);
			// an in-flight SSID logs in through the service its policy names
			AuthServicePolicy service = (network != null) ? getInflightService(network) : null;
			AccessType accessType = (service != null) ? AccessProcedureUtil.getAccessType(service.authMethod)
					: (network != null) ? network.getAccessType() : null;
			Authenticator auth = (accessType != null) ? AuthenticatorFactory.getAuthenticator(accessType, appContext) : null;
			if (auth == null)
			{
				JsonLogger.e(TAG, "no authenticator for ", accessType);
				postEvent(new ConnectionFailedEvent(ConnectionFailureReason.EAP_AUTHENTICATION_FAILURE, connectMode, network));
				return;
			}
			Credentials creds = (connectingCredentials != null) ? connectingCredentials : getCredentials(network);
			auth.setAccumulator(accumulator);
			auth.setSessionId(getCurrentSessionId());
			auth.setUserCreds(creds.getUsername(), creds.getPassword(), false);
			// FHIS reads the network and the am-I-on probes from its own request, FHIS2 and PRP the
			// network's login configurations
			auth.login(service != null ? inflightLoginRequest(network, service)
					: network.getAccessType() == AccessType.FHIS
					? new FhisLoginRequest(new FhisLoginData(network.getSSID(), network.getBSSID()),
							DirectoryManager.getInstance(appContext).getAmIOnList())
					: network.getAccessType() == AccessType.FHIS2 || network.getAccessType() == AccessType.PRP1
					? FhisDatabase.getInstance(appContext).getConfigGroup(network.getSSID(),
							network.getAccessType() == AccessType.PRP1 ? FHISConfig.ConfigSource.PRP : FHISConfig.ConfigSource.SSID)
					: new LoginRequest());
		}

		/**
		 * The in-flight service's login: its captcha APIs (FLT2 starts at the captcha request
		 * API) and the engine's am-I-on probes.
		 */
		private LoginRequest inflightLoginRequest(WifiNetwork network, AuthServicePolicy service)
		{
			CaptchaAuthInfo request = new CaptchaAuthInfo(network.getSSID(), null, null, null, null,
					DirectoryManager.getInstance(appContext).getAmIOnList());
			request.setCaptchaRequestApi(service.getApi(PolicyKey.CaptchaURL));
			request.setCaptchaValidateApi(service.getApi(PolicyKey.ValidateCaptchaURL));
			return request;
		}

		/**
		 * Writes the login history row of the login that just ended with the given code.
		 */
		void recordLogin(WifiNetwork network, int resultCode)
		{
			if (network != null)
				recordLoginHistory(network.getAccessType(), resultCode, network.getSSID());
		}
	}

	/**
	 * The network is up and usable; after a successful login it is online.
	 */
	final class ConnectedState extends com.sollevel.conn.states.ConnectionState
	{
		ConnectedState()
		{
			super("ConnectedState", ConnectionManager.this);
		}

		@Override
		public void onEnter()
		{
			super.onEnter();
			WifiNetwork network = connectingNetwork;
			boolean loggedIn = lastStatus == ConnectionStatus.LOGIN_SUCCESS;
			activeNetwork = network;
			setConnectionStatus(1, 0);
			broadcastStatus(ConnectionStatus.CONNECTED, network, 0, null);
			EventBus.getInstance().broadcast(new OMConnectionResultEvent(ConnectionStatus.CONNECTED, network, connectMode,
					0, accumulator, getCurrentSessionId(), getBaseSessionId(), null));
			EventBus.getInstance().broadcast(new OMConnectivityEvent(ConnectionState.CONNECTED, "wifi"));
			if (loggedIn)
				EventBus.getInstance().broadcast(new OMConnectivityEvent(ConnectionState.ONLINE, "wifi"));
			// a session begins after a login: its limit, when the profile's policy sets one, goes
			// to the app's handler
			SessionLimitController sessionLimit = SessionLimitController.getInstance(appContext);
			CoreCallback callback = DeviceCheckFactory.getCoreCallback();
			if (loggedIn && sessionLimit.isTimeoutEnabled())
				sessionLimit.startControl((callback != null) ? callback.getWifiSessionLimitHandler() : null, true);
			// and the provider's open access service authorizes it
			openAccessBegun = loggedIn;
			if (loggedIn)
				openAccess(network, true);
			if (qoeEventHandler != null)
				qoeEventHandler.onConnected(network, connectMode);
		}
	}

	/**
	 * Associated, but behind a walled garden that the engine did not log in to. A retry or the
	 * user's acceptance of the terms starts the login.
	 */
	final class WalledGardenState extends com.sollevel.conn.states.ConnectionState
	{
		WalledGardenState()
		{
			super("WalledGardenState", ConnectionManager.this);
		}

		@Override
		public void onEnter()
		{
			super.onEnter();
			broadcastStatus(ConnectionStatus.CONNECTED_WALLED, connectingNetwork, 0, null);
		}
	}

	/**
	 * Leaving the network: the link is dropped, and the network disabled when asked to.
	 */
	final class DisconnectingState extends com.sollevel.conn.states.ConnectionState
	{
		DisconnectingState()
		{
			super("DisconnectingState", ConnectionManager.this);
		}

		@Override
		public void onEnter()
		{
			super.onEnter();
			WifiNetwork network = connectingNetwork;
			broadcastStatus(ConnectionStatus.DISCONNECTING, network, 0, disconnectExtras);
			if (network != null && disconnectAction == ConnectionAction.DISABLE)
			{
				wifiSM.disableNetwork(network);
			}
			if (!wifiSM.disconnect() || !wifiSM.isAssociated())
			{
				// Nothing to wait for: the link is already down.
				postEvent(new DisconnectDoneEvent(connectMode, network));
			}
		}
	}

	/**
	 * Never entered; the connection manager runs for the life of the process.
	 */
	final class ExitState extends com.sollevel.conn.states.ConnectionState
	{
		ExitState()
		{
			super("ExitState", ConnectionManager.this);
		}
	}

	//---------------------------------------------------------------------------------------------
	// members
	//---------------------------------------------------------------------------------------------

	private static ConnectionManager instance;

	// created by createStates, which runs inside the super constructor: no initializers here
	private IdleState idleState;
	private ConnectingState connectingState;
	private LoginState loginState;
	private ConnectedState connectedState;
	private WalledGardenState walledGardenState;
	private ConnectionFailedState connectionFailedState;
	private DisconnectingState disconnectingState;
	private ProbeState probeState;
	private ExitState exitState;

	private WifiStateMachine wifiSM;
	private SessionIdManager sessionIdManager;
	private String baseSessionId;
	private volatile ConnectionMode connectMode = ConnectionMode.UNINITIALIZED;
	private volatile WifiNetwork connectingNetwork;
	private volatile WifiNetwork activeNetwork;
	private volatile boolean openAccessBegun;
	private volatile Credentials connectingCredentials;
	private volatile ProbeStartRequest probeRequest;
	private volatile ConnectionStatus lastStatus;
	private volatile long loginStartTime;
	private volatile long captchaPollStartTime;
	private volatile boolean suspended = false;
	private ConnectionAction disconnectAction;
	private Object disconnectExtras;
	private QoeEventHandler qoeEventHandler;
	private ConnectionSwitchHandler connectionSwitchHandler;
	private final RoamingPolicy roamingPolicy = new RoamingPolicy();
	private final Map<String, ConnectionAction> recordedActions = new HashMap<String, ConnectionAction>();
	private final Map<String, Long> recordedTimes = new HashMap<String, Long>();
	private final ExecutorService openAccessJobs = Executors.newSingleThreadExecutor(task -> new NamedThread(task, "OM.OpenAccess"));

	/**
	 * How long a demoted network stays demoted.
	 */
	private static final long DEMOTE_MILLIS = 10 * 60 * 1000;

	private ConnectionManager(Context context)
	{
		super(context, "ConnectionManagerSM", TAG);
		wifiSM = new WifiStateMachine(context, this);
		sessionIdManager = new SessionIdManager(context);
		baseSessionId = sessionIdManager.getSessionId();
		EventBus.getInstance().subscribe(OMAuthenticatorEvent.class, new AuthenticatorSubscriber());
		EventBus.getInstance().subscribe(OMRecordConnectionEvent.class, new RecordConnectionSubscriber());
		EventBus.getInstance().subscribe(OMConnectionProgressEvent.class, new ProgressSubscriber());
	}

	/**
	 * The first call creates and starts the machine; it must come from a thread with a Looper.
	 */
	public static synchronized ConnectionManager getInstance(Context context)
	{
		if (instance == null)
		{
			Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
			instance = new ConnectionManager(appContext);
			instance.start();
		}
		return instance;
	}

	@Override
	protected void createStates()
	{
		idleState = new IdleState();
		connectingState = new ConnectingState(this);
		loginState = new LoginState();
		connectedState = new ConnectedState();
		walledGardenState = new WalledGardenState();
		connectionFailedState = new ConnectionFailedState(this);
		disconnectingState = new DisconnectingState();
		probeState = new ProbeState();
		exitState = new ExitState();
	}

	@Override
	protected void initializeTransitionTable()
	{
		addTransition(ConnectionRequestEvent.class, idleState, connectingState);
		addTransition(ConnectionRequestEvent.class, connectedState, connectingState);
		addTransition(ConnectionRequestEvent.class, walledGardenState, connectingState);
		addTransition(ConnectionRequestEvent.class, connectionFailedState, connectingState);
		addTransition(InheritedConnectionEvent.class, idleState, connectingState);

		addTransition(LoginEvent.class, connectingState, loginState);
		addTransition(LoginEvent.class, walledGardenState, loginState);
		addTransition(ConnectedEvent.class, connectingState, connectedState);
		addTransition(ConnectedEvent.class, loginState, connectedState);
		addTransition(PreAuthEvent.class, connectingState, connectionFailedState);
		addTransition(WalledGardenEvent.class, connectionFailedState, walledGardenState);

		addTransition(ConnectionFailedEvent.class, connectingState, connectionFailedState);
		addTransition(ConnectionFailedEvent.class, loginState, connectionFailedState);

		addTransition(DisconnectRequestEvent.class, connectingState, disconnectingState);
		addTransition(DisconnectRequestEvent.class, loginState, disconnectingState);
		addTransition(DisconnectRequestEvent.class, connectedState, disconnectingState);
		addTransition(DisconnectRequestEvent.class, walledGardenState, disconnectingState);
		addTransition(DisconnectRequestEvent.class, connectionFailedState, disconnectingState);

		addTransition(DisconnectDoneEvent.class, connectingState, idleState);
		addTransition(DisconnectDoneEvent.class, loginState, idleState);
		addTransition(DisconnectDoneEvent.class, connectedState, idleState);
		addTransition(DisconnectDoneEvent.class, walledGardenState, idleState);
		addTransition(DisconnectDoneEvent.class, connectionFailedState, idleState);
		addTransition(DisconnectDoneEvent.class, disconnectingState, idleState);

		addTransition(StartThemisProbeEvent.class, idleState, probeState);
		addTransition(ConnectionRequestEvent.class, probeState, connectingState);
		addTransition(DisassociateEvent.class, probeState, disconnectingState);
		setStateTimeout(probeState, 30);
	}

	@Override
	public BaseState getInitialState()
	{
		return idleState;
	}

	@Override
	public BaseState getFinalState()
	{
		return exitState;
	}

	@Override
	public String getOwnerName()
	{
		return "ConnectionManager";
	}

	/**
	 * Every event carries the accumulator of the attempt it belongs to.
	 */
	@Override
	public boolean postEvent(StateMachineEvent event, long delayMillis, int msgId)
	{
		if (event != null && event.getAccumulator() == null)
		{
			Accumulator acc = getCurrentState().getAccumulator();
			event.setAccumulator((acc != null) ? acc : new Accumulator("connection"));
		}
		return super.postEvent(event, delayMillis, msgId);
	}

	/**
	 * Link events are not in the transition table; they are turned into the events of the
	 * current state here. A probe request that is taken up is kept for the probe.
	 */
	@Override
	protected boolean onEvent(StateMachineEvent evt)
	{
		if (evt instanceof WifiLinkEvent)
		{
			onLinkEvent((WifiLinkEvent) evt);
		}
		else if (evt instanceof StartThemisProbeEvent)
		{
			probeRequest = ((StartThemisProbeEvent) evt).getProbeStartRequests().iterator().next();
		}
		return true;
	}

	private void onLinkEvent(WifiLinkEvent event)
	{
		BaseState state = getCurrentState();
		WifiNetwork linkNetwork = event.getNetwork();
		WifiNetwork network = (connectingNetwork != null) ? connectingNetwork : linkNetwork;

		if (state == probeState)
		{
			if (event instanceof LinkConnectedEvent)
				probeState.onAssociated();
			else if (event instanceof LinkDisconnectedEvent || event instanceof LinkAssociationFailedEvent)
				probeState.finish(ProbeCompletionType.FAILED);
			return;
		}

		if (event instanceof LinkConnectingEvent || event instanceof LinkAuthenticatingEvent
				|| event instanceof ObtainIPAddrEvent || event instanceof LinkConnectedEvent)
		{
			if (state == idleState)
			{
				// The system connects by itself; the attempt is taken over.
				inheritConnection(linkNetwork);
				if (event instanceof LinkConnectedEvent)
					postEvent(event);
				return;
			}
			if (state != connectingState)
				return;
			if (event instanceof LinkAuthenticatingEvent)
				broadcastStatus(ConnectionStatus.AUTHENTICATING, network, 0, null);
			else if (event instanceof ObtainIPAddrEvent)
				broadcastStatus(ConnectionStatus.OBTAINING_IP, network, 0, null);
			else if (event instanceof LinkConnectedEvent)
				onLinkConnected(network, linkNetwork);
		}
		else if (event instanceof LinkDisconnectedEvent)
		{
			if (state == connectingState)
				postEvent(new ConnectionFailedEvent(ConnectionFailureReason.ASSOCIATION_FAILED, connectMode, network, isCredFromApi()));
			else if (state == loginState || state == connectedState || state == walledGardenState || state == disconnectingState)
				postEvent(new DisconnectDoneEvent(connectMode, network));
		}
		else if (state == connectingState)
		{
			if (event instanceof LinkAssociationFailedEvent)
				postEvent(new ConnectionFailedEvent(ConnectionFailureReason.ASSOCIATION_FAILED, connectMode, network, isCredFromApi()));
			else if (event instanceof LinkIPFailedEvent)
				postEvent(new ConnectionFailedEvent(ConnectionFailureReason.FAILED_TO_OBTAIN_IP, connectMode, network, isCredFromApi()));
			else if (event instanceof LinkAuthenticationFailed)
				postEvent(new ConnectionFailedEvent(ConnectionFailureReason.EAP_AUTHENTICATION_FAILURE, connectMode, network, isCredFromApi()));
			else if (event instanceof WifiKeyInvalidEvent)
				postEvent(new ConnectionFailedEvent(ConnectionFailureReason.WIFI_KEY_INVALID, connectMode, network, isCredFromApi()));
			else if (event instanceof WifiKeyRequiredEvent)
			{
				broadcastStatus(ConnectionStatus.WIFI_KEY_REQUIRED, network, 0, null);
				postEvent(new DisconnectDoneEvent(connectMode, network));
			}
		}
	}

	private void inheritConnection(WifiNetwork linkNetwork)
	{
		if (linkNetwork == null)
			return;
		WifiNetwork network = linkNetwork.clone();
		network.loadDirectoryRecord(appContext, false);
		connectMode = ConnectionMode.OS_CONN;
		connectingNetwork = network;
		connectingCredentials = null;
		lastStatus = null;
		postEvent(new InheritedConnectionEvent(network), 0, 91080);
	}

	/**
	 * The pre-auth check of a network that just got its address: a network the directory
	 * blacklists is left, a captive portal without credentials to log in with is kept associated,
	 * one with credentials (or one the in-flight policy lists) is logged in to, and every other
	 * network is connected.
	 */
	private void onLinkConnected(WifiNetwork network, WifiNetwork linkNetwork)
	{
		if (linkNetwork != null && network != linkNetwork && StringUtils.isNullOrEmpty(network.getBSSID()))
			network.setBssid(linkNetwork.getBSSID());
		broadcastStatus(ConnectionStatus.RECEIVED_IP, network, 0, null);
		if (network.isBlackListedInPreAuth())
		{
			postEvent(new PreAuthEvent(network, connectMode, PreAuthResult.DISCONNECT));
		}
		else if ((network.supportsAuthentication() && network.getAccessType() != AccessType.X8021) || getInflightService(network) != null)
		{
			Credentials creds = (connectingCredentials != null) ? connectingCredentials : getCredentials(network);
			if (network.requiresUsernamePassword() && !CredentialUtils.areCredentialsSet(appContext, creds))
				postEvent(new PreAuthEvent(network, connectMode, PreAuthResult.ASSOCIATE));
			else
				postEvent(new LoginEvent(network, connectMode));
		}
		else
		{
			postEvent(new ConnectedEvent(network, connectMode));
		}
	}

	/**
	 * The first login service that the in-flight policy lists for the network's SSID, or null.
	 */
	private AuthServicePolicy getInflightService(WifiNetwork network)
	{
		List<AuthServicePolicy> services = DirectoryManager.getInstance(appContext).getInflightPolicy().getAuthServices(network.getSSID());
		return services.isEmpty() ? null : services.get(0);
	}

	private boolean isCredFromApi()
	{
		return connectingCredentials != null && connectingCredentials.isCredentialsFromAPI();
	}

	/**
	 * Reports a step of the current attempt to the rest of the app.
	 */
	private void broadcastStatus(ConnectionStatus status, WifiNetwork network, int code, Object extras)
	{
		if (network != null)
			network.setConnectionStatus(status);
		EventBus.getInstance().broadcast(new OMConnectionProgressEvent(status, network, connectMode, code,
				getCurrentState().getAccumulator(), getCurrentSessionId(), getBaseSessionId(), extras));
	}

	/**
	 * Sends the auth request of a session that a login began (and then the records that earlier
	 * sessions could not send), or the stop record of a session that ended, to the provider's open
	 * access service when the service configuration names it; on the open access thread, as each
	 * request waits for the server, one after another, so that a session's stop record follows its
	 * answered auth request (which records the session's start).
	 */
	private void openAccess(final WifiNetwork network, final boolean begins)
	{
		if (StringUtils.isNullOrEmpty(DirectoryManager.getInstance(appContext).getOaaAuthRequestURL()))
			return;
		final String sessionId = getCurrentSessionId();
		openAccessJobs.execute(new Runnable()
		{
			@Override
			public void run()
			{
				OpenAccessAuthenticator oaa = OpenAccessAuthenticator.getInstance(appContext);
				if (begins)
				{
					oaa.performAuthRequest(network, sessionId);
					oaa.uploadFailedSessionRecords();
				}
				else
					oaa.collectSessionStopRecord(network, sessionId, false);
			}
		});
	}

	/**
	 * The success codes of the authenticators: 17050 (GIS and the protocols built on it, FHIS2,
	 * PRP), 22000, 22100, 22200 and 22300 (FHIS, after its am-I-on test) and 50 to 53 (Devicescape,
	 * 52 and 53 when the user logged in outside the app).
	 */
	static boolean isLoginSuccess(int code)
	{
		return code == 17050 || code == 22000 || code == 22100 || code == 22200 || code == 22300
				|| (code >= 50 && code <= 53);
	}

	/**
	 * The login result of the authenticator, success being one of its success codes. It is recorded in the
	 * login history either way, and a failure is reported with its code. A captcha the gateway asks for
	 * is shown while the login goes on.
	 */
	private class AuthenticatorSubscriber extends EventSubscriber<OMAuthenticatorEvent>
	{
		@Override
		public void onEvent(OMAuthenticatorEvent event)
		{
			AuthNotification notification = event.getAuthNotification();
			if (notification == null || getCurrentState() != loginState)
				return;
			WifiNetwork network = connectingNetwork;
			if (notification instanceof CaptchaNotification)
			{
				// the gateway asks for a captcha: the screens show its page while the login goes on
				network.setCaptchaURL(((CaptchaNotification) notification).getCaptchaUrl());
				broadcastStatus(ConnectionStatus.CAPTCHA_PENDING, network, 0, null);
				return;
			}
			int code = notification.getResponseCode();
			loginState.recordLogin(network, code);
			if (isLoginSuccess(code))
			{
				broadcastStatus(ConnectionStatus.LOGIN_SUCCESS, network, code, null);
				postEvent(new ConnectedEvent(network, connectMode));
			}
			else
			{
				// the failure keeps the authenticator's code, which tells the user what went wrong
				postEvent(new ConnectionFailedEvent(ConnectionFailureReason.EAP_AUTHENTICATION_FAILURE, connectMode, network, isCredFromApi(), code));
			}
		}
	}

	/**
	 * Remembers what happened to networks (demoted after a failure, disabled on request), for the
	 * auto-connect to consult.
	 */
	private class RecordConnectionSubscriber extends EventSubscriber<OMRecordConnectionEvent>
	{
		@Override
		public void onEvent(OMRecordConnectionEvent event)
		{
			if (event.getNetwork() == null)
				return;
			record(event.getNetwork().getSSID(), event.getAction());
		}
	}

	private void record(String ssid, ConnectionAction action)
	{
		synchronized (recordedActions)
		{
			recordedActions.put(ssid, action);
			recordedTimes.put(ssid, System.currentTimeMillis());
		}
	}

	/**
	 * Keeps the last status reported, so a network is reported DISCONNECTED exactly once.
	 */
	private class ProgressSubscriber extends EventSubscriber<OMConnectionProgressEvent>
	{
		@Override
		public void onEvent(OMConnectionProgressEvent event)
		{
			if (event.getNetwork() instanceof WifiNetwork)
				lastStatus = event.getStatus();
		}
	}

	//---------------------------------------------------------------------------------------------
	// requests
	//---------------------------------------------------------------------------------------------

	/**
	 * Starts a connection to the network in the given mode, with the credentials that apply to
	 * it. False for a null network or while suspended. A partner network that the profile's
	 * roaming policy alerts for is connected only once the user accepts the alert.
	 */
	public boolean initiateConnection(ConnectionMode mode, WifiNetwork network)
	{
		if (network == null || suspended)
			return false;
		// the profile's partner policy, read at each attempt so that an updated profile applies;
		// the app's screens show its alert
		roamingPolicy.initialize(appContext, DeviceCheckFactory.getCoreCallback());
		if (!roamingPolicy.processPreconnectEvent(new OMPreConnectEvent(network, mode), new RoamingPolicy.ConnectCallback()
		{
			@Override
			public void proceedConnect(WifiNetwork accepted, ConnectionMode acceptedMode)
			{
				startConnection(acceptedMode, accepted);
			}
		}))
			return true;
		return startConnection(mode, network);
	}

	private boolean startConnection(ConnectionMode mode, WifiNetwork network)
	{
		Credentials credentials = getCredentials(network);
		connectMode = mode;
		connectingNetwork = network;
		connectingCredentials = credentials;
		lastStatus = null;
		synchronized (recordedActions)
		{
			recordedActions.remove(network.getSSID());
		}
		JsonLogger.i(TAG, "initiateConnection ", mode, " ", network);
		return postEvent(new ConnectionRequestEvent(network, mode, credentials));
	}

	/**
	 * Leaves the current network. DISABLE also disables it so the device does not rejoin it.
	 */
	public void disconnect(ConnectionAction action, boolean skipAutoConnectSuspend, Object extras)
	{
		JsonLogger.i(TAG, "disconnect ", action, " skipAutoConnectSuspend=", skipAutoConnectSuspend);
		disconnectAction = action;
		disconnectExtras = extras;
		WifiNetwork network = connectingNetwork;
		if (network == null || getCurrentState() == idleState)
		{
			wifiSM.disconnect();
			return;
		}
		if (action == ConnectionAction.DISABLE)
			record(network.getSSID(), action);
		postEvent(new DisconnectRequestEvent(connectMode, network));
	}

	/**
	 * Leaves the network for another connection, telling the switch handler first.
	 */
	public void switchNetwork(ConnectionAction action, Object extra)
	{
		if (connectionSwitchHandler != null)
			connectionSwitchHandler.onSwitchRequested(action, extra);
		disconnect(action, true, extra);
	}

	/**
	 * A login can be retried only while associated behind a walled garden.
	 */
	public boolean canRetryConnection()
	{
		return getCurrentState() == walledGardenState;
	}

	public boolean retryConnection(ConnectionMode mode)
	{
		if (!canRetryConnection())
			return false;
		connectMode = mode;
		connectingCredentials = getCredentials(connectingNetwork);
		return postEvent(new LoginEvent(connectingNetwork, mode));
	}

	/**
	 * The user accepted the network's terms and conditions: the login goes ahead.
	 */
	public void setNetworkTCAcceptance()
	{
		if (canRetryConnection())
			postEvent(new LoginEvent(connectingNetwork, connectMode));
	}

	/**
	 * Checks that the connected network is still up, which makes it online; a lost link ends the
	 * connection.
	 */
	@SuppressWarnings("deprecation")
	public void testConnectivity()
	{
		if (getCurrentState() != connectedState)
			return;
		broadcastStatus(ConnectionStatus.CHECKING_CONNECTVITY, connectingNetwork, 0, null);
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm != null) ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
		if (info != null && info.isConnected())
		{
			broadcastStatus(ConnectionStatus.CONNECTED, connectingNetwork, 0, null);
			EventBus.getInstance().broadcast(new OMConnectivityEvent(ConnectionState.ONLINE, "wifi"));
		}
		else
			postEvent(new DisconnectDoneEvent(connectMode, connectingNetwork));
	}

	/**
	 * Starts the captcha poll time of the current network again.
	 */
	public void resetPollTime()
	{
		captchaPollStartTime = System.currentTimeMillis();
	}

	public void registerQoEHandler(QoeEventHandler handler)
	{
		this.qoeEventHandler = handler;
	}

	public void registerConnectionSwitchHandler(ConnectionSwitchHandler handler)
	{
		this.connectionSwitchHandler = handler;
	}

	/**
	 * While suspended no connection is started, and the authenticators are closed.
	 */
	public void onSuspendState()
	{
		suspended = true;
		AuthenticatorFactory.closeAuthenticators();
		execute(new RemoveEntriesTask(this));
	}

	public void onResumeState()
	{
		suspended = false;
	}

	/**
	 * Registers the client id with the Devicescape service, on the machine's thread.
	 */
	public void registerDS()
	{
		execute(new RegisterClientTask(this));
	}

	/**
	 * Removes the network configurations the app saved for directory networks.
	 */
	void removeiPassEntries()
	{
		List<String> eapNetworks = ActivationState.getInstance(appContext).getEAPNetworks();
		for (String ssid : eapNetworks.toArray(new String[0]))
		{
			if (wifiSM.delete(new WifiNetwork(ssid, true, "EAP", null), true))
				ActivationState.getInstance(appContext).deleteEAPNetwork(ssid);
		}
	}

	//---------------------------------------------------------------------------------------------
	// network configurations
	//---------------------------------------------------------------------------------------------

	public boolean delete(WifiNetwork network, boolean isCalledFromDisconnect)
	{
		return network != null && wifiSM.delete(network, isCalledFromDisconnect);
	}

	public boolean updateNetworkKey(WifiNetwork network)
	{
		return network != null && wifiSM.updateKey(network);
	}

	public boolean saveNetwork(WifiNetwork network)
	{
		return saveNetwork(network, null);
	}

	public boolean saveNetwork(WifiNetwork network, Credentials credentials)
	{
		return network != null && wifiSM.saveConfiguration(network, credentials);
	}

	public boolean savePasspointNetwork(PasspointNetwork network, Credentials credentials, String friendlyName)
	{
		return network != null && wifiSM.savePasspointConfiguration(network, credentials, friendlyName);
	}

	public void removePasspointConfiguration(String friendlyName)
	{
		wifiSM.removePasspointConfiguration(friendlyName);
	}

	public WifiConfiguration findWifiConfiguration(String ssid, String security)
	{
		return wifiSM.findConfiguration(ssid, security);
	}

	/**
	 * Takes a network whose SSID just became known: its directory record is looked up again.
	 */
	public void assessNetwork(WifiNetwork network)
	{
		if (network == null)
			return;
		network.loadDirectoryRecord(appContext, false);
		WifiNetwork current = connectingNetwork;
		if (current != null && current != network && current.isSsidSame(network.getSSID()))
			current.copy(network);
	}

	/**
	 * Whether the configuration of a failed client-started attempt may be removed: only one the
	 * attempt itself added, and never one of the app's directory profiles.
	 */
	public boolean removeNetworkConfigAllowed(WifiNetwork network)
	{
		return network != null && network.isConfigured()
				&& !ActivationState.getInstance(appContext).getEAPNetworks().contains(network.getSSID());
	}

	/**
	 * What was last recorded for a network: disabled until the next connection to it, demoted for
	 * ten minutes after a failure. Null when nothing holds.
	 */
	public ConnectionAction getRecordedAction(String ssid)
	{
		synchronized (recordedActions)
		{
			ConnectionAction action = recordedActions.get(ssid);
			if (action == ConnectionAction.DEMOTE && System.currentTimeMillis() - recordedTimes.get(ssid) >= DEMOTE_MILLIS)
			{
				recordedActions.remove(ssid);
				return null;
			}
			return action;
		}
	}

	//---------------------------------------------------------------------------------------------
	// credentials and sessions
	//---------------------------------------------------------------------------------------------

	/**
	 * The stored profile credentials.
	 */
	public Credentials getCredentials()
	{
		return new CredentialFetcher(appContext).getCredentials(false);
	}

	/**
	 * The credentials for one network: what the user entered for it, else the stored ones.
	 */
	public Credentials getCredentials(WifiNetwork network)
	{
		Credentials stored = getCredentials();
		Credential2 entered = (network != null) ? network.getSMCCredential() : null;
		if (entered != null)
		{
			return new Credentials(stored.getCustomerPrefix(), entered.getUsername(), entered.getPassword(),
					stored.getDomain(), false);
		}
		return stored;
	}

	public String getCurrentSessionId()
	{
		return sessionIdManager.getSessionId();
	}

	public String getBaseSessionId()
	{
		return baseSessionId;
	}

	/**
	 * Starts a new session for an attempt with the given auth record.
	 */
	public void incrementBaseSessionId(NaiCredentialBuilder authRecord)
	{
		baseSessionId = sessionIdManager.updateSessionId(authRecord);
	}

	/**
	 * Builds the session id of an EAP attempt for the given auth record.
	 */
	public String getEAPSessionID(NaiCredentialBuilder authRecord)
	{
		return sessionIdManager.refreshSessionId(appContext, authRecord);
	}

	public String getDialerId()
	{
		return sessionIdManager.getClientId();
	}

	public String getDialerCounter()
	{
		return sessionIdManager.getEncodedCounter();
	}

	public String getISEELAlgorithm()
	{
		return DirectoryManager.getInstance(appContext).getISEELAlgorithm();
	}

	public String getISEELKeyVersion()
	{
		return DirectoryManager.getInstance(appContext).getISEELKeyVersion();
	}

	public String getISEELPublicKey()
	{
		return DirectoryManager.getInstance(appContext).getISEELPublicKey();
	}

	/**
	 * Resolves the identity ("NAI", "OUTER_NAI") and password ("PASSWORD") for an auth record
	 * into authMap. False when they cannot be resolved.
	 */
	public boolean getAuthCreds(NaiCredentialBuilder authRecord, String sessionId, Credentials credentials,
			HashMap<String, String> authMap, String iseelPublicKey, String iseelKeyVersion, String iseelAlgorithm)
	{
		if (authRecord == null || credentials == null)
			return false;
		String ssid = (authRecord.getNwRecord() != null) ? authRecord.getNwRecord().getSsid() : "";
		return authRecord.getAuthCreds(new AcaDynamicPasswordJni(), appContext, DirectoryManager.getInstance(appContext),
				ActiveProfileManager.getInstance(appContext), sessionId, ssid, credentials.getCustomerPrefix(), credentials,
				authMap, iseelPublicKey, iseelKeyVersion, iseelAlgorithm);
	}

	//---------------------------------------------------------------------------------------------
	// state
	//---------------------------------------------------------------------------------------------

	/**
	 * True once the machine's thread runs.
	 */
	public boolean isInitialized()
	{
		return isAlive();
	}

	public WifiStateMachine getWifiSM()
	{
		return wifiSM;
	}

	public ConnectionMode getConnectMode()
	{
		return connectMode;
	}

	/**
	 * The network of the current attempt or connection, null when idle.
	 */
	public WifiNetwork getConnectingNetwork()
	{
		return connectingNetwork;
	}

	/**
	 * The connected network, null while none is connected.
	 */
	public ConnectionRecord getActiveNetwork()
	{
		return activeNetwork;
	}

	public long getLoginStartTime()
	{
		return loginStartTime;
	}

	public boolean isClientInitiatedConnection()
	{
		return connectMode == ConnectionMode.USER_CONN || connectMode == ConnectionMode.AUTO_CONN;
	}

	public boolean isIdle()
	{
		return getCurrentState() == idleState;
	}

	public boolean isWifiConnected()
	{
		return getCurrentState() == connectedState;
	}

	public boolean isWifiConnecting()
	{
		BaseState state = getCurrentState();
		return state == connectingState || state == loginState;
	}

	/**
	 * Connecting, logging in, or connected: the Wi-Fi side is in use.
	 */
	public boolean isWifiActive()
	{
		BaseState state = getCurrentState();
		return state == connectedState || state == walledGardenState || isWifiConnecting();
	}

	/**
	 * Between the connection request and the end of the login.
	 */
	public boolean isPreConnectPhase()
	{
		return isWifiConnecting();
	}

	public boolean isAssociated()
	{
		return wifiSM.isAssociated();
	}

	/**
	 * True while any network gives the device a connection.
	 */
	@SuppressWarnings("deprecation")
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public boolean isMdsConnected()
	{
		return MdsConnectionHelper.isMdsConnected(appContext);
	}

	public boolean isMdsRoaming()
	{
		return MdsConnectionHelper.isMdsRoaming(appContext);
	}

	/**
	 * The signal level, 0 to 3, of an RSSI.
	 */
	public int getSignalLevel(int rssi)
	{
		return wifiSM.calculateSignalLevel(rssi, 4);
	}

	public WifiConnectionInfo getWifiConnectionInfo()
	{
		return wifiSM.getWifiConnectionInfo();
	}
}
