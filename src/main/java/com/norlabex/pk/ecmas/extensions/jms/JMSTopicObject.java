/*
 * Script wrapper for a JMS topic destination that adds getTopicName and a toString override to
 * JMSDestinationObject. doIndirectCall dispatches these two names and passes the rest to the
 * superclass. Both read the inherited destination field cast to javax.jms.Topic.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSTopic;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.Topic;

public class JMSTopicObject
    extends JMSDestinationObject
{

    public JMSTopicObject(Evaluator evaluator)
    {
        super(evaluator);
    }

    public static boolean matchesTypename(String objectType, int objectTypeHash)
    {
        return (objectTypeHash == JMSTopic.getESClassname().hashCode() && JMSTopic.getESClassname().equals(objectType));
    }

    public ESObject doConstruct(ESObject thisObject, ESValue arguments[])
        throws EcmaScriptException
    {
        return new JMSTopicObject(getEvaluator());
    }

    public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionIdentifier, ESValue arguments[])
        throws EcmaScriptException, NoSuchMethodException
    {
        ESValue retval = ESNull.theNull;
        int functionIdentifierHash = functionIdentifier.hashCode();
        try
        {
            // The hash is compared first as a cheap filter, and equals confirms the name.
            if(functionIdentifierHash == JMSTopic.esIMgetTopicNameHash && functionIdentifier.equals("getTopicName") )
            {
                retval = getTopicName();
                return retval;
            }
            else
            if(functionIdentifierHash == JMSTopic.esIMtoStringHash && functionIdentifier.equals("toString") )
            {
                // A script toString is served by destToString, so its text is whatever the Topic's
                // own Java toString returns.
                retval = destToString();
                return retval;
            }
            else
            {
                return super.doIndirectCall(evaluator, thisObject, functionIdentifier, arguments);
            }
        }
        catch(JMSException ex)
        {
            // Of the two local calls, only getTopicName declares JMSException.
            RemoteErrorHandler.fireJMSError("RemoteError", JMSTopic.getESClassname(), functionIdentifier, ex, getEvaluator());
        }
        return retval;
    }

    public static ESObject initializeConstructor(Evaluator evaluator)
    {
        return new JMSTopicObject(evaluator);
    }

    private ESValue getTopicName()
        throws JMSException
    {
        ESValue value = ESNull.theNull;
        // Throws ClassCastException if the destination is not a Topic. The initial null is always
        // replaced on success.
        value = new ESString(((Topic)destination).getTopicName());
        return value;
    }

    /**
     * Unlike getTopicName, this method declares no JMSException.
     */
    public ESValue destToString()
    {
        return new ESString(((Topic)destination).toString());
    }

    private static final long serialVersionUID = -1017195985805058294L;
}
