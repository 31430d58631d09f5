/*
 * Turns a CMPolicy XML document into per-network display rules and session timeout settings. Each
 * Policy element clears currentRule. A Network.Name under a Condition whose Operator is InList
 * creates a NetworkRule, stores it by name in rulesByNetwork and makes it current, so later Method
 * and Parameter elements in that Policy change that rule. Timeout methods, and parameters seen
 * while no rule is current, configure the SessionLimitController instead. findRule looks rules up
 * by SSID, and reset clears them.
 */
package app.policy;

import android.content.Context;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.network.policy.SessionLimitController;

public class PolicyParser extends XmlParserBase {
	public final static FilterSpec policyTag = new FilterSpec("CMPolicy", "XML");

	private final String rootElement = "CMPolicy";
	private final String eventElement = "Event";
	private final String policyElement = "Policy";
	private final String criteriaElement = "Criteria";
	private final String conditionElement = "Condition";
	private final String operatorElement = "Operator";
	private final String networkNameElement = "Network.Name";
	private final String actionListElement = "ActionList";
	private final String methodElement = "Method";
	private final String nameElement = "Name";
	private final String parameterElement = "Parameter";

	private final String[] policyPath = new String[] { rootElement, policyElement };
	private final String[] eventPath = new String[] { rootElement, policyElement, eventElement };
	private final String[] conditionPath = new String[] { rootElement, policyElement, criteriaElement, conditionElement };
	private final String[] networkNamePath = new String[] { rootElement, policyElement, criteriaElement, conditionElement, networkNameElement };
	private final String[] methodPath = new String[] { rootElement, policyElement, actionListElement, methodElement };
	private final String[] parameterPath = new String[] { rootElement, policyElement, actionListElement, methodElement, parameterElement };

	private final String sortToTopAction = "SortToTop";
	private final String disableOthersAction = "DisableAllOtherConnections";
	private final String renameAction = "Rename";
	private final String networkNameParam = "NetworkName";
	private final String disableAutoConnectAction = "DisableAutoConnect";
	private final String doNotShowAction = "DoNotShow";
	private final String showAsDisabledAction = "ShowAsDisabled";
	private final String inListOperator = "InList";
	private final String networkScanOperator = "NetworkScan";

	private final String annotateAction = "Annotate";
	private final String annotationParam = "Annotation";
	private final String warnSessionTimeoutAction = "WarnSessionTimeout";
	private final String warnDisconnectAction = "WarnDisconnectSessionTimeout";
	private final String userMessageParam = "UserMessage";
	private final String sessionTimeoutParam = "SessionTimeout";
	private final String warnBeforeParam = "WarnBefore";

	private String eventText = "";

	/**
	 * Keyed by network name. A second InList condition for the same name replaces the earlier rule
	 * rather than merging its flags.
	 */
	private HashMap<String, NetworkRule> rulesByNetwork;
	private NetworkRule currentRule;
	/**
	 * Operator attribute of the last Condition start tag, compared when that Condition's
	 * Network.Name ends.
	 */
	private String currentOperator = "";
	/**
	 * Name attribute of the last Method. Both the flag setters at its start tag and the Parameter
	 * end tags below compare against it.
	 */
	private String currentMethod = "";
	private String currentParam = "";
	private String sessionTimeout;
	private String warnBefore;
	private String userMessageId;
	private Context context;
	private SessionLimitController sessionLimitController;

	private boolean timeoutEnabled = false;
	private boolean warnTimeout;

	public PolicyParser(Context context) {
		rulesByNetwork = new HashMap<String, NetworkRule>();
		this.context = context;
		sessionLimitController = SessionLimitController.getInstance(context);
	}

	/**
	 * Exact, case-sensitive match on the name text of an InList condition; returns null when no
	 * such rule was parsed or after reset.
	 */
	NetworkRule findRule(String ssid) {
		return rulesByNetwork.get(ssid);
	}

	@Override
	protected boolean processXml(XmlPullParser parser) throws XmlPullParserException {
		int eventType = parser.getEventType();
		switch (eventType) {
		case XmlPullParser.START_TAG: {
			if (isCurrentPath(policyPath)) {
				// Each Policy element starts without a network rule.
				currentRule = null;
			} else if (isCurrentPath(conditionPath)) {
				currentOperator = parser.getAttributeValue(null, operatorElement);
			} else if (isCurrentPath(methodPath)) {
				currentMethod = parser.getAttributeValue(null, nameElement);
				// Display actions apply to the rule from the most recent InList condition.
				// currentRule is cleared at the start of each Policy element, so it does not carry
				// over between Policy elements.
				if (currentRule != null) {
					if (currentMethod.equals(sortToTopAction)) {
						currentRule.setSortToTop(true);
					} else if (currentMethod.equals(doNotShowAction)) {
						currentRule.setDoNotShow(true);
					} else if (currentMethod.equals(disableAutoConnectAction)) {
						currentRule.setDisableAutoConnect(true);
					} else if (currentMethod.equals(showAsDisabledAction)) {
						currentRule.setShowAsDisabled(true);
					} else if (currentMethod.equals(disableOthersAction)) {
						currentRule.setDisableOthers(true);
					}
				}

				// Timeout methods reach the controller whether or not a rule is current.
				// WarnSessionTimeout enables the timeout with a warning, and
				// WarnDisconnectSessionTimeout enables it with warnTimeout false.
				if (currentMethod.equals(warnSessionTimeoutAction)) {
					timeoutEnabled = true;
					warnTimeout = true;
				} else if (currentMethod.equals(warnDisconnectAction)) {
					timeoutEnabled = true;
					warnTimeout = false;
				} else {
					// skip if not a known method
					break;
				}

				// Reached only for the two timeout methods; any other method name leaves the
				// controller untouched because of the break above.
				sessionLimitController.setTimeoutEnabled(timeoutEnabled);
				sessionLimitController.setWarntimeout(warnTimeout);
			} else if (isCurrentPath(parameterPath)) {
				currentParam = parser.getAttributeValue(null, nameElement);
			}
			break;
		}
		case XmlPullParser.END_TAG: {
			if (isCurrentPath(eventPath)) {
				eventText = getText();
			} else if (isCurrentPath(networkNamePath)) {
				// Only InList conditions create a rule. Any other operator leaves currentRule as
				// it was, so later actions still target the earlier rule of the same Policy, or
				// none.
				if (currentOperator.equals(inListOperator)) {
					currentRule = new NetworkRule(getText());
					rulesByNetwork.put(currentRule.networkName, currentRule);
				}
			} else if (isCurrentPath(parameterPath)) {
				// Parameter values are read at the end tag and are routed by whether a rule is
				// current.
				String parameterValue = getText();
				if (currentRule != null) {
					// Rename needs a NetworkName parameter and Annotate an Annotation parameter.
					// Other pairs under a current rule are dropped, including the session
					// parameters.
					if (currentMethod.equals(renameAction) && currentParam.equals(networkNameParam)) {
						currentRule.setRenamedNetwork(parameterValue);
					} else if (currentMethod.equals(annotateAction) && currentParam.equals(annotationParam)) {
						currentRule.setAnnotation(parameterValue);
					}
				} else {
					// With no current rule, each session parameter is stored and passed to the
					// controller as the raw string; for example, SessionTimeout text goes to
					// setSessionTimeout unchanged.
					if (currentParam.equals(sessionTimeoutParam)) {
						this.sessionTimeout = parameterValue;
						sessionLimitController.setSessionTimeout(this.sessionTimeout);
					} else if (currentParam.equals(warnBeforeParam)) {
						this.warnBefore = parameterValue;
						sessionLimitController.setWarnbefore(this.warnBefore);
					} else if (currentParam.equals(userMessageParam)) {
						this.userMessageId = parameterValue;
						sessionLimitController.setWarningMessageId(this.userMessageId);
					}
				}
			}
			break;
		}
		}
		return true;
	}

	/**
	 * Clears all parsed rules and switches the timeout and warning off in the controller. The
	 * session timeout, warn-before and message values last sent to it are left as they were.
	 */
	public void reset() {
		if (rulesByNetwork != null) {
			rulesByNetwork.clear();
		}
		sessionLimitController.setTimeoutEnabled(false);
		sessionLimitController.setWarntimeout(false);
	}

	/**
	 * Display settings for one network name. The parser calls the setters from Method names, and
	 * getPolicyFlags packs the five flags into one int.
	 */
	public class NetworkRule {
		private String networkName;
		private boolean sortToTop = false;
		private boolean disableAutoConnect = false;
		private boolean doNotShow = false;
		private boolean showAsDisabled = false;
		private boolean disableOthers;
		private String renamedNetwork;
		private String annotation;

		public NetworkRule(String networkName) {
			this.networkName = networkName;
		}

		/**
		 * Returns only the DoNotShow flag, which is also bit 4 of getPolicyFlags.
		 */
		public boolean getDoNoShow() {
			return doNotShow;
		}

		/**
		 * The flags as bits: 1 sort to top, 2 disable auto-connect, 4 do not show, 8 show as
		 * disabled, 16 disable the other connections.
		 */
		int getPolicyFlags() {
			// For example, SortToTop plus DoNotShow gives 1 | 4 = 5, and all five flags give 31.
			return (sortToTop ? 1 : 0) | (disableAutoConnect ? 2 : 0) | (doNotShow ? 4 : 0) | (showAsDisabled ? 8 : 0)
					| (disableOthers ? 16 : 0);
		}

		public void setAnnotation(String annotation) {
			this.annotation = annotation;
		}

		public void setDisableAutoConnect(boolean disableAutoConnect) {
			this.disableAutoConnect = disableAutoConnect;
		}

		public void setDisableOthers(boolean disableOthers) {
			this.disableOthers = disableOthers;
		}

		public void setDoNotShow(boolean doNotShow) {
			this.doNotShow = doNotShow;
		}

		public void setRenamedNetwork(String renamedNetwork) {
			this.renamedNetwork = renamedNetwork;
		}

		public void setShowAsDisabled(boolean showAsDisabled) {
			this.showAsDisabled = showAsDisabled;
		}

		public void setSortToTop(boolean sortToTop) {
			this.sortToTop = sortToTop;
		}
	}
}
