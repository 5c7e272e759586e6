/*
 * Adapts a dialler channel provider to the IDiallerChannelProviderInterface contract. The provider
 * is either handed in ready-made or built by reflection from a class name. When it is built from a
 * class name, it is given this adapter, the controller, a log file and three linked state machines
 * for calls, agent state and the server. Every public operation follows one pattern: check
 * isChannelProviderValid(true), and only if it passes, forward the call unchanged to the provider
 * cast to DiallerChannelProvider. When the check fails nothing is forwarded: void methods return
 * quietly and the two boolean methods return false.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.interactionManager.ChannelProviderInterface;
import com.norlabex.interactionManager.DiallerChannelProvider;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.common.agent.AgentStateFSM;
import com.norlabex.interactionManager.common.call.InteractionFSM;
import com.norlabex.interactionManager.common.server.ServerFSM;
import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;
import com.norlabex.interactionManager.init.AbstractDiallerChannelProvider;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DiallerChannelProviderInterface extends ChannelProviderInterface implements IDiallerChannelProviderInterface {
    /**
     * Fixed id for Java serialization; changing it stops previously serialized instances from
     * being read back.
     */
    private static final long serialVersionUID = 7167360024744610456L;

    /**
     * Stores the provider as given. Unlike the class-name constructor, it sets no back-reference,
     * controller, log or state machines, so any such wiring is left to the caller.
     */
    public DiallerChannelProviderInterface(AbstractDiallerChannelProvider channelProvider) {
        this.channelProvider = channelProvider;
    }

    /**
     * Builds the provider from a class name. If loading, instantiation or the cast fails, the
     * inherited channelProvider is set to null and none of the wiring happens.
     */
    public DiallerChannelProviderInterface(IChannelProviderController controller, String implementingClass) {

        channelProvider = instantiateChannelProvider(controller, implementingClass);
    }

    /**
     * This and the next two factories are package-private, so a subclass in the same package can
     * override them to supply other state machines; all three tag what they build with "DIALLER".
     */
    InteractionFSM getCallFSM(IChannelProviderController controller, ILog diallerLog) {
        return new InteractionFSM(controller, diallerLog, "DIALLER");
    }

    AgentStateFSM getAgentStateFSM(IChannelProviderController controller, ILog diallerLog) {
        return new AgentStateFSM(controller, diallerLog, "DIALLER");
    }

    ServerFSM getServerFSM(IChannelProviderController controller) {
        return new ServerFSM(controller, "DIALLER");
    }

    /**
     * Returns null, with nothing wired, when createChannelProvider failed; otherwise returns the
     * provider connected to this adapter, the controller and the three state machines.
     */
    private AbstractDiallerChannelProvider instantiateChannelProvider(IChannelProviderController controller, String implementingClass) {
        AbstractDiallerChannelProvider createdChannelProvider = createChannelProvider(implementingClass);

        if (createdChannelProvider != null) {
            createdChannelProvider.setDiallerChannelProviderInterface(this);
            createdChannelProvider.setController(controller);

            createdChannelProvider.
                    initialiseLogFile("interactionManager.providers.dialler.log", new HashMap<String, String>(), "");

            // The log is read back only after initialiseLogFile has run, and that same ILog
            // instance goes to the controller and to the call and agent-state machines.
            ILog diallerLog = createdChannelProvider.getLog();

            controller.setLog(diallerLog);

            InteractionFSM callFSM = getCallFSM(controller, diallerLog);

            createdChannelProvider.setCallFSM(callFSM);
            AgentStateFSM agentStateFSM = getAgentStateFSM(controller, diallerLog);
            createdChannelProvider.setAgentStateFSM(agentStateFSM);
            // The call and agent-state machines hold references to each other, and the server
            // machine, which gets no log, holds both; the provider keeps all three.
            callFSM.setAgentStateFSM(agentStateFSM);
            agentStateFSM.setCallFSM(callFSM);
            ServerFSM serverFSM = getServerFSM(controller);
            serverFSM.setAgentStateFSM(agentStateFSM);
            serverFSM.setCallFSM(callFSM);
            createdChannelProvider.setServerFSM(serverFSM);
        }

        return createdChannelProvider;
    }

    /**
     * Needs a class with an accessible no-argument constructor that extends
     * AbstractDiallerChannelProvider. Any Exception, including ClassNotFoundException,
     * InstantiationException or a failed cast, is logged with its localized message and turned
     * into a null result. Errors such as ExceptionInInitializerError are not caught.
     */
    private AbstractDiallerChannelProvider createChannelProvider(String implementingClass) {
        AbstractDiallerChannelProvider createdChannelProvider = null;
        try {
            createdChannelProvider = (AbstractDiallerChannelProvider) Class.forName(
                    implementingClass).newInstance();
        } catch (Exception e) {
            ShipsLog.out.asError("Failed to create DiallerChannelProvider interface",e.getLocalizedMessage());
        }

        return createdChannelProvider;
    }

    /**
     * Casts the inherited field on each call, so a stored provider that is not a
     * DiallerChannelProvider throws ClassCastException here, while a null field comes back as
     * null.
     */
    @Override
    public DiallerChannelProvider getChannelProvider()  throws RemoteException {
        return (DiallerChannelProvider) this.channelProvider;
    }

    @Override
    public void doNotCall(InteractionInterface interaction) throws RemoteException {

        // This is the guard used throughout: when isChannelProviderValid(true) fails, the request
        // is dropped and the method simply returns.
        if (isChannelProviderValid(true)) {
            this.getChannelProvider().doNotCall(interaction);
        }
    }

    /**
     * This is the four-argument callback overload; the five-argument one further down takes a
     * DiallerInteraction and adds a deltaTime string.
     */
    @Override
    public void setCallback(InteractionInterface interaction,
                            Date callbackDate,
                            String customerName,
                            String phoneNumber) throws RemoteException {

        if (isChannelProviderValid(true)) {
            getChannelProvider().setCallback(interaction, callbackDate, customerName, phoneNumber);
        }
    }

    @Override
    public void alternate(InteractionInterface interaction) throws RemoteException {

        if (isChannelProviderValid(true)) {
            getChannelProvider().alternate(interaction);
        }
    }

    @Override
    public void connect(InteractionInterface interaction) throws RemoteException {

        if (isChannelProviderValid(true)) {
            getChannelProvider().connect(interaction);
        }
    }

    @Override
    public void consultConferenceExecute(InteractionInterface interaction) throws
    RemoteException {

        if (isChannelProviderValid(true)) {
            getChannelProvider().consultConferenceExecute(interaction);
        }
    }

    @Override
    public void consultConferenceStart(InteractionInterface interaction) throws
    RemoteException {

        if (isChannelProviderValid(true)) {
            getChannelProvider().consultConferenceStart(interaction);
        }
    }

    @Override
    public void consultTransferExecute(InteractionInterface interaction) throws
    RemoteException {

        if (isChannelProviderValid(true)) {
            getChannelProvider().consultTransferExecute(interaction);
        }
    }

    @Override
    public void consultTransferStart(InteractionInterface interaction) throws
    RemoteException {

        if (isChannelProviderValid(true)) {
            getChannelProvider().consultTransferStart(interaction);
        }
    }

    @Override
    public void hold(InteractionInterface interaction) throws RemoteException {


        if (isChannelProviderValid(true)) {
            getChannelProvider().hold(interaction);
        }
    }

    @Override
    public void releaseConsult(InteractionInterface interaction) throws RemoteException {

        if (isChannelProviderValid(true)) {
            getChannelProvider().releaseConsult(interaction);
        }
    }

    @Override
    public void retrieve(InteractionInterface interaction) throws RemoteException {

        if (isChannelProviderValid(true)) {
            getChannelProvider().retrieve(interaction);
        }
    }

    @Override
    public void singleStepConference(InteractionInterface interaction) throws
    RemoteException {

        if (isChannelProviderValid(true)) {
            getChannelProvider().singleStepConference(interaction);
        }
    }

    @Override
    public void singleStepTransfer(InteractionInterface interaction) throws RemoteException {

        if (isChannelProviderValid(true)) {
            getChannelProvider().singleStepTransfer(interaction);
        }
    }

    /**
     * Starts at false and keeps that value when the guard fails, so false can mean either no
     * interaction in progress or no usable provider.
     */
    @Override
    public boolean isInteractionInProgress() throws RemoteException {

        boolean isInProgress = false;

        if (isChannelProviderValid(true)) {
            isInProgress = getChannelProvider().isInteractionInProgress();
        }

        return isInProgress;
    }

	public void doNotCall(DiallerInteraction interaction) throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().doNotCall(interaction);
        }
	}

	@Override
	public void markWorkDone(DiallerInteraction interaction, String outcome) throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().markWorkDone(interaction, outcome);
        }
	}

	@Override
	public void attachToJob(String jobName) throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().attachToJob(jobName);
        }
		
	}

	@Override
	public void detachFromJob() throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().detachFromJob();
        }
		
	}

	/**
	 * Returns void, so any job list the provider produces is not passed back through this call.
	 */
	@Override
	public void listAvailableJobs() throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().listAvailableJobs();
        }
		
	}

	/**
	 * The Boolean flag is passed on as is, null included; the same holds for the other isInbound
	 * parameters.
	 */
	@Override
	public void listCallFields(Boolean isInbound) throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().listCallFields(isInbound);
        }
		
	}

	@Override
	public void prepareForCallback(List callbackParameters)
			throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().prepareForCallback(callbackParameters);
        }
	
	}

	@Override
	public void setCallField(String fieldName, String value, Boolean isInbound) throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().setCallField(fieldName, value, isInbound);
        }
		
	}

	/**
	 * Job-targeted transfer and conference starts pass the job name alongside the interaction; the
	 * matching Execute methods take only the interaction.
	 */
	@Override
	public void singleStepTransferToJob(InteractionInterface interaction, String jobName) throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().singleStepTransferToJob(interaction, jobName);
        }
		
	}

	@Override
	public void consultTransferToJobStart(InteractionInterface interaction, String jobName) throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().consultTransferToJobStart(interaction, jobName);
        }
		
	}

	@Override
	public void consultTransferToJobExecute(InteractionInterface interaction) throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().consultTransferToJobExecute(interaction);
        }
		
	}

	@Override
	public void includeInRecord(String fieldName, Boolean isInbound) throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().includeInRecord(fieldName, isInbound);
        }
		
	}

	@Override
	public void singleStepConferenceToJob(InteractionInterface interaction, String jobName) throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().singleStepConferenceToJob(interaction, jobName);
        }
		
	}

	@Override
	public void consultConferenceToJobStart(InteractionInterface interaction, String jobName) throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().consultConferenceToJobStart(interaction, jobName);
        }
		
	}

	@Override
	public void consultConferenceToJobExecute(InteractionInterface interaction) throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().consultConferenceToJobExecute(interaction);
        }
		
	}

	/**
	 * Returns void, so the field's value is not handed back through this method.
	 */
	@Override
	public void readField(String fieldName, Boolean isInbound) throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().readField(fieldName, isInbound);
        }
		
	}

    /**
     * Forwards the DiallerInteraction, date, deltaTime, name and number in the same order they
     * arrive.
     */
    @Override
    public void setCallback(DiallerInteraction diallerInteraction,
			Date callbackDate, String deltaTime, String customerName,
			String phoneNumber) throws RemoteException {
		if (isChannelProviderValid(true)) {
			getChannelProvider().setCallback(diallerInteraction, callbackDate, deltaTime, customerName, phoneNumber);
        }
	}

	/**
	 * Forwarded only when isChannelProviderValid(true) passes; otherwise false.
	 */
	@Override
	public boolean commence(InteractionInterface interaction, Boolean manuallyMakeCall) throws RemoteException
	{
		if (isChannelProviderValid(true))
		{
			return getChannelProvider().commence(interaction, manuallyMakeCall);
		}
		return false;
	}

	/**
	 * Forwarded only when isChannelProviderValid(true) passes.
	 */
	@Override
	public void rejectCall(InteractionInterface interaction) throws RemoteException
	{
		if (isChannelProviderValid(true))
		{
			getChannelProvider().rejectCall(interaction);
        }
	}

	@Override
	public void connectHeadset() throws RemoteException
	{
		if (isChannelProviderValid(true))
		{
			getChannelProvider().connectHeadset();
        }
	}

	@Override
	public void disconnectHeadset() throws RemoteException
	{
		if (isChannelProviderValid(true))
		{
			getChannelProvider().disconnectHeadset();
        }
	}
}
