package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.TopicDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.NamingException;

/**
 * A class which provides an interface for sending messages via Topics - i.e.
 * publish/subscribe messaging service.
 * 
 */
class GTTopicPrototype extends ObjectDefinitionPrototype {
	/**
	 * A topicType of any other value creates neither a publisher nor a subscriber.
	 */
	private final static long serialVersionUID = 6332780938948402465L;

	private Topic topic = null;

	private TopicConnectionFactory topicConnectionFactory = null;

	private TopicConnection topicConnection = null;

	private TopicSession topicSession = null;

	private TopicPublisher topicPublisher = null;

	private TopicSubscriber topicSubscriber = null;

	private String topicName = null;

	private String topicConnFactoryName = null;

	private int topicType = 0;

	private Message message = null;

	private TextMessage textMessage = null;

	/**
	 * get() returns this value when no text message arrived during its wait.
	 */
	private ESString text = new ESString("empty");

	private int IS_PUBLISHER = 0;

	private int IS_SUBSCRIBER = 1;

	private Context jndiContext = null;

	private String initContFact = null;

	private String providerURL = null;

	/**
	 * The names are interned and their hashes computed once, so dispatch can compare an int first
	 * and only then call equals() to rule out a hash collision.
	 */
	private static final String putString = "put".intern();

	private static final int putHash = putString.hashCode();

	private static final String getString = "get".intern();

	private static final int getHash = getString.hashCode();

	private static final String closeConnString = "closeConnection".intern();

	private static final int closeConnHash = closeConnString.hashCode();
	
	private TopicDefinition topicDefinition = null;

	private boolean putFailed = false;

	public GTTopicPrototype(ESObject objectPrototype, Evaluator evaluator) {
		super(objectPrototype, evaluator);
	}

	public GTTopicPrototype(GTTopicConstructor aConstructor, ESObject objectPrototype, Evaluator evaluator, ESValue[] parameters) throws EcmaScriptException {
		super(aConstructor, objectPrototype, evaluator, parameters);
		// Without a constructor, no topic definition is read and no connection is set up.
		if (aConstructor != null) {
			topicDefinition = getTopicDefinition();
			// Set Topic details from the topic definition
			topicName = topicDefinition.getTopicName();
			topicConnFactoryName = topicDefinition.getConnectionFactory();
			topicType = topicDefinition.getType();
			initContFact = topicDefinition.getInitialContextFactory();
			providerURL = topicDefinition.getProviderURL();
			
			ShipsLog.out.asDebug("Topic name: " + topicName);
			ShipsLog.out.asDebug("Topic type: " + topicType);
			ShipsLog.out.asDebug("Topic connection factory: "+ topicConnFactoryName);
			ShipsLog.out.asDebug("initial context: " + initContFact);
			ShipsLog.out.asDebug("provider url: " + providerURL);
			
			// Must run after every field above is set, because setupTopic reads them.
			setupTopic();
		}
	}

	
	public TopicDefinition getTopicDefinition() {
		return (TopicDefinition) getTypeDefinition();
	}
	
	/**
	 * Method to set up Topic connections.
	 */
	public void setupTopic() throws EcmaScriptException {
		ShipsLog.out.asDebug("Setting up Topic: " + topicName);

		// A JMS or JNDI failure is logged, what was opened is closed, and the construction fails
		// with a script error.
		try {

			// Lookup JNDI objects
			jndiContext = JNDIUtilities.getJNDIContext(initContFact,providerURL);
			topicConnectionFactory = (TopicConnectionFactory) JNDIUtilities.jndiLookup(topicConnFactoryName, jndiContext);
			topic = (Topic) JNDIUtilities.jndiLookup(topicName, jndiContext);

			// Create Topic connections/sessions
			topicConnection = topicConnectionFactory.createTopicConnection();
			// The session is non-transacted and uses AUTO_ACKNOWLEDGE, so each message is
			// acknowledged as soon as receive() returns it.
			topicSession = topicConnection.createTopicSession(false,Session.AUTO_ACKNOWLEDGE);
			// Close JNDI context
			jndiContext.close();
			jndiContext = null;

			// The publisher or subscriber is created before topicConnection.start(), and a
			// subscriber gets no messages until that start.
			if (topicType == IS_PUBLISHER) {
				topicPublisher = topicSession.createPublisher(topic);
				ShipsLog.out.asDebug("Topic is publisher");
			}
			if (topicType == IS_SUBSCRIBER) {
				topicSubscriber = topicSession.createSubscriber(topic);
				ShipsLog.out.asDebug("Topic is subscriber");
			}
			// Start connection
			topicConnection.start();
			ShipsLog.out.asInfo("Topic: " + topicName + " started.");

		} catch (JMSException jmse) {
			ShipsLog.out.asError("JMS connection problem: " + jmse.toString());
			releaseSetup();
			throw new EcmaScriptException("JMS connection problem on Topic: " + topicName + " " + jmse.toString(), jmse);
		} catch (NamingException ne) {
			ShipsLog.out.asError("JNDI lookup problem: " + ne.toString());
			releaseSetup();
			throw new EcmaScriptException("JNDI lookup problem on Topic: " + topicName + " " + ne.toString(), ne);
		}
	}

	private void releaseSetup() {
		closeConnection();
		if (jndiContext != null) {
			try {
				jndiContext.close();
			} catch (NamingException ne) {
				ShipsLog.out.asError("Failed to close JNDI context: " + ne.toString());
			}
		}
	}

	/**
	 * Method to retrieve a message from a Topic: the consumer listens with a
	 * timeout of 1 sec, then checks if anything has arrived. The message text
	 * is then retrieved and returned.
	 * 
	 * @return An ESValue containing a String message.
	 */
	public ESValue get() {
		// With no subscriber, or when no text message arrives, "empty" is returned.
		text = new ESString("empty");
		if (topicSubscriber != null) {
			try {
				// Waits up to 1000 ms and returns null on timeout.
				message = topicSubscriber.receive(1000);
				// Have we received a TextMessage?
				if (message != null && message instanceof TextMessage) {
					// Retrieve message
					textMessage = (TextMessage) message;
					text = new ESString(textMessage.getText());
					ShipsLog.out.asDebug("Message received: " + textMessage.getText());
				}
			} catch (JMSException jmse) {
				ShipsLog.out.asError("Exception occurred while receiving message in Topic: " + topicName + " " + jmse.toString());
			}
		}
		return text;
	}

	/**
	 * Method to put a message into a Topic
	 * 
	 * @param args
	 *            An array of ESValue objects.
	 */
	public void put(ESValue[] args) {
		putFailed = false;
		try {
			// Create a text message, set its text and send it via the publisher
			textMessage = topicSession.createTextMessage();
			// Only the first argument is used, so args must hold at least one element.
			textMessage.setText(args[0].toString());
			ShipsLog.out.asDebug("Sending message: " + textMessage.getText());
			// Needs a publisher-type topic, because topicPublisher is only set when topicType is
			// IS_PUBLISHER.
			topicPublisher.publish(textMessage);
			ShipsLog.out.asDebug("Message sent");
		} catch (JMSException jmse) {
			ShipsLog.out.asError("Exception occurred while sending message: "
					+ jmse.toString() + " from Topic: " + topicName);
			putFailed = true;
		}
	}

	/**
	 * Method to close Topic connections.
	 */
	public void closeConnection() {
		if (topicConnection != null) {
			try {
				// Closing the connection also closes its session, publisher and subscriber; the
				// fields still keep their references.
				topicConnection.close();
				ShipsLog.out.asInfo("Topic connections closed for Topic: " + topicName);
			} catch (JMSException jmse) {
				ShipsLog.out.asError("Failed to close JMS connection: " + jmse.toString());
			}
		}
	}

	/**
	 * Method to invoke Topic methods.
	 */
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject thisObject, String functionName, int functionHash, ESValue[] args)
			throws EcmaScriptException {
		// put and closeConnection return null to the script.
		ESValue retval = ESNull.theNull;
		if ((functionHash == putHash) && functionName.equals(putString)) {
			if (topicPublisher == null) {
				throw new EcmaScriptException("Topic " + topicName + " has no publisher");
			}
			if (args.length < 1) {
				throw new EcmaScriptException("put requires a message argument");
			}
			put(args);
			if (putFailed) {
				throw new EcmaScriptException("Failed to send message on Topic: " + topicName);
			}
		} else if (functionHash == getHash && functionName.equals(getString)) {
			retval = get();
		} else if (functionHash == closeConnHash && functionName.equals(closeConnString)) {
			closeConnection();
		} else {
			// Any name not handled here goes to the superclass.
			retval = super.callInstanceBuiltInMethod(evaluator,
					thisObject, functionName, functionHash, args);
		} // invoke prototype method
		return retval;
	}

	//Topics should never be frozen
	public void freeze() throws TypeError {
		// Always throws, so a topic object can never be frozen.
		ExceptionService.throwCannotBeFrozen();
	}

}
