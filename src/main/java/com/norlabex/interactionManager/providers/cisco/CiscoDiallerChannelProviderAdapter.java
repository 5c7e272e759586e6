/*
 * Adapts a GTCiscoChannelProvider to the IDiallerChannelProviderInterface contract by forwarding a
 * subset of calls to the wrapped provider. Call-control operations such as accept, release, hold,
 * retrieve, consult transfer and conference, alternate, user data, properties and work completion
 * are passed straight through with the same arguments. Lifecycle, login, agent-state, job,
 * callback and field operations throw UnsupportedOperationException, and a few headset and channel
 * methods do nothing. The adapter keeps no state of its own beyond the wrapped provider, so any
 * ordering or state rules come from that provider.
 */
package com.norlabex.interactionManager.providers.cisco;

import com.norlabex.interactionManager.ChannelProviderConnectFailureException;
import com.norlabex.interactionManager.DiallerChannelProvider;
import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.interactionManager.IWorkflowChannelProviderInterface;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.KeyValuePair;
import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;
import com.norlabex.interactionManager.init.LoginParameters;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

public class CiscoDiallerChannelProviderAdapter implements IDiallerChannelProviderInterface
{
	/**
	 * Version stamp that Java serialization compares when an instance is read back.
	 */
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * Target of every forwarding method; set once in the constructor and never reassigned, and not
	 * checked for null, so a null here first surfaces as a NullPointerException from whichever
	 * forwarding method runs first.
	 */
	private final GTCiscoChannelProvider			ciscoCP;
	
	public CiscoDiallerChannelProviderAdapter(GTCiscoChannelProvider ciscoCP)
	{
		super();
		
		this.ciscoCP = ciscoCP;
	}

	@Override
	public boolean isInteractionInProgress() throws RemoteException
	{
		// UnsupportedOperationException is unchecked and is not part of the declared
		// RemoteException, so callers that catch only RemoteException will not stop it; the same
		// holds for every throwing method in this class.
		throw new UnsupportedOperationException();
	}

	@Override
	public void initialise(List<KeyValuePair> initialiseProperties) throws ChannelProviderConnectFailureException, RemoteException
	{
		// Initialisation is not done through this adapter, so the wrapped provider must be set up
		// before it is passed to the constructor.
		throw new UnsupportedOperationException();
	}

	@Override
	public void shutdown() throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isChannelProviderValid(boolean displayError) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void register(LoginParameters loginParams) throws RemoteException
	{
		// Agent login and logout through this adapter both throw, as do the agent-state methods
		// that follow.
		throw new UnsupportedOperationException();
	}

	@Override
	public void unregister(int reasonCode) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isOutOfService() throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void activate(List activateParameters) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setAvailable(int reasonCode, int workMode, int additionalState) throws RemoteException
	{
		// Both overloads of setAvailable and setUnavailable throw, with or without a reason
		// string.
		throw new UnsupportedOperationException();
	}

	@Override
	public void setUnavailable(int reasonCode, int workMode, int additionalState) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setAvailable(String reason, int reasonCode, int workMode, int additionalState) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setUnavailable(String reason, int reasonCode, int workMode, int additionalState) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isAvailable() throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setPendingAvailable() throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setPendingUnavailable() throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void swingIn() throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void swingOut() throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void accept(InteractionInterface interaction) throws RemoteException
	{
		// Pure pass-through; interaction validation and any errors come from the wrapped provider.
		ciscoCP.accept(interaction);
	}

	@Override
	public void release(InteractionInterface interaction) throws RemoteException
	{
		// Both release overloads forward; the one with a reason passes the string unchanged.
		ciscoCP.release(interaction);
	}

	@Override
	public void release(InteractionInterface interaction, String reason) throws RemoteException
	{
		ciscoCP.release(interaction, reason);
	}

	@Override
	public void markWorkDone(InteractionInterface interaction) throws RemoteException
	{
		ciscoCP.markWorkDone(interaction);
	}

	@Override
	public void execute(InteractionInterface interaction, String methodName, List methodParameters) throws RemoteException
	{
		// Method name and parameter list are passed untouched, so any lookup or dispatch by name
		// happens in the wrapped provider; the overload without an interaction below forwards the
		// same way.
		ciscoCP.execute(interaction, methodName, methodParameters);
	}

	@Override
	public void execute(String methodName, List methodParameters) throws RemoteException
	{
		ciscoCP.execute(methodName, methodParameters);
	}

	@Override
	public List getUserData(InteractionInterface interaction, String key) throws RemoteException
	{
		// Returns whatever list the wrapped provider returns, without wrapping it.
		return ciscoCP.getUserData(interaction, key);
	}

	@Override
	public void setUserData(InteractionInterface interaction, List nameValuePairList) throws RemoteException
	{
		ciscoCP.setUserData(interaction, nameValuePairList);
	}

	@Override
	public void handleChannelNotConnected(String channelType) throws RemoteException
	{
		// Connection-loss handling is not routed through this adapter and always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasCapability(int capability) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String getChannelTypeName() throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public DiallerChannelProvider getChannelProvider() throws RemoteException
	{
		// Callers cannot reach a DiallerChannelProvider through this adapter.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isLoggedIn() throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void connect(InteractionInterface interaction) throws RemoteException
	{
		// Connecting an interaction throws, while hold and retrieve below are forwarded.
		throw new UnsupportedOperationException();
	}

	@Override
	public void hold(InteractionInterface interaction) throws RemoteException
	{
		ciscoCP.hold(interaction);
	}

	@Override
	public void retrieve(InteractionInterface interaction) throws RemoteException
	{
		ciscoCP.retrieve(interaction);
	}

	@Override
	public void singleStepTransfer(InteractionInterface interaction) throws RemoteException
	{
		// Single-step transfer throws, so a transfer through this adapter has to use
		// consultTransferStart followed by consultTransferExecute.
		throw new UnsupportedOperationException();
	}

	@Override
	public void consultTransferStart(InteractionInterface interaction) throws RemoteException
	{
		// Begins the two-step consult transfer; consultTransferExecute completes it and
		// releaseConsult abandons the consult leg.
		ciscoCP.consultTransferStart(interaction);
	}

	@Override
	public void consultTransferExecute(InteractionInterface interaction) throws RemoteException
	{
		ciscoCP.consultTransferExecute(interaction);
	}

	@Override
	public void singleStepConference(InteractionInterface interaction) throws RemoteException
	{
		// Unlike single-step transfer, single-step conference is forwarded.
		ciscoCP.singleStepConference(interaction);
	}

	@Override
	public void consultConferenceStart(InteractionInterface interaction) throws RemoteException
	{
		ciscoCP.consultConferenceStart(interaction);
	}

	@Override
	public void consultConferenceExecute(InteractionInterface interaction) throws RemoteException
	{
		ciscoCP.consultConferenceExecute(interaction);
	}

	@Override
	public void releaseConsult(InteractionInterface interaction) throws RemoteException
	{
		ciscoCP.releaseConsult(interaction);
	}

	@Override
	public void alternate(InteractionInterface interaction) throws RemoteException
	{
		ciscoCP.alternate(interaction);
	}

	@Override
	public Object getProperty(InteractionInterface interaction, List parameters) throws RemoteException
	{
		// The property value is returned as the wrapped provider's Object, with no cast or
		// conversion here.
		return ciscoCP.getProperty(interaction, parameters);
	}

	@Override
	public void doNotCall(InteractionInterface interaction) throws RemoteException
	{
		// Do-not-call marking and both setCallback overloads throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public void setCallback(InteractionInterface interaction, Date date, String customerName, String phoneNumber) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setCallback(DiallerInteraction diallerInteraction, Date callbackDate, String deltaTime, String customerName, String phoneNumber) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void markWorkDone(DiallerInteraction interaction, String outcome) throws RemoteException
	{
		// Forwards the DiallerInteraction overload with an outcome; the one-argument markWorkDone
		// above takes any InteractionInterface and passes no outcome.
		ciscoCP.markWorkDone(interaction, outcome);
	}

	@Override
	public void attachToJob(String jobName) throws RemoteException
	{
		// All job-related operations here, including transfers and conferences to a job, throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public void detachFromJob() throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void listAvailableJobs() throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void prepareForCallback(List callbackParameters) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void listCallFields(Boolean b) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setCallField(String fieldName, String value, Boolean isInbound) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void singleStepTransferToJob(InteractionInterface interaction, String jobName) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void consultTransferToJobStart(InteractionInterface interaction, String jobName) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void consultTransferToJobExecute(InteractionInterface interaction) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void includeInRecord(String fieldName, Boolean isInbound) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void singleStepConferenceToJob(InteractionInterface interaction, String jobName) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void consultConferenceToJobStart(InteractionInterface interaction, String jobName) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void consultConferenceToJobExecute(InteractionInterface interaction) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void readField(String fieldName, Boolean isInbound) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Not an interface override and declares no RemoteException; the two-argument commence below
	 * delegates here.
	 */
	public boolean commence(InteractionInterface inDiallerInteraction)
	{
		return ciscoCP.commence(inDiallerInteraction);
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.interactionManager.IDiallerChannelProviderInterface#rejectCall(com.norlabex.interactionManager.InteractionInterface)
	 */
	@Override
    public void rejectCall(InteractionInterface inDiallerInteraction) {
        // Declares no RemoteException, so only unchecked exceptions from the wrapped provider can
        // leave it.
        ciscoCP.rejectCall(inDiallerInteraction);
    }

	@Override
	public boolean commence(InteractionInterface inDiallerInteraction, Boolean inDummyParam) throws RemoteException {
		// The Boolean argument is ignored, so null, true and false all give the same result as
		// commence with one argument.
		return commence(inDiallerInteraction);
	}

	@Override
	public boolean handlesMultipleWorkTypes() throws RemoteException {
		// Constant answer: this adapter reports a single work type regardless of the wrapped
		// provider.
		return false;
	}

	@Override
	public void addActiveChannel(String channel) throws RemoteException {
		// Adding an active channel throws, while clearActiveChannels below silently does nothing.
		throw new UnsupportedOperationException();
	}

    /**
     * Headset connect and disconnect are no-ops.
     */
    @Override
    public void connectHeadset() throws RemoteException {
    }

    @Override
    public void disconnectHeadset() throws RemoteException {
    }

    /**
     * The supplied workflow provider is discarded and not stored.
     */
    @Override
    public void setWorkflowChannelProvider(IWorkflowChannelProviderInterface asynchronousProvider) {
    }

	/**
	 * The work type is not recorded, so events of that type are not filtered here.
	 */
	@Override
	public void addWorkTypeToEventIgnoreList(String workType) throws RemoteException{
	}

	/**
	 * Empty body; there is no channel list here to clear.
	 */
	@Override
	public void clearActiveChannels() throws RemoteException {
	}
}
