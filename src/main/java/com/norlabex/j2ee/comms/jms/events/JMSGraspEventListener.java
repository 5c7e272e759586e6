/*
 * Receives the outcome of processing one JMS grasp event. On success it sends the returned
 * descriptor list out through the topic handler, with the stored message properties plus the event
 * ID; on failure it only logs the session. The event ID and session ID are fixed at construction.
 */
package com.norlabex.j2ee.comms.jms.events;

import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.jms.IJMSTopicHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;

/**
 * JMSGraspEventListener is a class which listens for the asynchronous grasp processing
 * to complete, whereupon the response is sent over JMS. 
 *
 */
public class JMSGraspEventListener implements IEventListener {

    private IJMSTopicHandler handler;

    /**
     * These properties are reused for every send. They are copied before EVENT_ID is added, so
     * this map itself is not changed here.
     */
    private Map propertyMap;

    private String eventID;

    private String sessionID;

    public JMSGraspEventListener(IJMSTopicHandler handler, Map propertyMap, String eventID, String sessionID) {
        this.handler = handler;
        this.propertyMap = propertyMap;
        this.eventID = eventID;
        this.sessionID = sessionID;
    }

    /* (non-Javadoc)
     * @see com.norlabex.common.comms.event.IEventListener#eventProcessed(com.norlabex.common.comms.event.IEvent, com.norlabex.common.comms.event.IEventResponse)
     */
    @Override
    public void eventProcessed(IEvent event, IEventResponse response) {
        // The response must be a JMSEventResponse, such as JMSGraspEventProcessor.createResponse
        // builds, and its return value must be a List; any other type fails these casts.
        JMSEventResponse jmsEventResponse = (JMSEventResponse) response;
        List outboundGrasp = (List) jmsEventResponse.getReturnValue();

        ShipsLog.out.asDebug("Sending " + outboundGrasp.size() + " transportables over JMS");

        try {
            Map messageIDMap = new HashMap(propertyMap);
            // This put overrides any EVENT_ID already present in the copied properties.
            messageIDMap.put("EVENT_ID", eventID);
            handler.sendMessage((Serializable) outboundGrasp, messageIDMap);
        } catch (JMSException e) {
            ShipsLog.out.asError("JMSException thrown while attempting to send grasp to JMS for event [" + eventID
                    + "], session [" + sessionID + "]: " + e + ", linked exception: " + e.getLinkedException());
        }
    }

    /* (non-Javadoc)
     * @see com.norlabex.common.comms.event.IEventListener#eventProcessed(com.norlabex.common.comms.event.IEvent, com.norlabex.common.comms.event.EventProcessorException)
     */
    @Override
    public void eventProcessed(IEvent event, EventProcessorException epe) {
        ShipsLog.out.asError("JMS input processing failure for session [" + sessionID + "]");
    }

    public String getEventID() {
        return eventID;
    }

}
