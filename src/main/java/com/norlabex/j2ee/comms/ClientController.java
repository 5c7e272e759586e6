/*
 * Gives the client side an IClientController backed by the process engine EJB held by the
 * Controller superclass. Each method obtains the engine through getProcessEngine, forwards its
 * arguments unchanged and returns the engine's result as is. Dialogue input and exit, match
 * actions, SOAP messages, data and type lookups, and process runs all take this same path.
 * RemoteException and EJBException raised by the engine are wrapped in ClientControllerException,
 * so most methods present callers with one checked exception type.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.channel.dialogue.AppDialogueInfo;
import com.norlabex.common.channel.dialogue.IEcmaEventWrapper;
import com.norlabex.common.channel.dialogue.MatchActionInfo;
import com.norlabex.common.channel.dialogue.MatchActionResult;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.client.soap.ISoapMessage;
import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.comms.ClientControllerException;
import com.norlabex.common.comms.IBusinessProcessContext;
import com.norlabex.common.comms.IClientController;
import com.norlabex.common.util.DataHolder;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;

public class ClientController extends Controller implements IClientController, Serializable
{			
	private static final long serialVersionUID = -9053286288534461670L;

	public ClientController( GTProcessEngine processEngineEJB)
	{
		super(processEngineEJB);		
	}
	
	/**
	 * The initial input can be this representation of no input (with UI type refer).
	 * 
	 * The last input will be the exit.
	 * 
	 * @param commandDescriptors
	 * @return the command descriptors returned by the process engine
	 * @throws ClientControllerException
	 */
	public List<ISendCommandDescriptor> onInput(List<ISendCommandDescriptor> commandDescriptors) 
		throws ClientControllerException
	{
		List<ISendCommandDescriptor> returnedCommandDescriptors = new ArrayList<ISendCommandDescriptor>();
		
		try
		{			
			// The caller receives the engine's list itself, so its contents, its order and whether
			// it is null are all decided by the engine.
			returnedCommandDescriptors = getProcessEngine().onInput(commandDescriptors);			
			
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}
		catch(EJBException ejbe)
		{
			throw new ClientControllerException(ejbe);
		}
		
		return returnedCommandDescriptors;
	}
	
	public void onExit() throws ClientControllerException
	{
		try
		{
			// Nothing is returned on success; a failure reaches the caller either as
			// ClientControllerException or as a runtime exception other than EJBException.
			getProcessEngine().onExit();
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}
		catch(EJBException ejbe)
		{
			throw new ClientControllerException(ejbe);
		}
	}
	
	public AppDialogueInfo getCurrentDialogueState() throws ClientControllerException
	{
		AppDialogueInfo appDialogueInfo = null;
		
		try
		{
			// Nothing is cached, so each call asks the engine for the current dialogue state
			// again.
			appDialogueInfo = getProcessEngine().getCurrentDialogueState();
			
			return appDialogueInfo;			
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}
		catch(EJBException ejbe)
		{
			throw new ClientControllerException(ejbe);
		}
	}
	
	public HashMap getDialogueOutputRepresentations(String platform)
		throws ClientControllerException 
	{
		HashMap reps = null;
		
		try
		{
			// The platform name is forwarded unchanged, and the engine's untyped HashMap is
			// returned without inspection.
			reps = getProcessEngine().getDialogueOutputRepresentations(platform);
			
			return reps;
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}
		catch(EJBException ejbe)
		{
			throw new ClientControllerException(ejbe);
		}
	}	
	
	public MatchActionResult executeMatchAction(MatchActionInfo matchActionInfo, int pid) 
							throws ClientControllerException
	{
		MatchActionResult result = null;
		
		try
		{
			// pid is forwarded unchanged together with the match action; a null result from the
			// engine is returned as null.
			result = getProcessEngine().executeMatchAction(matchActionInfo,pid);
			
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}
		catch(EJBException ejbe)
		{
			// TODO may need to perform some logic to determine whether 
			// we have optimistically locked a record to the user
			throw new ClientControllerException(ejbe);
		}
		
		return result;
	}
	
	
	public Map loadEscapeProcedures() 
				throws ClientControllerException
	{
		Map result = null;
		
		try
		{
			// The map comes back untyped; its keys and values are whatever the engine supplies.
			result = getProcessEngine().loadEscapeProcedures();
			
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}
		catch(EJBException ejbe)
		{
			// TODO may need to perform some logic to determine whether 
			// we have optimistically locked a record to the user
			throw new ClientControllerException(ejbe);
		}

		return result;
	}
	
	public ISoapMessageResponse onSoapMessage(ISoapMessage soapMessage)
		throws ClientControllerException
	{		
		try
		{
			// The engine produces the SOAP response; this method adds only the exception wrapping.
			return getProcessEngine().onSoapMessage(soapMessage);
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}
		catch(EJBException ejbe)
		{
			throw new ClientControllerException(ejbe);
		}
	}
	
	public void onError(Exception e) throws ClientControllerException
	{
		try
		{
			// The reported exception is passed to the engine as data; only failures of the call
			// itself are wrapped and thrown.
			getProcessEngine().onError(e);
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}
		catch(EJBException ejbe)
		{
			throw new ClientControllerException(ejbe);
		}
	}

	public List getCommandDescriptors() throws ClientControllerException 
	{
		List commandDescriptors = null;
		
		try
		{
			// The raw List from the engine is returned with no element type checked here.
			commandDescriptors = getProcessEngine().getCommandDescriptors();
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}
		catch(EJBException ejbe)
		{
			throw new ClientControllerException(ejbe);
		}
			
		return commandDescriptors;
	}
	
	public IBusinessProcessContext getBusinessProcessContext() 
		throws ClientControllerException 
	{
		IBusinessProcessContext businessProcessContext = null;
		
		try
		{
			// The context object is the engine's own result and is returned as is.
			businessProcessContext = getProcessEngine().getBusinessProcessContext();
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}
		catch(EJBException ejbe)
		{
			throw new ClientControllerException(ejbe);
		}
		
		return businessProcessContext;
	}

	public void initialiseConnectingAgent(IAgent agent)
		throws ClientControllerException 
	{
		try
		{
			// The agent goes to the engine unchanged; nothing is recorded here about which agent
			// connected.
			getProcessEngine().initialiseConnectingAgent(agent);
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}
		catch(EJBException ejbe)
		{
			throw new ClientControllerException(ejbe);
		}		
	}

	public void throwEcmaEvent(IEcmaEventWrapper ecmaEvent)
		throws ClientControllerException 
	{
		try
		{
			// The event wrapper is forwarded untouched, and failures while the engine handles it
			// are reported as ClientControllerException.
			getProcessEngine().throwEcmaEvent(ecmaEvent);
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}
		catch(EJBException ejbe)
		{
			throw new ClientControllerException(ejbe);
		}	
	}

	public String getDialogueRulesEngineResult()
		throws ClientControllerException 
	{
		try
		{
			return getProcessEngine().getDialogueRulesEngineResult();			
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}
		catch(EJBException ejbe)
		{
			throw new ClientControllerException(ejbe);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.common.comms.IClientController#getDataHolder(java.lang.String, long, java.lang.String)
	 */
	public DataHolder getDataHolder(String entityDefinitionName, long uk, String userKeyTypes) throws ClientControllerException
	{
		try
		{
			// entityDefinitionName, the long key and userKeyTypes go to the engine in that order,
			// matching the engine method's parameters.
			return getProcessEngine().getDataHolder(entityDefinitionName, uk, userKeyTypes);			
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}
		catch(EJBException ejbe)
		{
			throw new ClientControllerException(ejbe);
		}		
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.common.comms.IClientController#getTypeDefinition(java.lang.String)
	 */
	public TypeDefinition getTypeDefinition(String entityDefinitionName) 
		throws ClientControllerException
	{
		try
		{
			return getProcessEngine().getTypeDefinition(entityDefinitionName);			
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}
		catch(EJBException ejbe)
		{
			throw new ClientControllerException(ejbe);
		}			
	}
	
	public void runProcess(String serviceName)
		throws ClientControllerException 
	{
		try
		{
			// Only RemoteException is caught here, so an EJBException from the engine reaches the
			// caller unwrapped.
			getProcessEngine().runProcess(serviceName);			
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}		
	}
	
	public String getNamedValue(String name) 
		throws ClientControllerException
	{
		try
		{
			// As in runProcess, only a RemoteException is converted; the named value is returned
			// exactly as the engine gives it, null included.
			return getProcessEngine().getNamedValue(name);
		}
		catch(RemoteException re)
		{
			throw new ClientControllerException(re);
		}
	}
}
