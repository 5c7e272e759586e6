package com.norlabex.hotUpdate;

import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;

import java.rmi.RemoteException;

import javax.ejb.EJBException;

/**
 * Implementation of an event which passes hot update requests to the infrastructure<br>
 * 
 */
public class HotUpdateEvent implements IEvent, IEventProcessor, IEventListener {
	
	/** The optional argument */
	private Object argument;
	
	/** The change type */
	private int change;

	/** The referenceable Uri to be updated */	
	private String uri;
	
	/** EJB remoting interface for the process engine */
	private GTProcessEngine ejb;
	
	/**
	 * Constructor
     * 
     * @param ejb the ejb interface
     * @param uri the referenceable uri which has changed
     * @param change the type of change
     * @param argument the optional argument
	 */
	public HotUpdateEvent(GTProcessEngine ejb, String uri, int change, Object argument) {
		
		this.ejb = ejb;
		this.uri = uri;
		this.change = change;
		this.argument = argument;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.comms.event.IEvent#getEventProcessor()
	 */
	public IEventProcessor getEventProcessor() {
		
		return this;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.comms.event.IEvent#getEventListener()
	 */
	public IEventListener getEventListener() {
		
		return this;
	}	

	/* (non-Javadoc)
	 * @see com.norlabex.common.comms.event.IEventProcessor#processEvent(com.norlabex.common.comms.event.IEvent)
	 */
	public IEventResponse processEvent(IEvent event) {

	    try {
	        	        
	        ejb.onHotUpdate(uri, change, argument);	        
		}
		catch (RemoteException e) {
		    
		    ShipsLog.out.asError(e);
		
		} 
		catch (EJBException e) {
		    
		    ShipsLog.out.asError(e);
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.comms.event.IEventListener#eventProcessed(com.norlabex.common.comms.event.IEvent, com.norlabex.common.comms.event.IEventResponse)
	 */
	public void eventProcessed(IEvent event, IEventResponse response) {
		
		// Empty
	}

	/* (non-Javadoc)
	 * @see com.norlabex.common.comms.event.IEventListener#eventProcessed(com.norlabex.common.comms.event.IEvent, com.norlabex.common.comms.event.EventProcessorException)
	 */
	public void eventProcessed(IEvent event, EventProcessorException e) {
		
		// Empty
	}
}
