/*
 * Wraps a javax.jms.Session for FESI scripts and provides what every session kind shares: three
 * acknowledgement-mode constants as readable properties, transaction and lifecycle calls, and
 * creation of plain and text messages. The JMS session is injected through setSession after
 * construction and held in a protected field that the queue session subclass casts to its own
 * type. doIndirectCall matches the script's method name, calls a private helper that forwards to
 * the session, and wraps any created message in a new script object. Unknown names go to
 * GTBuiltInPrototype, and JMSExceptions are caught and passed to RemoteErrorHandler.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.common.bpd.base.JMSSession;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

public class JMSSessionObject
    extends GTBuiltInPrototype
{

    public JMSSessionObject(Evaluator evaluator)
    {
        super(null, evaluator);
    }

    public static boolean matchesTypename(String objectType, int objectTypeHash)
    {
        return (objectTypeHash == JMSSession.getESClassname().hashCode() && JMSSession.getESClassname().equals(objectType));
    }

    public ESObject doConstruct(ESObject thisObject, ESValue arguments[])
        throws EcmaScriptException
    {
        return new JMSSessionObject(getEvaluator());
    }

    /**
     * The constants are computed on every lookup rather than stored, so a read of these names
     * returns the JMS value before any stored property is consulted. This method and
     * getPropertyIfAvailable must recognise the same three names, or a constant would resolve
     * through one kind of access and not the other.
     */
    public ESValue getPropertyInScope(String localFieldName, ScopeChain previousScope, int localFieldNameHash)
        throws EcmaScriptException
    {
        // For example, reading AUTO_ACKNOWLEDGE yields Session.AUTO_ACKNOWLEDGE as an ESNumber,
        // which a script can pass as the acknowledge mode to createTopicSession.
        if(localFieldNameHash == JMSSession.esCFAUTO_ACKNOWLEDGEHash && localFieldName.equals("AUTO_ACKNOWLEDGE"))
            return ESNumber.valueOf(Session.AUTO_ACKNOWLEDGE);
        if(localFieldNameHash == JMSSession.esCFCLIENT_ACKNOWLEDGEHash && localFieldName.equals("CLIENT_ACKNOWLEDGE"))
            return ESNumber.valueOf(Session.CLIENT_ACKNOWLEDGE);
        if(localFieldNameHash == JMSSession.esCFDUPS_OK_ACKNOWLEDGEHash && localFieldName.equals("DUPS_OK_ACKNOWLEDGE"))
            return ESNumber.valueOf(Session.DUPS_OK_ACKNOWLEDGE);
        else
            return super.getPropertyInScope(localFieldName, previousScope, localFieldNameHash);
    }

    public ESValue getPropertyIfAvailable(String localFieldName, int localFieldNameHash)
        throws EcmaScriptException
    {
        // Mirrors getPropertyInScope for lookups that do not walk a scope chain.
        if(localFieldNameHash == JMSSession.esCFAUTO_ACKNOWLEDGEHash && localFieldName.equals("AUTO_ACKNOWLEDGE"))
            return ESNumber.valueOf(Session.AUTO_ACKNOWLEDGE);
        if(localFieldNameHash == JMSSession.esCFCLIENT_ACKNOWLEDGEHash && localFieldName.equals("CLIENT_ACKNOWLEDGE"))
            return ESNumber.valueOf(Session.CLIENT_ACKNOWLEDGE);
        if(localFieldNameHash == JMSSession.esCFDUPS_OK_ACKNOWLEDGEHash && localFieldName.equals("DUPS_OK_ACKNOWLEDGE"))
            return ESNumber.valueOf(Session.DUPS_OK_ACKNOWLEDGE);
        else
            return super.getPropertyIfAvailable(localFieldName, localFieldNameHash);
    }

    public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionIdentifier, ESValue arguments[])
        throws EcmaScriptException, NoSuchMethodException
    {
        // close, commit, recover and rollback leave this null for the script. Only the two message
        // factories replace it.
        ESValue retval = ESNull.theNull;
        int functionIdentifierHash = functionIdentifier.hashCode();
        try
        {
            if(functionIdentifierHash == JMSSession.esIMcloseHash && functionIdentifier.equals("close"))
            {
                close();
                return retval;
            }
            if(functionIdentifierHash == JMSSession.esIMcommitHash && functionIdentifier.equals("commit"))
            {
                commit();
                return retval;
            }
            if(functionIdentifierHash == JMSSession.esIMrecoverHash && functionIdentifier.equals("recover"))
            {
                recover();
                return retval;
            }
            if(functionIdentifierHash == JMSSession.esIMrollbackHash && functionIdentifier.equals("rollback"))
            {
                rollback();
                return retval;
            }
            if(functionIdentifierHash == JMSSession.esIMcreateMessageHash && functionIdentifier.equals("createMessage"))
            {
                retval = createMessage();
                return retval;
            }
            if(functionIdentifierHash == JMSSession.esIMcreateTextMessageHash && functionIdentifier.equals("createTextMessage"))
            {
                // With zero arguments a text message is still created, from an empty string. Any
                // other count is checked as a single string.
                if(arguments.length == 0)
                    retval = createTextMessage("");
                else
                {
                    ArgumentsValidator.checkArguments(functionIdentifier, arguments, ESString.class);
                    retval = createTextMessage(arguments[0].toString());
                }
                return retval;
            } else
            {
                return super.doIndirectCall(evaluator, thisObject, functionIdentifier, arguments);
            }
        }
        catch(JMSException ex)
        {
            // The error is reported under the generic session type name, even when the call came
            // through a queue session and fell back to this method.
            RemoteErrorHandler.fireJMSError("RemoteError", JMSSession.getESClassname(), functionIdentifier, ex, getEvaluator());
        }
        // If the handler returns instead of throwing, the script receives null.
        return retval;
    }

    public static ESObject initializeConstructor(Evaluator evaluator)
    {
        return new JMSSessionObject(evaluator);
    }

    private void close()
        throws JMSException
    {
        // These forwards require setSession to have been called first; with no session set they
        // throw NullPointerException.
        session.close();
    }

    private void commit()
        throws JMSException
    {
        session.commit();
    }

    private void recover()
        throws JMSException
    {
        session.recover();
    }

    private void rollback()
        throws JMSException
    {
        session.rollback();
    }

    private ESValue createMessage()
        throws JMSException
    {
        Message msgTemp = session.createMessage();
        // The created Message is handed to the new wrapper through setMessage.
        ESValue retValue = new JMSMessageObject(getEvaluator());
        ((JMSMessageObject)retValue).setMessage(msgTemp);
        return retValue;
    }

    private ESValue createTextMessage(String txt)
        throws JMSException
    {
        // The text is given to JMS at creation and then written again through the wrapper's
        // setText, which casts the wrapper's stored message to TextMessage.
        TextMessage msgTemp = session.createTextMessage(txt);
        ESValue retValue = new JMSTextMessageObject(getEvaluator());
        ((JMSTextMessageObject)retValue).setMessage(msgTemp);
        ((JMSTextMessageObject)retValue).setText(txt);
        return retValue;
    }

    /**
     * Must be called before any forwarding method is used. JMSTopicConnectionObject does this
     * immediately after constructing a session wrapper.
     */
    public void setSession(Session session)
    {
        this.session = session;
    }

    /**
     * Hands back the raw JMS session, or null if none was set.
     */
    public Object toJavaObject()
    {
        return session;
    }

    public static String getTypename()
    {
        return JMSSession.getESClassname();
    }

    /**
     * Never freezes the object. Instead it calls ExceptionService.throwCannotBeFrozen, and the
     * method is declared to throw TypeError.
     */
    public void freeze()
        throws TypeError
    {
        ExceptionService.throwCannotBeFrozen();
    }

    /**
     * Transient, so it is not serialized: a deserialized wrapper holds a null session until
     * setSession is called again.
     */
    protected transient Session session;
    private static final long serialVersionUID = -7700703660389246520L;
}
