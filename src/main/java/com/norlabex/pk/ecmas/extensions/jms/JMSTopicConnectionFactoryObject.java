/*
 * Script wrapper for a JMS topic connection factory that adds createTopicConnection to the generic
 * connection factory wrapper. doIndirectCall chooses the credential-less form or the
 * username/password form by argument count. A private helper calls the factory inherited from
 * JMSConnectionFactoryObject, and the resulting TopicConnection is wrapped in a new
 * JMSTopicConnectionObject for the script. Other names go to the superclass, and JMS failures are
 * reported through RemoteErrorHandler.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSTopicConnectionFactory;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

public class JMSTopicConnectionFactoryObject
    extends JMSConnectionFactoryObject
{

    public JMSTopicConnectionFactoryObject(Evaluator evaluator)
    {
        super(evaluator);
    }

    public static boolean matchesTypename(String objectType, int objectTypeHash)
    {
        // The hash comparison is a fast reject, and equals settles any collision.
        return (objectTypeHash == JMSTopicConnectionFactory.getESClassname().hashCode() && JMSTopicConnectionFactory.getESClassname().equals(objectType));
    }

    public ESObject doConstruct(ESObject thisObject, ESValue arguments[])
        throws EcmaScriptException
    {
        // Arguments are ignored, and the new wrapper has no factory until the parent's state is
        // set.
        return new JMSTopicConnectionFactoryObject(getEvaluator());
    }

    public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionIdentifier, ESValue arguments[])
        throws EcmaScriptException, NoSuchMethodException
    {
        ESValue retval = ESNull.theNull;
        int functionIdentifierHash = functionIdentifier.hashCode();
        try
        {
            if(functionIdentifierHash == JMSTopicConnectionFactory.esIMcreateTopicConnectionHash && functionIdentifier.equals("createTopicConnection") )
            {
                // Zero arguments use the factory's default identity. Any other count is validated
                // as two strings, username then password; for example, createTopicConnection("u",
                // "p") takes the second path.
                if(arguments.length == 0)
                    retval = createTopicConnection();
                else
                {
                    ArgumentsValidator.checkArguments(functionIdentifier, arguments, ESString.class, ESString.class);
                    retval = createTopicConnection(arguments[0].toString(), arguments[1].toString());
                }
                return retval;
            }
            else
            {
                //now just call the superclasses version for the other methods
                return super.doIndirectCall(evaluator, thisObject, functionIdentifier, arguments);
            }
        }
        catch(JMSException ex)
        {
            // The script gets null back if the handler returns.
            RemoteErrorHandler.fireJMSError("RemoteError", JMSTopicConnectionFactory.getESClassname(), functionIdentifier, ex, getEvaluator());
        }
        return retval;
    }

    private ESValue createTopicConnection()
        throws JMSException
    {
        ESValue retval = ESNull.theNull;
        // The inherited connectionFactory must be a TopicConnectionFactory, or this cast throws
        // ClassCastException. Casting on each call means no separate typed field has to be kept in
        // step.
        TopicConnectionFactory connectionFactory = (TopicConnectionFactory) super.connectionFactory;
        TopicConnection topicConnection = connectionFactory.createTopicConnection();
        retval = new JMSTopicConnectionObject(getEvaluator());
        ((JMSTopicConnectionObject)retval).setConnection(topicConnection);
        return retval;
    }

    private ESValue createTopicConnection(String username, String password)
        throws JMSException
    {
        ESValue retval = ESNull.theNull;
        TopicConnectionFactory connectionFactory = (TopicConnectionFactory) super.connectionFactory;
        // Credentials are passed exactly as the script gave them, with no checking here.
        TopicConnection topicConnection = connectionFactory.createTopicConnection(username, password);
        retval = new JMSTopicConnectionObject(getEvaluator());
        ((JMSTopicConnectionObject)retval).setConnection(topicConnection);
        return retval;
    }

    /**
     * Produces the same kind of empty, evaluator-bound instance that doConstruct does.
     */
    public static ESObject initializeConstructor(Evaluator evaluator)
    {
        return new JMSTopicConnectionFactoryObject(evaluator);
    }

    private static final long serialVersionUID = 6685650707527966379L;
}
