package com.norlabex.httpClient.events;

import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.j2ee.comms.mux.IMuxableEvent;

import java.util.List;

/**
 * Pairs a MultipleEventsProcessor with a listener. The descriptors to send are always taken from
 * the processor.
 */
public class MultipleClientRequestsEvent implements IMuxableEvent {

	private MultipleEventsProcessor myEventProcessor = null;
	private IEventListener myEventHandler = null;
	
	public MultipleClientRequestsEvent(MultipleEventsProcessor iep, IEventListener iel) {
	
		myEventProcessor = iep;
		myEventHandler = iel;
		
	}

   /**
    * getEventProcessor - returns the object responsible for servicing
    * what this event originally set out to do
    *
    * @return IEventProcessor - the object responsible for servicing this event
    */
   @Override
   public IEventProcessor getEventProcessor() {
   	
   	return myEventProcessor;
   	
   }

   /**
    * getEventListener - returns the object responsible for handling (i.e., deciding
    * on a proper response for) the results of having the associated IEventProcessor
    * service this event (objects of type IEventResponse)
    *
    * @return IEventListener - the object responsible for handling the results of having
    * the associated IEventProcessor service this event (objects of type IEventResponse)
    */
   @Override
   public IEventListener getEventListener() {
   	
   	return myEventHandler;
   	
   }
   
	@Override
	public SendCommandDescriptor[] getSendCommandDescriptors() {
		
		// This is a raw List, so every element must be a SendCommandDescriptor. Otherwise toArray
		// throws ArrayStoreException.
		List sendCommandDescriptors = myEventProcessor.getSendCommandDescriptors();
	
		// The zero-length array only sets the element type. An empty list gives an empty array.
		return (SendCommandDescriptor[])sendCommandDescriptors.toArray(new SendCommandDescriptor[0]);
	}


}
