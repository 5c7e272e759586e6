/*
 * Declares what a channel adapter offers the interaction manager over one media channel. This
 * covers setup and teardown, agent availability changes including pending states, and handling of
 * individual interactions. It also covers commands, user data and property queries, and
 * registration of active channels, work types and log messages. Implementations connect in
 * initialise and report failure with ChannelProviderConnectFailureException.
 */
package com.norlabex.interactionManager;

import com.norlabex.interactionManager.init.LoginParameters;

import java.util.List;

public interface ChannelProvider extends IChannelProviderInterface
{
	/**
	 * Takes the media settings as key-value pairs.
	 */
	public abstract void initialise(List<KeyValuePair> media) throws ChannelProviderConnectFailureException;
	public abstract void shutdown();
	public abstract boolean isChannelProviderValid(boolean register);
	public abstract boolean isOutOfService();
	public abstract void register(LoginParameters lp);
	public abstract void unregister(int channelAdapterID);
	public abstract void outOfService(String cause);
	public abstract void setAvailable(int reasonCode, int workMode, int auxCode);
	public abstract void setUnavailable(int reasonCode, int workMode, int auxCode);
	/**
	 * The reason is given as text rather than a code, mirroring the two forms AvailabilityChange
	 * carries.
	 */
	public abstract void setUnavailable(String reason, int workMode, int auxCode);
	public abstract boolean isAvailable();
	public abstract void setPendingAvailable();
	public abstract void setPendingUnavailable();
	public abstract void swingIn();
	public abstract void swingOut();
	public abstract void accept(InteractionInterface si);
	public abstract void release(InteractionInterface si);
	public abstract void release(InteractionInterface si, String releaseReasonString);
	public abstract void markWorkDone(InteractionInterface si);
	/**
	 * Runs a control string with parameters, either against one interaction or, in the next form,
	 * without one.
	 */
	public abstract void execute(InteractionInterface si, String controlString, List params);
	public abstract void execute(String controlString, List params);
	public abstract List getUserData(InteractionInterface si, String key);
	public abstract Object getProperty(InteractionInterface si, @SuppressWarnings("rawtypes") List properties);
	public abstract boolean isLoggedIn();
	public abstract boolean hasCapability(int capabilityMask);
    public abstract void cleanup();
    @SuppressWarnings("unchecked")
	public abstract boolean handlesMultipleWorkTypes();
    public abstract void addActiveChannel(String channel);
    public abstract void clearActiveChannels();
    public abstract void addInfoLogMessage(String message);
    public abstract void addErrorLogMessage(String message);
    public abstract void addDebugLogMessage(String message);
    public abstract void addWorkType(String shortDescription);
}
