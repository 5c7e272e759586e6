/*
 * Script wrapper for a JMS topic connection whose only addition over JMSConnectionObject is
 * createTopicSession. The call validates a boolean and a number, converts them to the transacted
 * flag and the acknowledge mode, and asks the inherited connection field, cast to TopicConnection,
 * for a session. That session is wrapped in a JMSTopicSessionObject through setSession. Other
 * names and JMS errors follow the same fallback and reporting pattern as the other wrappers.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSTopicConnection;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

public class JMSTopicConnectionObject
    extends JMSConnectionObject
{

    public JMSTopicConnectionObject(Evaluator evaluator)
    {
        super(evaluator);
    }

    public static boolean matchesTypename(String objectType, int objectTypeHash)
    {
        return (objectTypeHash == JMSTopicConnection.getESClassname().hashCode() && JMSTopicConnection.getESClassname().equals(objectType));
    }

    public ESObject doConstruct(ESObject thisObject, ESValue arguments[])
        throws EcmaScriptException
    {
        return new JMSTopicConnectionObject(getEvaluator());
    }

    public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionIdentifier, ESValue arguments[])
        throws EcmaScriptException, NoSuchMethodException
    {
        ESValue retval = ESNull.theNull;
        int functionIdentifierHash = functionIdentifier.hashCode();
        try
        {
            if(functionIdentifierHash == JMSTopicConnection.esIMcreateTopicSessionHash && functionIdentifier.equals("createTopicSession"))
            {
                // Requires a boolean followed by a number. The number becomes an int through
                // toInt32, which truncates a fractional value, so 1.9 arrives as 1.
                ArgumentsValidator.checkArguments(functionIdentifier, arguments, ESBoolean.class, ESNumber.class);
                retval = createTopicSession(arguments[0].booleanValue(), arguments[1].toInt32());
                return retval;
            } else
            {
                return super.doIndirectCall(evaluator, thisObject, functionIdentifier, arguments);
            }
        }
        catch(JMSException ex)
        {
            // The script gets null back if the handler returns.
            RemoteErrorHandler.fireJMSError("RemoteError", JMSTopicConnection.getESClassname(), functionIdentifier, ex, getEvaluator());
        }
        return retval;
    }

    public static ESObject initializeConstructor(Evaluator evaluator)
    {
        return new JMSTopicConnectionObject(evaluator);
    }

    private ESValue createTopicSession(boolean transacted, int acknowledgeMode)
        throws JMSException
    {
        ESValue retval = ESNull.theNull;
        // The inherited connection must be a TopicConnection, or this cast throws
        // ClassCastException.
        TopicConnection topicConnection = (TopicConnection)connection;
        TopicSession topicSession = topicConnection.createTopicSession(transacted, acknowledgeMode);
        // The session wrapper is created empty and only becomes usable once setSession stores the
        // TopicSession.
        retval = new JMSTopicSessionObject(getEvaluator());
        ((JMSTopicSessionObject)retval).setSession(topicSession);
        return retval;
    }

    private static final long serialVersionUID = 6679290765693038698L;
}
