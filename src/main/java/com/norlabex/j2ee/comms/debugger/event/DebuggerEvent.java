/*
 * An event that acts as its own processor and listener, carrying one debugger command through the
 * event queue. processEvent hands the command to the IDebugRequestListener, wraps the reply in a
 * DebuggerEventResponse, and turns EJB and remote failures into EventProcessorException. The
 * eventProcessed callbacks store the response or the exception on the event and then call endWait
 * on the IDebuggerProcess. A waiter released there can then read the outcome through
 * getEventResponse or getException.
 */
package com.norlabex.j2ee.comms.debugger.event;

import com.norlabex.common.comms.debugger.IDebugRequestListener;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IDebuggerEvent;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.util.logging.ShipsLog;

import java.rmi.RemoteException;

import javax.ejb.EJBException;

/**
 * Event to be postet into the event queue connected to the IDebugRequestListener which handles the received Debugger Commands.
 */
public class DebuggerEvent implements IDebuggerEvent
{
	private static final long 		serialVersionUID 	= -779140119018886884L;
	/**
	 * When null, processEvent logs an error and returns null instead of asking for a reply.
	 */
	protected IDebugRequestListener debugRequestListener;
	
	private IDebuggerProcess	debuggerController;
	private IEventResponse		eventResponse;
	private EventProcessorException 	eventProcessorException;
	private IDebuggerCommand 	command;
	
	public static final String	STATELESS	 = "Stateless";
	
	public DebuggerEvent(IDebuggerCommand command, IDebuggerProcess debuggerController, IDebugRequestListener debugRequestListener)
	{
		this.command = command;
		this.debuggerController = debuggerController;
	    this.debugRequestListener = debugRequestListener;
	}
	
	public IEventResponse 					getEventResponse()              { return eventResponse;	           }	

	public EventProcessorException 			getException()                  { return eventProcessorException;      }

	/**
	 * Returning this for both processor and listener routes the queue's processing and completion
	 * callbacks back to this same object.
	 */
	public IEventProcessor 					getEventProcessor()             { return this;                         }

	public IEventListener 					getEventListener()              { return this;                         }
	
	/**
	 * Passes the debugger command of this event to the request listener and
	 * wraps its reply into an event response.
	 */
	public IEventResponse processEvent(IEvent event) throws EventProcessorException
    {
		// This local shadows the field; the field is filled only later, through eventProcessed.
		IEventResponse eventResponse = null;
		if(debugRequestListener==null)
		{
			ShipsLog.out.asError("Trying to process a debugger event in DebuggerEvent.processEvent while " +
					"the debugRequestListener is null. This can happen for stateless sessions.");
			return null;
		}
		try
		{
			// Uses the command this event was built with; the event argument is not read.
			IDebuggerCommand command = getDebuggerCommand();
			IDebuggerCommandReply reply = debugRequestListener.onDebugRequest(command);
			eventResponse = new DebuggerEventResponse(reply);
		}
		catch (EJBException ejbe)
		{
			// Both failure kinds are wrapped, so callers only have to handle
			// EventProcessorException.
			throw new EventProcessorException(ejbe);
		}
		catch (RemoteException e)
		{
			throw new EventProcessorException(e);
		}
		return eventResponse;
    }
	
	public void eventProcessed(IEvent event, IEventResponse eventResponse)
	{
		// The response is stored before endWait so that whoever is released by endWait finds it
		// already set.
		this.eventResponse = eventResponse ;
		debuggerController.endWait(this) ;
		
	}
	
	public void eventProcessed(IEvent event, EventProcessorException epe)
	{
		// As with the response path, the exception is recorded before endWait so getException
		// returns it to the released waiter.
		this.eventProcessorException = epe;
		debuggerController.endWait(this) ;
	}
	
	/**
	 * 
	 * @return instance which contains all the necessary values for the debugging of
	 * a class.
	 */
	public IDebuggerCommand getDebuggerCommand() 
	{
		return command;
	}
}
