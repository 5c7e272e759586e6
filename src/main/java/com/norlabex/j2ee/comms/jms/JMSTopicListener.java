/*
 * Receives command-descriptor batches that JMSGraspLink instances publish on the shared topic,
 * turns each into an event through EventFactory and hands it to the controller. The constructor
 * reads the same multiSession properties as JMSGraspLink and builds and initialises its own
 * JMSTopicHandler with itself as listener. That same handler goes to the EventFactory, so grasp
 * events publish their replies through it tagged FROM with this session's ID. stop closes the
 * handler, and getTopicHandler exposes it.
 */
package com.norlabex.j2ee.comms.jms;

import com.norlabex.common.comms.IRemoteGraspSource;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

public class JMSTopicListener implements MessageListener, IRemoteGraspSource, ITopicHandlerProvider {

    protected IUniversalController controller;
    private IJMSTopicHandler publisher;
    /**
     * FROM plus this session's ID; it is handed to EventFactory so that replies carry these
     * properties. A JMSGraspLink that targets this session sends with the same ID and accepts only
     * FROM messages carrying it.
     */
    private Map jmsMessagePropertyMap;
    private String sessionID;
    private EventFactory eFactory;

    public JMSTopicListener(IUniversalController controller) {
        this.controller = controller;
        // Read once here; the selector, the onMessage filter and the reply properties all use this
        // value.
        sessionID = controller.getSessionID();
        jmsMessagePropertyMap = createMessagePropertyMap(sessionID);

        Map jmsProperties = SystemProperties.getInstance().getPropertyMap(
                    JMSGraspLink.PROPERTY_MAP); 
        String graspTopic = (String)jmsProperties.get(JMSGraspLink.GRASP_TOPIC);
        String connectionFactoryName = (String)jmsProperties
                    .get(JMSGraspLink.CONNECTION_FACTORY);

        String providerURL = SystemProperties.getInstance().getValue(JMSGraspLink.MULTI_SESSION_PROVIDER_URL);
        String initialContextFactory = SystemProperties.getInstance().getValue(JMSGraspLink.MULTI_SESSION_INITIAL_CONTEXT_FACTORY);

        // createTopicHandler reads the sessionID field, which is why it is assigned above before
        // this call.
        this.publisher = createTopicHandler(graspTopic, connectionFactoryName, providerURL, initialContextFactory);
        // Only JMSException is caught and logged, so construction continues; the
        // IllegalArgumentException that initialise throws for missing names or a JNDI failure
        // propagates out of the constructor.
        initialiseTopicHandler(publisher);
        eFactory = new EventFactory(controller, publisher, jmsMessagePropertyMap);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.jms.MessageListener#onMessage(javax.jms.Message)
     */
    public void onMessage(Message message) {
        // Returns null when the property cannot be read, after logging; a null session then passes
        // the filter below, but a null direction fails it.
        String messageSessionID = getStringPropertyFromMessage(message,
                JMSGraspLink.GT_SESSION_ID);
        String direction = getStringPropertyFromMessage(message,
                JMSGraspLink.DIRECTION);
        // For session S1, a TO message tagged S1, tagged with an empty string or with no tag is
        // accepted, while one tagged S2 is only warned about. This listener's own FROM replies
        // echo back on the topic and are rejected by the direction check.
        if ((messageSessionID == null || messageSessionID.length() == 0
                || sessionID.equals(messageSessionID))
                && JMSGraspLink.TO_DIRECTION.equals(direction)) {

            ObjectMessage objectMessage = (ObjectMessage) message;
            // Null when the body cannot be read; the error is already logged, and the batch is
            // then dropped without a warning.
            List commandDescriptors = getCommandDescriptorsFromMessage(objectMessage);
            String eventID = getStringPropertyFromMessage(message,
                        JMSGraspLink.EVENT_ID);
            if (commandDescriptors != null) { 
                // eventID may be null if the message had no EVENT_ID property; it is passed on
                // unchanged.
                onGrasp(
                            (SendCommandDescriptor[]) commandDescriptors
                                        .toArray(new SendCommandDescriptor[0]), eventID);
            }
        } else {
            ShipsLog.out.asWarning("JMSTL000", message,
                    "Message delivered but not handled [{0}]");
        }

    }

    /*
     * @see
     * com.norlabex.common.comms.IRemoteGraspSource#onGrasp(com.norlabex.common.comms
     * .SendCommandDescriptor[], java.lang.String)
     */
    @Override
    public void onGrasp(SendCommandDescriptor[] commandDescriptors, String eventID) {
        // Also callable directly as an IRemoteGraspSource. The array must be non-empty, because
        // EventFactory routes on element 0.
        ShipsLog.out.asDebug("JMSTopicListener - sending [" + commandDescriptors.length
                    + "] command descriptors to session [" + sessionID + "]");
        List batchedOutput = new ArrayList();
        IEvent event = eFactory.createEvent(commandDescriptors, eventID);
        controller.handleClientEvent(event);
        ShipsLog.out.asDebug("JMSTopicListener - publishing ["
                    + batchedOutput.size() + "] command descriptors from session ["
                    + sessionID + "]");
    }

    /**
     * Protected so that a subclass can supply another handler; this default one uses the listener
     * as its JMS MessageListener.
     */
    protected IJMSTopicHandler createTopicHandler(String graspTopic, String factoryName, String providerURL, String initialContextFactory) {
        return new JMSTopicHandler(this, graspTopic,
                    factoryName, providerURL, initialContextFactory, sessionID);
    }

    /**
     * Initialisation is attempted once, from the constructor.
     */
    private void initialiseTopicHandler(IJMSTopicHandler handler) {
        try {
            handler.initialise();
        } catch (JMSException e) {
            ShipsLog.out.asError(e);
        }
    }

    private Map createMessagePropertyMap(String sessionID) {
        Map propertyMap = new HashMap();
        propertyMap.put(JMSGraspLink.GT_SESSION_ID, sessionID);
        propertyMap.put(JMSGraspLink.DIRECTION, JMSGraspLink.FROM_DIRECTION);
        return propertyMap;
    }

    /**
     * Assumes the body is a List, as JMSGraspLink sends.
     */
    private List getCommandDescriptorsFromMessage(ObjectMessage objectMessage) {
        List commandDescriptors = null;
        try {
            commandDescriptors = (List) objectMessage.getObject();
        } catch (JMSException e) {
            ShipsLog.out.asError(e);
        }
        return commandDescriptors;
    }

    private String getStringPropertyFromMessage(Message message, String property) {
        String propertyValue = null;
        try {
            propertyValue = message.getStringProperty(property);
        } catch (JMSException e) {
            ShipsLog.out.asError(e);
        }
        return propertyValue;
    }

    @Override
    public void stop() {
        // publisher stays null only if a subclass's createTopicHandler returns null; stop closes
        // the handler's publisher, session and connection.
        if (publisher != null) {
            try {
                publisher.stop();
            } catch (JMSException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IJMSTopicHandler getTopicHandler() {
        return publisher;
    }

}
