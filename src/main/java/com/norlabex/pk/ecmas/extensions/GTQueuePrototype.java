/*
 * Script object for sending to or receiving from a JMS queue described by a QueueDefinition. When
 * built with a constructor, it reads the queue name, factory, type and JNDI settings, then runs
 * setupQueue. setupQueue looks up the factory and queue, opens a connection and session, and
 * creates either a sender or a receiver depending on the type. The script methods put, get and
 * closeConnection work on those shared fields, so they behave only as fully as setup succeeded.
 * After a setup failure the sender and receiver stay null: put does nothing and get returns null.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.QueueDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.NamingException;

/*
 * Runtime prototype for a Queue.
 */
public class GTQueuePrototype extends ObjectDefinitionPrototype {

	private static final long serialVersionUID = 6237657279196839489L;
	private Queue				queue 				= null;
	private QueueConnectionFactory	queueConnectionFactory 	= null;
	private QueueConnection		queueConnection		= null;
	private QueueSession		queueSession			= null;
	private QueueReceiver		queueReceiver		= null;
	private QueueSender			queueSender			= null;

	private String				queueName 			= null;
	private String				queueConnFactoryName	= null;
	/**
	 * Taken from the definition: 0 makes a sender and 1 a receiver, while any other value starts
	 * the connection with neither.
	 */
	private int					queueType			= 0;
	private int					IS_SENDER 			= 0;
	private int					IS_RECEIVER 		= 1;

	private Message				message 			= null;
	private TextMessage			textMessage 		= null;
	private ESString 			text 				= null; 
	/**
	 * Holds the failure from the last put, so the dispatcher can turn it into a script exception;
	 * put resets it to null first.
	 */
	private JMSException		sendError			= null;

	private Context 			jndiContext 		= null;
	private String				initContFact		= null;
	private String				providerURL			= null;

	private static final String	putString 			= "put".intern();
	/**
	 * Cached hashes allow a cheap int comparison before the string check in
	 * callInstanceBuiltInMethod.
	 */
	private static final int		putHash 			= putString.hashCode();

	private static final String	getString 			= "get".intern();
	private static final int		getHash 			= getString.hashCode();

	private static final String	closeConnString	= "closeConnection".intern();
	private static final int     closeConnHash		= closeConnString.hashCode();

	private QueueDefinition queueDefinition = null;

	/**
	 * Template-only constructor: no definition is read and no connection is made, so all JMS
	 * fields stay null.
	 */
	public GTQueuePrototype (ESObject 	pPrototype,
	                     Evaluator 	pEvaluator) {
			   super(pPrototype, pEvaluator);
	}

	public GTQueuePrototype (GTQueueConstructor 	constructor,
					ESObject 	proto,
					Evaluator 	evaluator,
					ESValue[]  	arguments) throws EcmaScriptException {
		super(constructor, proto, evaluator, arguments);

		// The constructor is null only for a template, which must not connect, so only real
		// instances read the definition and open the queue.
		if (constructor != null) {
			queueDefinition = getQueueDefinition();
			queueName = queueDefinition.getQueueName();
			queueConnFactoryName = queueDefinition.getConnectionFactory();
			queueType = queueDefinition.getType();
			initContFact = queueDefinition.getInitialContextFactory();
			providerURL = queueDefinition.getProviderURL();

			ShipsLog.out.asDebug("Queue name: " + queueName);
			ShipsLog.out.asDebug("Queue type: " + queueType);
			ShipsLog.out.asDebug("Queue connection factory: " + queueConnFactoryName);
			ShipsLog.out.asDebug("initial context: " + initContFact);
			ShipsLog.out.asDebug("provider url: " + providerURL);

			setupQueue();
		}
	} 

	/**
	 * Casts the inherited type definition; this only works because GTQueueConstructor always
	 * supplies a QueueDefinition.
	 */
	public QueueDefinition getQueueDefinition() {
		return (QueueDefinition)getTypeDefinition();
	}

	/*
	 * Set up the Queue/connection for sending and receiving messages.
	 */
	public void setupQueue() {

		ShipsLog.out.asDebug("Setting up Queue: "+ queueName);

		// The steps run in order: JNDI context, factory lookup, connection, session, then queue
		// lookup. The context is closed once both lookups are done. A failure is logged and the
		// context and connection are closed, so any later field stays null.
		try {

			jndiContext = JNDIUtilities.getJNDIContext(initContFact, providerURL);

			queueConnectionFactory = (QueueConnectionFactory)
			JNDIUtilities.jndiLookup(queueConnFactoryName,
					jndiContext);

			queueConnection = queueConnectionFactory.createQueueConnection();

			// The session is not transacted and acknowledges automatically, so each message is
			// acknowledged on receipt with no commit step.
			queueSession = queueConnection.createQueueSession
                  		 		(false,
                   		 	 Session.AUTO_ACKNOWLEDGE);

			queue = (Queue) JNDIUtilities.jndiLookup(queueName, jndiContext);

			jndiContext.close();

			if (queueType == IS_SENDER) {
		
				queueSender = queueSession.createSender(queue);
				ShipsLog.out.asDebug("Queue is sender");
			} else if (queueType == IS_RECEIVER) {
				queueReceiver = queueSession.createReceiver(queue);
				ShipsLog.out.asDebug("Queue is receiver");
			}

			// Messages are delivered to the receiver only after the connection is started, so this
			// comes last, after the sender or receiver exists.
			queueConnection.start();
			ShipsLog.out.asInfo("Queue: "+ queueName + " started.");

		} catch (JMSException e) {

			ShipsLog.out.asError("JMS connection problem: " + e.toString());
			closeConnection();
			closeJndiContext();

		} catch (NamingException e) {

			ShipsLog.out.asError("JNDI lookup problem: " + e.toString());
			closeConnection();
			closeJndiContext();

		}
	}

	/**
	 * Closing failures are only logged, so cleanup during a setup failure never throws.
	 */
	private void closeJndiContext() {
		if (jndiContext != null) {
			try {
				jndiContext.close();
			} catch (NamingException e) {
				ShipsLog.out.asError("Failed to close JNDI context: " + e.toString());
			}
		}
	}

	/*
	 * put a message on the Queue.
	 */
	public void put (final ESValue[] arguments) {

		// Clearing the error first makes sure a failure left over from an earlier call cannot be
		// reported for this one.
		sendError = null;
		try {

			textMessage = queueSession.createTextMessage();

			// Only the first argument is sent, as its string form; extra arguments are ignored,
			// and the dispatcher has already checked that at least one argument exists.
			textMessage.setText(arguments[0].toString());

			ShipsLog.out.asDebug("Sending message: " + textMessage.getText());

			queueSender.send(textMessage);
			ShipsLog.out.asDebug("Message sent");

		} catch (JMSException e) {

			ShipsLog.out.asError("Exception occurred while sending message: "
						+ e.toString() + "to Queue: " + queueName);
			sendError = e;
		}
	}

	/*
	 * Get a message from the Queue.
	 */
	public ESValue get() {

		// polling time
		long pollTime = 1000;

		text = null;
		if (queueReceiver != null) {
			try {

				message = queueReceiver.receive(pollTime);

				// A message that is not a TextMessage is consumed but not returned, so the result
				// is null just as when nothing arrives in time.
				if (message != null && message instanceof TextMessage) {

					textMessage = (TextMessage)message;	
					text = new ESString(textMessage.getText());
					ShipsLog.out.asDebug("Message received: " +
						     textMessage.getText());

				}

			} catch (JMSException e) {

				ShipsLog.out.asError("Exception occurred while receiving " +
						"message in Queue: " + queueName + " "
	                 				+ e.toString());

			}
		}
		// Returns script null when there is no receiver, on timeout, on a non-text message or on a
		// receive error; otherwise it returns the message text.
		return text == null ? ESNull.theNull : text;
	}

	/*
	 * Close the Queue connection.
	 */
	public void closeConnection() {

		// A null connection means setup failed before the connection was created, so there is
		// nothing to close.
		if (queueConnection != null) {

			try {

				queueConnection.close();
				ShipsLog.out.asInfo("Connections closed for Queue: " 
						  + queueName);

			} catch (JMSException e) {

				ShipsLog.out.asError("Failed to close JMS connection: " + e.toString());
			}
		}
	}

	public ESValue callInstanceBuiltInMethod(
	Evaluator	evaluator,
	ESObject	target,
	String		functionName,
	int		hash,
	ESValue[]	arguments)
	throws EcmaScriptException {
		ESValue retval = ESNull.theNull;
		if (hash == putHash && functionName.equals(putString)) {
			// When this queue is not a sender, put silently does nothing and returns null, without
			// even checking its arguments.
			if (queueSender != null) {
				if (arguments.length < 1) {
					throw new EcmaScriptException("put requires a message argument");
				}
				put(arguments);
				// put catches JMS errors itself, so this check is the only way a send failure
				// reaches the script.
				if (sendError != null) {
					throw new EcmaScriptException("Failed to send message to Queue: "
							+ queueName + " " + sendError.toString());
				}
			}
		} else if (hash == getHash && functionName.equals(getString)) {
			retval = get();
		} else if (hash == closeConnHash && functionName.equals(closeConnString)) {
			closeConnection();
		} else {
			retval = super.callInstanceBuiltInMethod(
							evaluator, target, functionName, hash, arguments);
		}
		return retval;
	}
	/**
	 * @see com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype#freeze()
	 */
	@Override
	public void freeze() throws TypeError {
		// Freezing is refused outright: the call is delegated to ExceptionService instead of
		// freezing the object.
		ExceptionService.throwCannotBeFrozen();
	}
}
