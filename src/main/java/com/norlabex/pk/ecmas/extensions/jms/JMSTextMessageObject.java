/*
 * Script wrapper for a JMS text message that adds getText and setText to the behaviour inherited
 * from JMSMessageObject. doIndirectCall dispatches these two names and lets the message superclass
 * handle all others. Both accessors cast the inherited message field to TextMessage, so the
 * wrapper must hold a TextMessage before they are used, stored either by setTextMessage or by the
 * parent's setMessage as JMSSessionObject does.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSTextMessage;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;

import javax.jms.JMSException;
import javax.jms.TextMessage;

public class JMSTextMessageObject
    extends JMSMessageObject
{

    public JMSTextMessageObject(Evaluator evaluator)
    {
        super(evaluator);
    }

    public static boolean matchesTypename(String objectType, int objectTypeHash)
    {
        return (objectTypeHash == JMSTextMessage.getESClassname().hashCode() && JMSTextMessage.getESClassname().equals(objectType));
    }

    public ESObject doConstruct(ESObject thisObject, ESValue arguments[])
        throws EcmaScriptException
    {
        return new JMSTextMessageObject(getEvaluator());
    }

    public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionIdentifier, ESValue arguments[])
        throws EcmaScriptException, NoSuchMethodException
    {
        ESValue retval = ESNull.theNull;
        int functionIdentifierHash = functionIdentifier.hashCode();
        try
        {
            // Compares the hash first as a quick filter, then the exact name, as for each name
            // below.
            if(functionIdentifierHash == JMSTextMessage.esIMsetTextHash && functionIdentifier.equals("setText") )
            {
                // Expects exactly one string argument. The value is written into the wrapped
                // message, and the script gets null back.
                ArgumentsValidator.checkArguments(functionIdentifier, arguments, ESString.class);
                setText(arguments[0].toString());
                return retval;
            }
            else
            if(functionIdentifierHash == JMSTextMessage.esIMgetTextHash && functionIdentifier.equals("getText") )
            {
                retval = getText();
                return retval;
            }
            else
            {
                // Any other name is resolved by JMSMessageObject.
                return super.doIndirectCall(evaluator, thisObject, functionIdentifier, arguments);
            }
        }
        catch(JMSException ex)
        {
            // Reported under the text message type name. If the handler returns, the caller gets
            // null.
            RemoteErrorHandler.fireJMSError("RemoteError", JMSTextMessage.getESClassname(), functionIdentifier, ex, getEvaluator());
        }
        return retval;
    }

    public static ESObject initializeConstructor(Evaluator evaluator)
    {
        return new JMSTextMessageObject(evaluator);
    }

    /**
     * Returns the wrapped javax.jms message object itself.
     */
    public Object toJavaObject()
    {
        return message;
    }

    protected void setTextMessage(TextMessage msgText)
    {
        message = msgText;
    }

    public void setText(String txt)
        throws JMSException
    {
        ((TextMessage) message).setText(txt);
    }

    public ESValue getText()
        throws JMSException
    {
        // Throws ClassCastException if the held message is not a TextMessage.
        String txt = ((TextMessage)message).getText();
        return new ESString(txt);
    }

    private static final long serialVersionUID = 7178283194540738704L;
}
