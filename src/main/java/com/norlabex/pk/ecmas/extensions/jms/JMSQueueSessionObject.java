/*
 * Exposes a JMS queue session to FESI scripts by adding queue-only calls to the generic session
 * wrapper: creating queues, browsers, receivers and senders. Script calls arrive in
 * doIndirectCall, which matches the method name, checks argument types with ArgumentsValidator,
 * and passes the unwrapped JMS objects to a private helper. Each helper calls the inherited
 * session field, cast to QueueSession, and wraps the JMS result in a new script object bound to
 * the same evaluator. Names not handled here fall through to JMSSessionObject, so close, commit
 * and message creation still work on a queue session.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSQueueSession;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

public class JMSQueueSessionObject
    extends JMSSessionObject
{

    public JMSQueueSessionObject(Evaluator evaluator)
    {
        super(evaluator);
    }

    /**
     * Tests whether a script type name refers to this class. The int hash is compared first as a
     * cheap filter, and equals makes the decision, because two different names can share a hash.
     */
    public static boolean matchesTypename(String objectType, int objectTypeHash)
    {
        return (objectTypeHash == JMSQueueSession.getESClassname().hashCode() && JMSQueueSession.getESClassname().equals(objectType));
    }

    /**
     * Ignores both the script's arguments and the this object. Each script-side construction
     * yields a fresh wrapper with no session attached until setSession is called on it.
     */
    public ESObject doConstruct(ESObject thisObject, ESValue arguments[])
        throws EcmaScriptException
    {
        return new JMSQueueSessionObject(getEvaluator());
    }

    public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionIdentifier, ESValue arguments[])
        throws EcmaScriptException, NoSuchMethodException
    {
        // Stays null unless a branch assigns it. If a JMSException reaches the catch block before
        // assignment and the error handler returns, the script receives null.
        ESValue retval = ESNull.theNull;
        int functionIdentifierHash = functionIdentifier.hashCode();
        try
        {
            // Every branch uses the same test: equality with the hash constant rejects most names
            // quickly, and the exact string comparison rules out collisions.
            if(functionIdentifierHash == JMSQueueSession.esIMcreateBrowserHash && functionIdentifier.equals("createBrowser"))
            {
                // Exactly one argument gives a browser over the whole queue. Any other count,
                // including zero or three, is validated against the queue-plus-selector signature
                // instead.
                if(arguments.length == 1)
                {
                    ArgumentsValidator.checkArguments(functionIdentifier, arguments, JMSQueueObject.class);
                    retval = createBrowser((JMSQueueObject)arguments[0]);
                    return retval;
                } else
                {
                    ArgumentsValidator.checkArguments(functionIdentifier, arguments, JMSQueueObject.class, ESString.class);
                    // The second argument goes to JMS as a message selector string, which
                    // restricts the browser to matching messages.
                    retval = createBrowser((JMSQueueObject)arguments[0], arguments[1].toString());
                    return retval;
                }
            }
            if(functionIdentifierHash == JMSQueueSession.esIMcreateQueueHash && functionIdentifier.equals("createQueue"))
            {
                ArgumentsValidator.checkArguments(functionIdentifier, arguments, ESString.class);
                // Takes exactly one string, the queue name. The result is a script handle for that
                // queue and does not itself send or receive anything.
                retval = createQueue(arguments[0].toString());
                return retval;
            }
            if(functionIdentifierHash == JMSQueueSession.esIMcreateReceiverHash && functionIdentifier.equals("createReceiver"))
            {
                // Uses the same one-versus-other split as createBrowser: one argument gives a
                // receiver for all messages, and otherwise the second argument is the selector.
                if(arguments.length == 1)
                {
                    ArgumentsValidator.checkArguments(functionIdentifier, arguments, JMSQueueObject.class);
                    retval = createReceiver((JMSQueueObject)arguments[0]);
                    return retval;
                } else
                {
                    ArgumentsValidator.checkArguments(functionIdentifier, arguments, JMSQueueObject.class, ESString.class);
                    retval = createReceiver((JMSQueueObject)arguments[0], arguments[1].toString());
                    return retval;
                }
            }
            // A sender takes only the queue, so there is no selector overload here.
            if(functionIdentifierHash == JMSQueueSession.esIMcreateSenderHash && functionIdentifier.equals("createSender"))
            {
                ArgumentsValidator.checkArguments(functionIdentifier, arguments, JMSQueueObject.class);
                retval = createSender((JMSQueueObject)arguments[0]);
                return retval;
            } else
            {
                return super.doIndirectCall(evaluator, thisObject, functionIdentifier, arguments);
            }
        }
        catch(JMSException ex)
        {
            // A JMS failure from any helper above is reported under this class's script type name
            // together with the called function's name.
            RemoteErrorHandler.fireJMSError("RemoteError", JMSQueueSession.getESClassname(), functionIdentifier, ex, getEvaluator());
        }
        return retval;
    }

    public static ESObject initializeConstructor(Evaluator evaluator)
    {
        return new JMSQueueSessionObject(evaluator);
    }

    private ESValue createBrowser(JMSQueueObject queueObject)
        throws JMSException
    {
        ESValue retval = ESNull.theNull;
        // Precondition: setSession must have stored a QueueSession, or this cast throws
        // ClassCastException. The queue argument must likewise wrap a javax.jms.Queue for the
        // second cast.
        QueueSession queueSession = (QueueSession)session;
        QueueBrowser queueBrowser = queueSession.createBrowser((Queue)queueObject.toJavaObject());
        retval = new JMSQueueBrowserObject(getEvaluator());
        ((JMSQueueBrowserObject)retval).setQueueBrowser(queueBrowser);
        return retval;
    }

    private ESValue createBrowser(JMSQueueObject queueObject, String messageSelector)
        throws JMSException
    {
        ESValue retval = ESNull.theNull;
        QueueSession queueSession = (QueueSession)session;
        // Same casts as the single-argument form. The selector is passed through unchanged for JMS
        // to parse.
        QueueBrowser queueBrowser = queueSession.createBrowser((Queue)queueObject.toJavaObject(), messageSelector);
        retval = new JMSQueueBrowserObject(getEvaluator());
        ((JMSQueueBrowserObject)retval).setQueueBrowser(queueBrowser);
        return retval;
    }

    private ESValue createReceiver(JMSQueueObject queueObject)
        throws JMSException
    {
        ESValue retval = ESNull.theNull;
        QueueSession queueSession = (QueueSession)session;
        // The receiver is attached with setMessageConsumer rather than a queue-specific setter.
        QueueReceiver queueReceiver = queueSession.createReceiver((Queue)queueObject.toJavaObject());
        retval = new JMSQueueReceiverObject(getEvaluator());
        ((JMSQueueReceiverObject)retval).setMessageConsumer(queueReceiver);
        return retval;
    }

    private ESValue createReceiver(JMSQueueObject queueObject, String messageSelector)
        throws JMSException
    {
        ESValue retval = ESNull.theNull;
        QueueSession queueSession = (QueueSession)session;
        QueueReceiver queueReceiver = queueSession.createReceiver((Queue)queueObject.toJavaObject(), messageSelector);
        retval = new JMSQueueReceiverObject(getEvaluator());
        ((JMSQueueReceiverObject)retval).setMessageConsumer(queueReceiver);
        return retval;
    }

    private ESValue createQueue(String queueName)
        throws JMSException
    {
        ESValue retval = ESNull.theNull;
        QueueSession queueSession = (QueueSession)session;
        Queue queue = queueSession.createQueue(queueName);
        // The Queue is attached with setDestination. The other helpers read a queue back from such
        // a wrapper through toJavaObject and cast it to Queue.
        retval = new JMSQueueObject(getEvaluator());
        ((JMSQueueObject)retval).setDestination(queue);
        return retval;
    }

    private ESValue createSender(JMSQueueObject queueObject)
        throws JMSException
    {
        ESValue retval = ESNull.theNull;
        QueueSession queueSession = (QueueSession)session;
        // Unlike browsers and receivers, the sender is attached with setMessageProducer.
        QueueSender queueSender = queueSession.createSender((Queue)queueObject.toJavaObject());
        retval = new JMSQueueSenderObject(getEvaluator());
        ((JMSQueueSenderObject)retval).setMessageProducer(queueSender);
        return retval;
    }

    /**
     * Returns the same name that matchesTypename compares against.
     */
    public static String getTypename()
    {
        return JMSQueueSession.getESClassname();
    }

    private static final long serialVersionUID = 7259288447122032296L;
}
