package com.norlabex.pk.nav;

import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.j2ee.comms.IController;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * Posts an event for a topic to the process engine.
 *
 */
public class PublishEventToTopicEvent implements IEvent, Serializable, IEventProcessor {

	private static final long serialVersionUID = -8457019166190297145L;
	
	private String topicPath;
	private String eventPath;
	private Map eventData;
	/**
	 * Holds the controller whose process engine receives the topic event.
	 */
	private IController controller;
	
	/**
	 * Standard constructor
	 * @param topicPath
	 * @param eventPath
	 * @param eventData
	 * @param controller
	 */
	public PublishEventToTopicEvent(String topicPath, String eventPath, Map eventData, IController controller) {
		
		this.topicPath = topicPath;
		this.eventData = eventData;
		this.eventPath = eventPath;
		this.controller = controller;
	}
	
	/**
	 * Accessor for the topicPath
	 * @return a String representing the path to the topic
	 */
	public String getTopicPath() {
		
		return topicPath;
	}
	
	/**
	 * Accessor for the eventData
	 * @return an object wrapping the data associated with the event
	 */
	public Map getEventData() {
		
		return eventData;
	}
	
	/**
	 * Accessor for the eventPath
	 * @return a string representing the path of the event
	 */
	public String getEventPath() {
		
		return eventPath;
	}
	
	/*
	 * Part of IEvent Interface
	 */
	public IEventListener getEventListener() {
				
		// No listener is attached to this event.
		return null;
	}
	
	/*
	 * Part of IEvent Interface
	 */
	public IEventProcessor getEventProcessor() {
		
		// The event is its own processor, so processEvent receives this same object.
		return this;
	}

	/*
	 * Part of IEventProcessor Interface
	 */
	public IEventResponse processEvent(IEvent event) throws EventProcessorException {
		
		// The engine is looked up only when the event is processed, not when it is built.
		GTProcessEngine processEngine = controller.getProcessEngine();
		
		try {
			
			processEngine.postTopicEvent(topicPath, eventPath, eventData);
		} catch (RemoteException re) {
			
			// A remote failure is passed on wrapped in EventProcessorException.
			throw new EventProcessorException(re);
		}
		
		// Always null: publishing produces no response.
		return null;
	}
}
