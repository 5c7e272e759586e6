/*
 * Base class for channel providers that keeps the pieces a concrete provider shares: a controller
 * that receives every posted event, a per-session log, a login flag and an optional agent state
 * machine. Subclasses supply the channel ID and the name of the system-properties map, from which
 * the configuration and desktop settings URLs are read. The controller must be set before
 * initialiseLogFile or any post helper is called, since those call it directly. cleanup runs the
 * subclass hook first and then closes the log.
 */
package com.norlabex.interactionManager.init;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.logging.LogFactory;
import com.norlabex.common.util.logging.NullLog;
import com.norlabex.interactionManager.ChannelProvider;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.IWorkflowChannelProviderInterface;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.common.agent.IAgentStateFSM;
import com.norlabex.systemProperties.SystemProperties;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class AbstractChannelProvider implements ChannelProvider {

	private static final long serialVersionUID = -127539910797451312L;

	protected IChannelProviderController controller;

	protected ILog providerLog;
	private boolean isLoggedIn = false;
	/**
	 * Read from the session data once, when the instance is built; a non-String value there makes
	 * construction fail with a ClassCastException.
	 */
	protected String clientIP = (String) SessionData.getSessionDataProperty("INET_ADDRESS");

	public static final String CHANNEL_ID_TELEPHONY = "TELEPHONY";
	protected static final String CHANNEL_ID_WORKFLOW = "WORKFLOW";
	public static final String CHANNEL_ID_TEXT_CHAT = "TEXTCHAT";
	public static final String CHANNEL_ID_COBROWSE = "COBROWSE";

	public static final String CHANNEL_ID_DIALLER = "DIALLER";
	/**
	 * Key looked up in the map named by getSystemPropertiesMapName, as is the desktop settings key
	 * below.
	 */
	protected static final String CONFIG_SETTINGS_PROPERTY = "configSettingsURL";
	protected static final String DESKTOP_SETTINGS_PROPERTY = "desktopSettingsURL";

	// The finite state machine that controls the agent state
	private IAgentStateFSM agentStateFSM;

	/**
	 * Both overloads simply return the matching getChannelID result, so the type name and the
	 * channel ID are the same string.
	 */
	public String getChannelTypeName() {
		return getChannelID();
	}

	public String getChannelTypeName(String workType) {
		return getChannelID(workType);
	}

	public abstract String getChannelID();

	public abstract String getChannelID(String workType);

	public String getCurrentSessionIPAddress() {
		return clientIP;
	}

	public String getConfigurationFilePathURL() {
		return this.getSysProperty(CONFIG_SETTINGS_PROPERTY);
	}

	protected abstract String getSystemPropertiesMapName();

	/**
	 * Returns null when either the map for this provider is missing or it has no entry for the
	 * key.
	 */
	private String getSysProperty(String propertyName) {
		String filePathURL = null;
		Map configSettingsMap = (SystemProperties.getInstance()).getPropertyMap(this.getSystemPropertiesMapName());
		if (configSettingsMap != null) {
			filePathURL = (String) configSettingsMap.get(propertyName);
		}
		return filePathURL;
	}

	public String getDesktopSettingsFilePathURL() {
		return getSysProperty(DESKTOP_SETTINGS_PROPERTY);
	}

	public void setController(IChannelProviderController controller) {
		this.controller = controller;
	}

	/**
	 * Adds TIME_STAMP to the caller's map before passing it on, so the caller sees that entry
	 * afterwards. The log name is the simple class name plus the suffix, for example
	 * com.a.FooProvider with suffix "_2" gives "FooProvider_2".
	 */
	public void initialiseLogFile(String systemPropertiesKey, Map parameters, String identifierSuffix) {
		String fullClassName = getClass().getName();
		// If the class is in a package, strip the package name
		// from the class name.
		String className = fullClassName;
		// A class in the default package has no dot, lastIndexOf returns -1, and the full name is
		// kept.
		if (fullClassName.lastIndexOf('.') > 0) {
			className = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
		}

		// Current system time in the format yyyyMMddHHmmss
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		// Fourteen digits, from the four-digit year down to seconds, in the default time zone.
		parameters.put("TIME_STAMP", sdf.format(new Date()));

		providerLog = LogFactory.newChannelProviderLog(
				controller.getSessionID(), className + identifierSuffix, systemPropertiesKey, parameters);

		// getLog puts a NullLog in place of a null result from the factory, so this message always
		// goes to some log.
		if (getLog() != null) {
			addInfoLogMessage("Channel Provider [ " + fullClassName + " ] instantiated");
		}
	}

	/**
	 * Terminate our log file and do some other things just
	 * before our parent Controller closes down.
	 */
	public final void cleanup() {
		// Subclass-specific clean up, e.g. closing sockets
		concreteCleanUpHook();

		// Closed only after the hook, so subclass clean-up can still write to the log.
		providerLog.close();
	}

	/**
	 * These empty methods are default no-ops that subclasses override when their channel needs
	 * them.
	 */
	public void swingIn() {
	}

	public void swingOut() {
	}

	public void activate(List activateParameters) {
	}

	protected void concreteCleanUpHook() {
	}

	public void setLog(ILog log) {
		providerLog = log;
	}

	/**
	 * Lazily installs a NullLog, so the logging helpers below work even before initialiseLogFile.
	 */
	public ILog getLog() {
		if (providerLog == null) {
			providerLog = new NullLog();
		}
		return providerLog;
	}

	/**
	 * Without a state machine this does nothing, and isOutOfService reports false.
	 */
	public void outOfService(String reason) {
		if (agentStateFSM != null) {
			agentStateFSM.outOfService(reason);
		}
	}

	public boolean isOutOfService() {
		if (agentStateFSM == null) {
			return false;
		} else {
			return agentStateFSM.isOutOfService();
		}
	}

	public boolean isLoggedIn() {
		return isLoggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		isLoggedIn = loggedIn;
		String logString = loggedIn ? "User logged in to channel provider" : "User logged out of channel provider";
		addTraceLogMessage(logString);
	}

	/**
	 * Returns true when logged in. Otherwise it posts a NotLoggedInEvent for this channel through
	 * the controller and returns false, so callers should stop the set-available request.
	 */
	protected boolean performSetAvailableStateCheck() {
		if (!isLoggedIn) {
			addTraceLogMessage(
					"User not logged in to channel provider " + getChannelID() + ", posting NotLoggedInEvent");

			this.controller.postNotLoggedInEvent(getChannelID(),
					"User not logged in to channel provider " + getChannelID());
			return false;
		} else {
			return true;
		}
	}

	// Helper methods for posting various events to the controller

	public void postLoginSuccessEvent(String channelID) {
		controller.postLoginSuccessEvent(channelID);
	}

	public void postLoginFailureEvent(String channelID, String failureReason) {
		controller.postLoginFailureEvent(channelID, failureReason);
	}

	protected void postConnectSuccessEvent(String channelID) {
		controller.postConnectSuccessEvent(channelID);
	}

	public void postConnectFailureEvent(String channelID, String failureReason) {
		controller.postConnectFailureEvent(channelID, failureReason);
	}

	public void postDisconnectSuccessEvent(String channelID) {
		controller.postDisconnectSuccessEvent(channelID);
	}

	public void postDisconnectFailureEvent(String channelID, String failureReason) {
		controller.postDisconnectFailureEvent(channelID, failureReason);
	}

	public void postActivateSuccessEvent(String channelID) {
		controller.postActivateSuccessEvent(channelID);
	}

	public void postActivateFailureEvent(String channelID, String failureReason) {
		controller.postActivateFailureEvent(channelID, failureReason);
	}

	public void postSetAvailableEvent(String channelID, int additionalState, int workMode) {
		controller.postSetAvailableEvent(channelID, additionalState, workMode);
	}

	public void postSetUnavailableEvent(String channelID, int additionalState, int workMode, int reasonCode) {
		controller.postSetUnavailableEvent(channelID, additionalState, workMode, reasonCode);
	}

	public void postLogoutSuccessEvent(String channelID) {
		controller.postLogoutSuccessEvent(channelID);
	}

	public void postLogoutFailureEvent(String channelID, String failureReason) {
		controller.postLogoutFailureEvent(channelID, failureReason);
	}

	protected void postExtendedEvent(String channelID, int eventID, List data) {
		controller.postExtendedEvent(channelID, eventID, data);
	}

	protected void postSetAvailableFailureEvent(String channelID, String reason) {
		controller.postSetAvailableFailureEvent(channelID, reason);
	}

	protected void postSetUnavailableFailureEvent(String channelID, String reason) {
		controller.postSetUnavailableFailureEvent(channelID, reason);
	}

	protected void postMarkWorkDoneSuccessEvent(String channelID, InteractionInterface interaction) {
		controller.postMarkWorkDoneSuccessEvent(channelID, interaction);
	}

	/**
	 * Synchronized on the provider, so logging calls from different threads on the same instance
	 * run one at a time.
	 */
	public synchronized void addTraceLogMessage(String message) {
		getLog().asTrace(message);
	}

	public synchronized void addInfoLogMessage(String message) {
		getLog().asInfo(message);
	}

	public synchronized void addDebugLogMessage(String message) {
		getLog().asDebug(message);
	}

	public synchronized void addWarningLogMessage(String message) {
		getLog().asWarning(message);
	}

	public synchronized void addErrorLogMessage(String message) {
		getLog().asError(message);
	}

	public synchronized void addFatalErrorLogMessage(String message) {
		getLog().asFatal(message);
	}

	/**
	 * Utility method for concatenating name and value pairs into the form
	 * <NAME>=<VALUE>.
	 *
	 * @param name The name.
	 * @param value The value.
	 * @return The NAME=VALUE string.
	 */
	public static String getNameValuePairString(String name, String value) {
		// For example, ("PORT", "5000") gives "PORT=5000"; a null argument appears as the text
		// "null".
		return name + "=" + value;
	}

	public void setAgentStateFSM(IAgentStateFSM agentStateFSM) {
		this.agentStateFSM = agentStateFSM;
	}

	public IAgentStateFSM getAgentStateFSM() {
		return agentStateFSM;
	}

	// Shortcuts to the state transition methods of the agent state
	// finite state machine for use by subclasses
	protected final void loggedIn() {
		// Unlike outOfService, these shortcuts do not check for a missing state machine, so
		// setAgentStateFSM must be called first.
		agentStateFSM.loggedIn();
	}

	protected final void loggedOut() {
		agentStateFSM.loggedOut();
	}

	protected final void notReady(int additionalState, int workMode, int reasonCode) {
		agentStateFSM.notReady(additionalState, workMode, reasonCode);
	}

	protected final void ready(int additionalState, int workMode) {
		agentStateFSM.ready(additionalState, workMode);
	}

	protected final void loggedInReady(int additionalState, int workMode) {
		agentStateFSM.loggedInReady(additionalState, workMode);
	}

	protected final void loggedInNotReady(int additionalState, int workMode, int reasonCode) {
		agentStateFSM.loggedInNotReady(additionalState, workMode, reasonCode);
	}

	public void handleChannelNotConnected(String channelType) {
	}

	public void setPendingAvailable() {
	}

	public void setPendingUnavailable() {
	}

	/**
	 * The reason is dropped, and the call goes to the overload that takes only the three numbers.
	 */
	public void setAvailable(String reason, int additionalState, int logoutReasonCode, int workMode) {
		setAvailable(additionalState, logoutReasonCode, workMode);
	}

	/**
	 * A non-null reason is passed in place of additionalState, so ("Break", 3, 7, 1) calls
	 * setUnavailable("Break", 7, 1). With a null reason, (null, 3, 7, 1) calls setUnavailable(3,
	 * 7, 1).
	 */
	public void setUnavailable(String reason, int additionalState, int logoutReasonCode, int workMode) {
		if (reason != null) {
			setUnavailable(reason, logoutReasonCode, workMode);
		} else {
			setUnavailable(additionalState, logoutReasonCode, workMode);
		}
	}

	/**
	 * The reason is not used; only the single-argument release is called.
	 */
	public void release(InteractionInterface interaction, String reason) {
		release(interaction);
	}

	/**
	 * Returns true only for capability 2001 and false for every other value.
	 */
	public boolean hasCapability(int capability) {

		switch (capability) {
			// Only capability 2001 is supported by default
			case 2001: {
				return true;
			}

			default: {
				return false;
			}
		}
	}

	/**
	 * False by default, which fits the work-type and active-channel methods below doing nothing.
	 */
	public boolean handlesMultipleWorkTypes() {
		return false;
	}

	public void addWorkType(String workType) {
	}

	public void addActiveChannel(String channel) {
	}

	public void clearActiveChannels() {
	}

	public void setWorkflowChannelProvider(IWorkflowChannelProviderInterface asynchronousProvider) {
	}

	public void addWorkTypeToEventIgnoreList(String workType) {
	}
}
