/*
 * Adapts a telephony channel provider to ITelephonyChannelProviderInterface: it either wraps a
 * provider it is given or builds one by reflection from a class name and wires it up. Wiring gives
 * the provider a back-reference to this adapter and the controller, opens its log and shares it
 * with the controller, then creates call, agent-state and server state machines tagged "TELEPHONY"
 * and links them to each other and to the provider. Each interaction and query method first checks
 * isChannelProviderValid(true) and forwards only when that passes; otherwise void methods do
 * nothing and queries return false or null.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.interactionManager.ChannelProviderInterface;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.ITelephonyChannelProviderInterface;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.TelephonyInteraction;
import com.norlabex.interactionManager.common.agent.AgentStateFSM;
import com.norlabex.interactionManager.common.call.InteractionFSM;
import com.norlabex.interactionManager.common.server.ServerFSM;
import com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

public class TelephonyChannelProviderInterface extends ChannelProviderInterface implements ITelephonyChannelProviderInterface
{
	static final long serialVersionUID = 2887551981062866303L;

	/**
	 * The provider is used as given; none of the wiring done by instantiateChannelProvider
	 * (controller, log, state machines) is applied here.
	 */
	public TelephonyChannelProviderInterface(AbstractTelephonyChannelProvider channelProvider)
	{
		this.channelProvider = channelProvider;
	}

	/**
	 * If the class cannot be created, channelProvider is left null.
	 */
	public TelephonyChannelProviderInterface(IChannelProviderController controller, String className)
	{
		this.channelProvider = instantiateChannelProvider(controller, className);
	}

	/**
	 * Needs a class with an accessible no-argument constructor that is an
	 * AbstractTelephonyChannelProvider; a missing class, a failing constructor or a class of
	 * another type (the cast throws ClassCastException) is caught, logged with only its localized
	 * message, and yields null.
	 */
	AbstractTelephonyChannelProvider createChannelProvider(String className)
	{
		AbstractTelephonyChannelProvider createdChannelProvider = null;
		try
		{
			createdChannelProvider = (AbstractTelephonyChannelProvider)Class.forName(className).newInstance();
			return createdChannelProvider;
		}
		catch (Exception e)
		{
			ShipsLog.out.asError("Failed to create TelephonyChannelProvider interface", e.getLocalizedMessage());
			// Still null here, since the assignment never completes when forName, newInstance or
			// the cast throws.
			return createdChannelProvider;
		}
	}

	/**
	 * These three factories are package-private and non-final, so a subclass in this package can
	 * supply different state machines; instantiateChannelProvider calls them in the order call,
	 * agent state, server.
	 */
	InteractionFSM getCallFSM(IChannelProviderController controller, ILog telephonyLog)
	{
		return new InteractionFSM(controller, telephonyLog, "TELEPHONY");
	}

	AgentStateFSM getAgentStateFSM(IChannelProviderController controller, ILog telephonyLog)
	{
		return new AgentStateFSM(controller, telephonyLog, "TELEPHONY");
	}

	ServerFSM getServerFSM(IChannelProviderController controller)
	{
		return new ServerFSM(controller, "TELEPHONY");
	}

	private AbstractTelephonyChannelProvider instantiateChannelProvider(IChannelProviderController controller, String className)
	{
		AbstractTelephonyChannelProvider createdChannelProvider = this.createChannelProvider(className);
		if (createdChannelProvider != null)
		{
			createdChannelProvider.setTelephonyChannelProviderInterface(this);
			createdChannelProvider.setController(controller);
			// The log is opened before getLog is read, so the controller and both state machines
			// below receive the provider's telephony log.
			createdChannelProvider.initialiseLogFile("interactionManager.providers.telephony.log", new HashMap<>(), "");
			ILog telephonyLog = createdChannelProvider.getLog();
			controller.setLog(telephonyLog);
			InteractionFSM callFSM = this.getCallFSM(controller, telephonyLog);
			createdChannelProvider.setCallFSM(callFSM);
			AgentStateFSM agentStateFSM = this.getAgentStateFSM(controller, telephonyLog);
			createdChannelProvider.setAgentStateFSM(agentStateFSM);
			// The call and agent-state machines refer to each other, so both are created before
			// either link is set.
			callFSM.setAgentStateFSM(agentStateFSM);
			agentStateFSM.setCallFSM(callFSM);
			// Built last because it is linked to both machines created above.
			ServerFSM serverFSM = this.getServerFSM(controller);
			serverFSM.setAgentStateFSM(agentStateFSM);
			serverFSM.setCallFSM(callFSM);
			createdChannelProvider.setServerFSM(serverFSM);
		}
		// Null when createChannelProvider failed; no wiring happens in that case.
		return createdChannelProvider;
	}

	public AbstractTelephonyChannelProvider getChannelProvider()
	{
		// Casts the inherited field, so a provider of another type would throw ClassCastException
		// here.
		return (AbstractTelephonyChannelProvider)(this.channelProvider);
	}

	public void accept(InteractionInterface interaction) throws RemoteException
	{
		// Same gate in each forwarding method: if the provider check fails the request is silently
		// dropped.
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().accept(interaction);
		}
	}

	public void markWorkDone(InteractionInterface interaction) throws RemoteException
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().markWorkDone(interaction);
		}
	}

	public void hold(InteractionInterface interaction) throws RemoteException
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().hold(interaction);
		}
	}

	public boolean isLoggedIn()throws RemoteException
	{
		if (this.isChannelProviderValid(true))
		{
			// Reads the inherited field directly without the telephony cast, so only the base
			// provider type is needed here.
			return(channelProvider.isLoggedIn());
		}
		return false;
	}

	public void connect(InteractionInterface interaction) throws RemoteException
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().connect(interaction);
		}
	}

	public void release(InteractionInterface interaction) throws RemoteException
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().release(interaction);
		}
	}

	public void retrieve(InteractionInterface interaction) throws RemoteException
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().retrieve(interaction);
		}
	}

	public void singleStepTransfer(InteractionInterface interaction) throws RemoteException
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().singleStepTransfer(interaction);
		}
	}

	public void consultTransferStart(InteractionInterface interaction) throws RemoteException
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().consultTransferStart(interaction);
		}
	}

	public void consultTransferExecute(InteractionInterface interaction) throws RemoteException
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().consultTransferExecute(interaction);
		}
	}

	public void singleStepConference(InteractionInterface interaction) throws RemoteException
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().singleStepConference(interaction);
		}
	}

	public void consultConferenceStart(InteractionInterface interaction) throws RemoteException
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().consultConferenceStart(interaction);
		}
	}

	public void consultConferenceExecute(InteractionInterface interaction) throws RemoteException
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().consultConferenceExecute(interaction);
		}
	}

	public void releaseConsult(InteractionInterface interaction) throws RemoteException
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().releaseConsult(interaction);
		}
	}

	public void alternate(InteractionInterface interaction) throws RemoteException
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().alternate(interaction);
		}
	}

	public void execute(InteractionInterface interaction, String serviceName, List values) throws RemoteException
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().execute(interaction, serviceName, values);
		}
	}

	public void execute(String serviceName, List values) throws RemoteException
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().execute(serviceName, values);
		}
	}

	/**
	 * Returns null when the provider check fails, so callers must handle a null list.
	 */
	public List getUserData(TelephonyInteraction interaction, String criteriaName)
	{
		if (this.isChannelProviderValid(true))
		{
			return(this.getChannelProvider().getUserData(interaction, criteriaName));
		}
		return null;
	}

	@SneakyThrows
	public void setUserData(TelephonyInteraction interaction, List userData)
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().setUserData(interaction, userData);
		}
	}

	public boolean isInteractionInProgress()throws RemoteException
	{
		// Stays false when the provider check fails, so an invalid provider reports no interaction
		// in progress.
		boolean result = false;
		if (this.isChannelProviderValid(true))
		{
			result = this.getChannelProvider().isInteractionInProgress();
		}
		return result;
	}

	public void postLoginFailureEvent(String strType, String reason)
	{
		if (this.isChannelProviderValid(true))
		{
			this.getChannelProvider().postLoginFailureEvent(strType, reason);
		}
	}

	/**
	 * Goes through postLoginFailureEvent, so when the provider check fails no login failure event
	 * is posted at all.
	 */
	public void handleChannelNotConnected(String strType)
	{
		String reason = "Can not login because channel is not connected.";
		this.postLoginFailureEvent(strType, reason);
	}
}
