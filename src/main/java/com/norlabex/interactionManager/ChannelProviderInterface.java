/*
 * Wraps a ChannelProvider held in a protected field and forwards each IChannelProviderInterface
 * call to it unchanged. Every forwarding method first calls isChannelProviderValid(true), so a
 * null provider logs ERROR_MESSAGE and the call falls back instead of throwing. The fallbacks are:
 * void calls do nothing; isAvailable, isLoggedIn, hasCapability and handlesMultipleWorkTypes
 * return false; isOutOfService returns true; getUserData and getProperty return null;
 * getChannelTypeName returns "UNKNOWN". The class assigns the field only in clear(), which cleans
 * up the provider and resets the field to null, so every later call takes its fallback.
 */
package com.norlabex.interactionManager;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.interactionManager.init.LoginParameters;

import java.rmi.RemoteException;
import java.util.List;

/**
 * The base class for all IChannelProviderInterface implementations.
 *
 * @see com.norlabex.interactionManager.IChannelProviderInterface
 */
public class ChannelProviderInterface implements IChannelProviderInterface {
    /**
     * Fixed serialization id, needed because IChannelProviderInterface extends Serializable;
     * changing it makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = -550123302861788493L;

    /**
     * The wrapped provider, and the only state this class keeps. Null means not instantiated. It
     * is protected, so subclasses and same-package code can assign it.
     */
    protected ChannelProvider channelProvider;

    protected static final String ERROR_MESSAGE = "ChannelProvider is null: possibly failed to instantiate. Check system properties are correct for channel provider.";

    /**
     * Will perform a quick check to determine if the channel provider object is valid to use, ie. has been instantiated. The calls
     * made through this interface do nothing when the channel provider is missing instead of throwing an exception.
     *
     * @param displayError whether to log an error when the channel provider is missing
     * @return boolean true if valid
     */
    public boolean isChannelProviderValid(boolean displayError) {
        // Null is the only invalid state checked. A non-null provider counts as valid even if it
        // is logged out or out of service.
        if (channelProvider == null) {
            if (displayError) {
                ShipsLog.out.asError(ERROR_MESSAGE, ERROR_MESSAGE);
            }
            return false;
        } else {
            return true;
        }
    }

    public void initialise(List initialiseProperties) throws ChannelProviderConnectFailureException, RemoteException {
        // With a null provider nothing is initialised and no
        // ChannelProviderConnectFailureException is raised; the caller only sees the logged error.
        if (isChannelProviderValid(true)) {
            channelProvider.initialise(initialiseProperties);
        }
    }

    public boolean isAvailable() throws RemoteException {
        if (isChannelProviderValid(true)) {
            return channelProvider.isAvailable();
        } else {
            // A missing provider is reported as not available rather than as an error.
            return false;
        }
    }

    public void register(LoginParameters loginParams) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.register(loginParams);
        }
    }

    public void activate(List activateParameters) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.activate(activateParameters);
        }
    }

    public void setAvailable(int reasonCode, int workMode, int additionalState) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.setAvailable(reasonCode, workMode, additionalState);
        }
    }

    public void setUnavailable(int reasonCode, int workMode, int additionalState) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.setUnavailable(reasonCode, workMode, additionalState);
        }
    }

    /**
     * Three-argument variant that takes a text reason instead of a numeric code. This class has no
     * matching setAvailable(String, int, int).
     */
    public void setUnavailable(String reason, int workMode, int additionalState) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.setUnavailable(reason, workMode, additionalState);
        }
    }

    public void setAvailable(String reason, int reasonCode, int workMode, int additionalState) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.setAvailable(reason, reasonCode, workMode, additionalState);
        }
    }

    public void setUnavailable(String reason, int reasonCode, int workMode, int additionalState) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.setUnavailable(reason, reasonCode, workMode, additionalState);
        }
    }

    public void setPendingAvailable() throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.setPendingAvailable();
        }
    }

    public void setPendingUnavailable() throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.setPendingUnavailable();
        }
    }

    public void shutdown() throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.shutdown();
        }
    }

    public void unregister(int reasonCode) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.unregister(reasonCode);
        }
    }

    public void swingIn() throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.swingIn();
        }
    }

    public void swingOut() throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.swingOut();
        }
    }

    public void accept(InteractionInterface interaction) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.accept(interaction);
        }
    }

    /**
     * The method name and parameter list are passed through unvalidated; their meaning is up to
     * the provider.
     */
    public void execute(InteractionInterface interaction, String methodName, List methodParameters) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.execute(interaction, methodName, methodParameters);
        }
    }

    public void execute(String methodName, List methodParameters) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.execute(methodName, methodParameters);
        }
    }

    public void markWorkDone(InteractionInterface interaction) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.markWorkDone(interaction);
        }
    }

    public void release(InteractionInterface interaction) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.release(interaction);
        }
    }

    public void release(InteractionInterface interaction, String reason) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.release(interaction, reason);
        }
    }

    public List getUserData(InteractionInterface interaction, String key) throws RemoteException {
        // Stays null when the provider is missing, so callers must handle a null list as well as
        // whatever the provider returns.
        List userData = null;
        if (isChannelProviderValid(true)) {
            userData = channelProvider.getUserData(interaction, key);
        }
        return userData;
    }

    public void setUserData(InteractionInterface interaction, List nameValuePairList) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.setUserData(interaction, nameValuePairList);
        }
    }

    public Object getProperty(InteractionInterface interaction, List parameters) throws RemoteException {
        // Null here means either that the provider is missing or that the provider itself returned
        // null; the caller cannot tell which.
        Object property = null;
        if (isChannelProviderValid(true)) {
            property = channelProvider.getProperty(interaction, parameters);
        }
        return property;
    }

    /**
     * Is this ChannelProvider in a logged-in state?
     */
    public boolean isLoggedIn() throws RemoteException {
        if (isChannelProviderValid(true)) {
            return channelProvider.isLoggedIn();
        }
        // A missing provider is never reported as logged in.
        return false;
    }

    /**
     * Is this ChannelProvider out of service? Also true when there is no channel provider.
     */
    public boolean isOutOfService() throws RemoteException {
        if (isChannelProviderValid(true)) {
            return channelProvider.isOutOfService();
        }
        // Defaults to true, the opposite of isLoggedIn and isAvailable, so that a missing provider
        // never looks usable.
        return true;
    }

    public void handleChannelNotConnected(String channelType) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.handleChannelNotConnected(channelType);
        }
    }

    /**
     * Without a provider no capability is reported, whatever code is asked for.
     */
    public boolean hasCapability(int capability) {
        if (isChannelProviderValid(true)) {
            return channelProvider.hasCapability(capability);
        }
        return false;
    }

    /**
     * Cleans up the channel provider and drops the reference to it.
     */
    public void clear() {
        // Checks the field directly rather than through isChannelProviderValid, so clearing an
        // already-empty wrapper logs nothing and does nothing. Calling clear twice is harmless.
        if (channelProvider != null) {
            channelProvider.cleanup();
            // Dropping the reference after cleanup sends every later forwarding call down its
            // fallback path instead of into a provider that has already been cleaned up.
            channelProvider = null;
        }
    }

    public String getChannelTypeName() throws RemoteException {
        if (isChannelProviderValid(true)) {
            return channelProvider.getChannelTypeName();
        } else {
            // Placeholder name returned when there is no provider, so callers always get a
            // non-null string from this wrapper.
            return "UNKNOWN";
        }
    }

    public boolean handlesMultipleWorkTypes() {
        if (isChannelProviderValid(true)) {
            return channelProvider.handlesMultipleWorkTypes();
        } else {
            return false;
        }
    }

    public void addActiveChannel(String channel) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.addActiveChannel(channel);
        }
    }

    /**
     * The workflow provider reference is handed over only when a provider exists. Otherwise it is
     * dropped, and setting it again after the provider is assigned is the caller's job.
     */
    public void setWorkflowChannelProvider(IWorkflowChannelProviderInterface asynchronousProvider) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.setWorkflowChannelProvider(asynchronousProvider);
        }
    }

    public void addWorkTypeToEventIgnoreList(String workType) throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.addWorkTypeToEventIgnoreList(workType);
        }
    }

    public void clearActiveChannels() throws RemoteException {
        if (isChannelProviderValid(true)) {
            channelProvider.clearActiveChannels();
        }
    }
}
