package com.norlabex.pbx.genesys;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.api.listener.EventListenerRemoteData;
import com.norlabex.api.listener.EventListenerRemoteEvent;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.RemoteData;
import com.norlabex.common.bpd.base.RemoteEvent;
import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.common.routing.GTCallData;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pbx.AuthenticationException;
import com.norlabex.pbx.ConnectException;
import com.norlabex.pbx.IBrokeredPBX;
import com.norlabex.pbx.PBXCommandException;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.serviceObject.ServiceObjectConstructor;
import com.norlabex.pk.ecmas.extensions.serviceObject.ServiceObjectPrototype;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Drives a service object defined in bpd. Commands call script functions on it, and incoming
 * events return through the registered broker listener.
 */
public class GenesysPBX
implements IBrokeredPBX
{
	public static final String PBX_TYPE = "GENESYS";
	/**
	 * Only this string reaches the broker session, so it must stay equal to
	 * GenesysBrokerEventListener's fully qualified name.
	 */
	public static final String GENESYS_BROKER_LISTENER = "com.norlabex.pbx.genesys.GenesysBrokerEventListener";
	
	/**
	 * These names are looked up as attributes of the service object, so they must match its bpd
	 * definition.
	 */
	public static final String AGENT_NAME = "AGENT_NAME";
	public static final String AGENT_PASSWORD = "AGENT_PASSWORD";
	public static final String PHONE_EXTENSION = "PHONE_EXTENSION";
	public static final String PHONE_POSITION = "PHONE_POSITION";
	public static final String AGENT_QUEUE = "AGENT_QUEUE";
	private ServiceObjectPrototype sop;
	private GtEvaluator evaluator;
	
	/**
	 * Initialise a PBX connection to be usable. 
	 * PBX specific details are provided using bpd.
	 * 
	 * @param evaluator - for running bpd
	 */
	public void initialise(GtEvaluator evaluator)
	{
		ShipsLog.out.asDebug("GenesysPBX initialising");
		this.evaluator = evaluator;

		// Listener registration runs only after the prototype is built. Both failures are only
		// logged, and initialise returns normally either way; without a prototype, register and
		// answerCall then fail.
		if(constructServiceObjectPrototype(evaluator))
		{
			if(registerBrokerEventListener())
			{
				ShipsLog.out.asInfo("GenesysPBX successfully initialised");
			}
		}
	}

	private boolean constructServiceObjectPrototype(GtEvaluator evaluator)
	{
		// The type is looked up under the qualified name Resources.ServiceObjects.GENESYS.
		ServiceObject objdef = 
			(ServiceObject)Locator.getInstance().
			findQualifiedTypeDefinition("Resources.ServiceObjects" + "." + "GENESYS");		
		try
		{
			ServiceObjectConstructor soc =
				(ServiceObjectConstructor)ServiceObjectConstructor.initializeConstructor(objdef, evaluator);
			sop = (ServiceObjectPrototype) soc.doConstruct(null, null);
			
			ShipsLog.out.asDebug("GenesysPBX initialised serviceObjectPrototype");
	
			return true;
		}
		catch (EcmaScriptException e)
		{
			ShipsLog.out.asError("GenesysPBX failed to initialise serviceObjectPrototype: ");
			ShipsLog.out.asError(e);
			return false;
		}
	}
	
	/**
	 * Package-private setter for supplying a prebuilt prototype instead of the bpd lookup.
	 */
	void setServiceObjectPrototype(ServiceObjectPrototype sop)
	{
		this.sop = sop;
	}
	
	private boolean registerBrokerEventListener()
	{
		try
		{
			// Parse the remoteData and remoteEvent attributes of the sop into an object
			// that the broker event listener can digest.
			Vector elrdVector = parseRemoteData();
			// Both tables keep the service object's array order. The listener reads message fields
			// in exactly the remote data order.
			Vector elreVector = parseRemoteEvent();
			
			// Tell the broker session to construct a listener so that it can be called
			// whenever the required broker event occurs
			sop.getBrokerSession().
			registerBrokerEventListener(GENESYS_BROKER_LISTENER,
										elrdVector,
										elreVector);	
			return true;
		}
		catch (RemoteException e)
		{
			ShipsLog.out.asError("GenesysPBX failed to register broker event listener");
			ShipsLog.out.asError(e);
			return false;
		}
	}
	
	/**
	 * Each remote data entry becomes a field name plus a fixed length.
	 */
	private Vector parseRemoteData()
	{
		RemoteData[] rdArray = sop.getRemoteDatas();
		Vector elrdVector = new Vector();
		for(int x=0;x<rdArray.length;x++)
		{
			RemoteData rd = rdArray[x];
			EventListenerRemoteData elrd = 
				new EventListenerRemoteData(rd.getValue().getName(),rd.getFieldLength());
			elrdVector.add(x, elrd);
		}
		return elrdVector;
	}
	
	/**
	 * Pairs each remote event name with its numeric ID, which the listener uses to accept or
	 * reject incoming IDs.
	 */
	private Vector parseRemoteEvent()
	{				
		RemoteEvent[] reArray = sop.getRemoteEvents();
			
		Vector elreVector = new Vector();
			
		for(int x=0;x<reArray.length;x++)
		{
			RemoteEvent re = reArray[x];
			EventListenerRemoteEvent elre = new EventListenerRemoteEvent(
					re.getEvent().getName(),
					re.getEventID());
			elreVector.add(x, elre);
		}
		return elreVector;
	}
		
	/** 
	 * Get the PBX type
	 * @return - PBX type
	 */
	public String getPBXType()
	{
		return PBX_TYPE;
	}

	/**
	 * Answer a ringing call on the pbx by calling the sop's Answer operation
	 * 
	 * @param phoneCall - the call
	 * @param phone - the phone
	 * 
	 * @throws PBXCommandException
	 */
	public void answerCall(GTPhoneCall phoneCall, GTPhone phone)
	throws PBXCommandException
	{
		// The call and phone are only printed; Answer runs with no arguments. Script errors are
		// printed and reported to the caller as a PBXCommandException.
		System.out.println("GenesysPBX.answerCall - call [" + phoneCall.ID  + "] phone [" + phone.uri + "]");
		
		// Call the sop's <answer> operation
		String functionName = "Answer";
		ESValue[] arguments = new ESValue[0];
		if (sop == null)
		{
			throw new PBXCommandException("GenesysPBX failed to answer call: the service object was not initialised");
		}
		try
		{
			sop.doIndirectCall(evaluator,sop,functionName,arguments);
		
		
		}
		catch(EcmaScriptException e)
		{
			e.printStackTrace();
			throw new PBXCommandException("GenesysPBX failed to answer call: " + e.getMessage());
		}
		catch(NoSuchMethodException e)
		{
			e.printStackTrace();
			throw new PBXCommandException("GenesysPBX failed to answer call: " + e.getMessage());
		}
	}
	
	/**
	 * Clearing a call is not implemented for Genesys; only logs the request.
	 * 
	 * @param call - identifies the call 
	 * @param phone - the extension to clear the call on
	 * 
	 */
	public void clearCall(GTPhoneCall call, GTPhone phone) throws PBXCommandException
	{
		System.out.println("GenesysPBX.clearCall()");  
	}
	
	/**
	 * Clearing a single connection is not implemented for Genesys; only logs the request.
	 * 
	 * @param call - identifies the call 
	 * @param phone - the extension to clear the connection on
	 * 
	 */
	public void clearConnection(GTPhoneCall call, GTPhone phone) throws PBXCommandException
	{
		System.out.println("GenesysPBX.clearConnection()");  
	}
	

	/**
	 * Holding a call is not implemented for Genesys; only logs the request.
	 * 
	 * @param phoneCall - identifies the call
	 * @param phone - the extension holding the call
	 * 
	 * @return always null
	 * 
	 */
	public String holdCall(GTPhoneCall phoneCall, GTPhone phone)
	throws PBXCommandException
	{
		System.out.println("GenesysPBX.holdCall()");
		return null;   
	}

	/**
	 * Making an outgoing call is not implemented for Genesys; only logs the request.
	 * 
	 * @param originatingPhone - the originating phone 
	 * @param destinationPhone - the destination phone
	 * @param callData - data attached to the call
	 * 
	 * @throws PBXCommandException
	 */
	public void makeCall(GTPhone originatingPhone, GTPhone destinationPhone, GTCallData[] callData)
	throws PBXCommandException
	{
		System.out.println("GenesysPBX.makeCall()");  
	}

	/**
	 * Redirecting a call is not implemented for Genesys; only logs the request.
	 * @param callID - PBX specific call identifier
	 * @param phoneId - PBX specific phone identifier
	 * 
	 * @throws PBXCommandException
	 */
	public void redirectCall(String callID, String phoneId)
	throws PBXCommandException
	{
		System.out.println("GenesysPBX.redirectCall()");
	}
	
	/**
	 * Redirecting a call is not implemented for Genesys; only logs the request.
	 * 
	 * @param callID - PBX specific call identifier 
	 * @param phoneId - PBX specific phone identifier
	 * @param domain - domain - information 
	 * @throws PBXCommandException
	 */
	public void redirectCall(String callID, String phoneId, String domain)
	throws PBXCommandException
	{
		System.out.println("GenesysPBX.redirectCall()");
	}

	/**
	 * Register to a PBX using the specified extension number and queue
	 * using bpd functions 
	 * @param extensionNumber - the number to log on to  
	 * @param queue - the phone position or genesys agent group types 
	 */
	public void register(String username, String password, String extensionNumber, String queue) throws ConnectException, AuthenticationException, RemoteException {
		// AgentLogon takes no arguments, so every value must be set on the prototype before the
		// call. The queue is written to both AGENT_QUEUE and PHONE_POSITION. Script errors are
		// printed and rethrown as a RemoteException.
		System.out.println("GenesysPBX.register()");
		String functionName = "AgentLogon";
		ESValue[] arguments = new ESValue[0];
		if (sop == null) {
			throw new RemoteException("GenesysPBX failed to log on agent: the service object was not initialised");
		}
		try {
			
			// Set the username: 			
			setAttribute(AGENT_NAME, username);
	
			// Set the password: 			
			setAttribute(AGENT_PASSWORD, password);

			// Set the extension number: 			
			setAttribute(PHONE_EXTENSION,extensionNumber);

			// Set the queue: 			
			setAttribute(AGENT_QUEUE,queue);

			// Set the phone position: 			
			setAttribute(PHONE_POSITION,queue);

			// Call the sop's <logon> operation
			sop.doIndirectCall(evaluator,sop,functionName,arguments);
		}
		catch(EcmaScriptException e)
		{
			e.printStackTrace();
			throw new RemoteException("GenesysPBX failed to log on agent", e);
		}
		catch(NoSuchMethodException e)
		{
			e.printStackTrace();
			throw new RemoteException("GenesysPBX failed to log on agent", e);
		}
	}
	
	/**
	 * The attribute index is found from the name and its hashCode. A failed set is logged and not
	 * rethrown, so the following operation still runs.
	 */
	private void setAttribute(String name, String value)
	{
		int index = sop.findAttributeIndex(name.hashCode(),name);
		// Never write the agent password to the log
		String loggedValue = AGENT_PASSWORD.equals(name) ? "****" : value;
		try
		{
			sop.setInstanceVariableValue(index, value);
			ShipsLog.out.asDebug("Set attribute name [" + name + "], value [" + loggedValue + "] for outgoing method call");
		}
		catch(EcmaScriptException e)
		{
			ShipsLog.out.asError("Failed to set attribute [" + name + "], value [" + loggedValue + "] for outgoing method call");
		}
	}
	
	
	/**
	 * Retrieving a held call is not implemented for Genesys; only logs the request.
	 * 
	 * @param call - identifies the (held) call to retrieve
	 * @param phone - the extension to retrieve the call on
	 * 
	 * @throws PBXCommandException
	 */
	public void retrieveCall(GTPhoneCall call, GTPhone phone) throws PBXCommandException
	{
		System.out.println("GenesysPBX.retrieveCall()");
	}
	
	/**
	 * Starting an attended transfer is not implemented for Genesys; only logs the request.
	 * 
	 * @param transferPhone - the transfer target 
	 * 
	 * @throws PBXCommandException
	 */
	public void transferStart(GTPhone transferPhone) throws PBXCommandException
	{
		System.out.println("GenesysPBX.transferStart()");
	}
	
	
	/**
	 * Executing an attended transfer is not implemented for Genesys; only logs the request.
	 * 
	 * @throws PBXCommandException
	 */
	public void executeTransfer() throws PBXCommandException
	{
		System.out.println("GenesysPBX.executeTransfer()");
	}
	
	/**
	 * Unregistering is not implemented for Genesys; only logs the request.
	 * 
	 * @throws RemoteException 
	 */
	public void unregister() throws RemoteException
	{
		System.out.println("GenesysPBX.unregister()");
	}}
