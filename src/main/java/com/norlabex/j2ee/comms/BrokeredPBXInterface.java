/*
 * Implements IPBXInterface by delegating to an IBrokeredPBX whose concrete class is named by the
 * routing.pbx.class system property and loaded reflectively at construction. The evaluator given
 * to the constructor is kept and is passed to the PBX only when initialise is called, so
 * initialise is the step that hands the PBX its evaluator. The call, connection, transfer and
 * registration methods pass their arguments straight through and let the PBX's exceptions
 * propagate unchanged.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.routing.GTCallData;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pbx.AuthenticationException;
import com.norlabex.pbx.ConnectException;
import com.norlabex.pbx.IBrokeredPBX;
import com.norlabex.pbx.IPBXInterface;
import com.norlabex.pbx.PBXCommandException;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.systemProperties.SystemProperties;

import java.rmi.RemoteException;

/**
 * Used to connect to a brokered PBX.  E.g PBXA
 */
public class BrokeredPBXInterface implements IPBXInterface
{	
	private IBrokeredPBX pbx;

	private GtEvaluator evaluator;
	
	public BrokeredPBXInterface(GtEvaluator aEvaluator) throws PBXException
	{	
		ShipsLog.out.asDebug("constructing BrokeredPBXInterface");
		
		// The PBX is created before the evaluator is stored; if loading fails, the PBXException
		// leaves the constructor and no interface object is created.
		this.pbx = this.instantiatePBX(SystemProperties.getValue("routing.pbx.class"));		
		this.evaluator = aEvaluator;
	}
	
	private IBrokeredPBX instantiatePBX(String pbxClassName) throws PBXException 
	{
		ShipsLog.out.asInfo("Instantiating PBX instance: " + pbxClassName);
		
		IBrokeredPBX createdPBX = null;
		
		try 
		{
			//A class parameter was found, so we create an instance of this class.
			Class clazz = Class.forName(pbxClassName); //get the class
			
			// newInstance needs an accessible no-argument constructor; a loaded class that does
			// not implement IBrokeredPBX fails the cast with a ClassCastException, which none of
			// the catch blocks below handles and which therefore propagates as is.
			createdPBX = (IBrokeredPBX)clazz.newInstance(); //and instantiate it
			
			return createdPBX;
			
		} catch (InstantiationException e) {
			// All three reflective failures (class not found, class not instantiable, constructor
			// not accessible) become the same PBXException naming the class, with the original
			// exception kept as its cause.
			throw new PBXException("Could not instantiate implementing IPBX class [" + 
					                        pbxClassName + "]", e);
		} catch (IllegalAccessException e) {
			throw new PBXException("Could not instantiate implementing IPBX class [" + 
					                        pbxClassName + "]", e);
		} catch (ClassNotFoundException e) {
			throw new PBXException("Could not instantiate implementing IPBX class [" + 
					                        pbxClassName + "]", e);
		}
	}

	public String getPBXType()
	{
		return this.pbx.getPBXType();
	}

	public void initialise()
	{
		this.pbx.initialise(this.evaluator);
	}

	public void answerCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException
	{
		this.pbx.answerCall(phoneCall,phone);
	}

	public void clearCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException
	{
		this.pbx.clearCall(phoneCall,phone);
	}

	public void clearConnection(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException
	{
		this.pbx.clearConnection(phoneCall,phone);
		
	}

	public void holdCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException
	{
		this.pbx.holdCall(phoneCall,phone);
		
	}

	public void makeCall(GTPhone originatingPhone, GTPhone destinationPhone, GTCallData[] callData)
			throws PBXCommandException
	{
		this.pbx.makeCall(originatingPhone,destinationPhone,callData);
		
	}

	public void redirectCall(String callID, String phoneID) throws PBXCommandException
	{
		this.pbx.redirectCall(callID,phoneID);
		
	}
	
	/**
	 * This overload also forwards a domain; the two-argument form is sent to the PBX as a separate
	 * call and is not routed through this one.
	 */
	public void redirectCall(String callID, String phoneID, String domain) throws PBXCommandException
	{
		this.pbx.redirectCall(callID, phoneID, domain);
	}

	public void register(String username, String password, String extensionNumber, String queue) throws ConnectException, AuthenticationException, RemoteException
	{
		this.pbx.register(username,password,extensionNumber,queue);
	}

	public void retrieveCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException
	{
		this.pbx.retrieveCall(phoneCall,phone);
	}

	public void transferStart(GTPhone transferPhone) throws PBXCommandException,RemoteException
	{
		this.pbx.transferStart(transferPhone);		
	}

	public void executeTransfer() throws PBXCommandException,RemoteException
	{
		this.pbx.executeTransfer();		
	}

	public void unregister() throws RemoteException
	{
		this.pbx.unregister();		
	}
}
