/*
 * Forwards broker events to the process engine EJB held by the Controller superclass. Remote-call
 * and EJB failures are turned into BrokerControllerException, so callers handle a single checked
 * exception type.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.BrokerControllerException;
import com.norlabex.common.comms.IBrokerController;
import com.norlabex.common.comms.broker.BrokerEvent;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.ejb.EJBException;

public class BrokerController extends Controller implements IBrokerController, Serializable
{	 	
	private static final long serialVersionUID = 5004279522306656224L;

	public BrokerController( GTProcessEngine processEngineEJB)
	{
		super(processEngineEJB);		
	}
	
	public void onBrokerEvent(BrokerEvent brokerEvent) throws BrokerControllerException 
	{
		try 
		{
			// Only RemoteException and EJBException are wrapped; any other runtime exception from
			// the engine passes through unchanged.
			getProcessEngine().onBrokerEvent(brokerEvent);
		}
		catch(RemoteException re)
		{
			throw new BrokerControllerException(re);
		}
		catch(EJBException ejbe)
		{
			throw new BrokerControllerException(ejbe);
		}
	}
}
