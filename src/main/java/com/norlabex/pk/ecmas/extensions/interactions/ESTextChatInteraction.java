/*
 * Exposes a text chat interaction to ECMAScript scripts run by the FESI evaluator. Script calls
 * arrive at doIndirectCallImpl, which picks a handler first by the hash of the function name and
 * then by its exact text. Any name it does not recognise goes to the inherited interaction
 * dispatch. Handlers turn script arguments into Java values (messages, string lists, timestamps)
 * and forward them to the TextChatInteractionInterface held since construction. Results such as
 * transcripts and connection data are wrapped back into script objects, and handlers with no
 * result leave the script seeing null.
 */
package com.norlabex.pk.ecmas.extensions.interactions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTTextChatInteraction;
import com.norlabex.interactionManager.IConnectionData;
import com.norlabex.interactionManager.textChatInteraction.ITextChatMessage;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteractionInterface;
import com.norlabex.interactionManager.textChatInteraction.TextChatMessage;
import com.norlabex.interactionManager.textChatInteraction.TextChatTranscript;
import com.norlabex.pk.ecmas.extensions.IDataGraphCallable;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ESTextChatInteraction extends ESInteraction implements IDataGraphCallable {

	private static final long serialVersionUID = 2973409188379046376L;
	/**
	 * Text of the argument error raised by createMessageFromArguments, appended after the method
	 * name in the exception message.
	 */
	public static final String SEND_MESSAGE_PARAMETER_MISMATCH_EXCEPTION = "requires 1 parameter [String message] and 1 optional parameter [String timestamp]";
	public final static String CONSULT_PREFIX = "consult_";
	public final static String TEAM_PREFIX = "team_";
    /**
     * Same object that is passed to the superclass, kept here under its text chat type so the
     * handlers can call chat operations without casting.
     */
    private final TextChatInteractionInterface textChatInteraction;

    public ESTextChatInteraction(Evaluator ev, TextChatInteractionInterface interaction) {
        super(ev, interaction);
        this.textChatInteraction = interaction;
    }

	@Override
	public String getESClassName() {
		return GTTextChatInteraction.getESClassname();
    }
	
	public static String getTypeName() {
		return GTTextChatInteraction.getESClassname();
	}
	
	@Override
	public ESValue callUserDefinedMethodWithInheritance(Evaluator evaluator,
			ESObject target, String functionName, int hash, ESValue[] arguments)
			throws EcmaScriptException 
	{
		return null;
	}

	@Override
	public String getIdentifiableName() {
		return getESClassName();
	}

	@Override
	public ESValue getPropertyIfAvailable(String propertyName, int hash)
			throws EcmaScriptException {
		return super.getPropertyIfAvailable(propertyName, hash);
	}
	
	@Override
    protected ESValue doIndirectCallImpl(Evaluator evaluator, ESObject target,
            String functionName, ESValue [] arguments)
        throws EcmaScriptException, NoSuchMethodException
    {
        // Default result: handlers that return nothing (send, compose, whisper, barge in and so
        // on) leave the script with null. getTranscript also returns null when no transcript
        // exists.
        ESValue returnValue = ESNull.theNull;
        
        // The int hash is compared first as a cheap filter, and the equals check guards against
        // two names that share a hash. The GTTextChatInteraction hash constants must equal
        // String.hashCode of the names checked here, or the branch can never match.
        int i=functionName.hashCode();
        if (i==GTTextChatInteraction.esIMgetWorkItemIdHash && functionName.equals("getWorkItemId"))
        {
        	returnValue = getWorkItemId();
        }
        else if (i==GTTextChatInteraction.esIMsendMessageHash && functionName.equals("sendMessage"))
        {
        	sendMessage(arguments);
        }
        else if (i==GTTextChatInteraction.esIMsendDropMessageHash && functionName.equals("sendDropMessage"))
        {
        	sendDropMessage(arguments);
        }
        else if (i==GTTextChatInteraction.esIMcomposingHash && functionName.equals("composing"))
        {
        	composing();
        }
        else if (i==GTTextChatInteraction.esIMwhisperHash && functionName.equals("whisper"))
        {
        	whisper(arguments);
        }
        else if (i==GTTextChatInteraction.esIMescalateToCobrowseHash && functionName.equals("escalateToCobrowse"))
        {
        	escalateToCobrowse();
        }
        else if (i==GTTextChatInteraction.esIMgetTranscriptHash && functionName.equals("getTranscript"))
        {
        	TextChatTranscript transcript=getTranscript(arguments);
        	if (transcript!=null)
        		returnValue =  new ESTextChatTranscript(getEvaluator(), transcript);
        } 
        else if ( i==GTTextChatInteraction.esIMgetTextChatDataHash && functionName.equals("getTextChatData") )
        {
            // Connection data is read from the inherited interaction field. When it is absent, the
            // result stays null rather than becoming an empty prototype.
            IConnectionData mbData = interaction.getConnectionData();

            if ( mbData != null )
                returnValue = mbData.makePrototype(evaluator);
        }
        else if ( i==GTTextChatInteraction.esIMupdateIChannelToAgentGroupAssignmentHash
            && functionName.equals("updateIChannelToAgentGroupAssignment") )
        {
            returnValue = updateIChannelToAgentGroupAssignment(arguments);
        }
        else if (i==GTTextChatInteraction.esIMbargeInHash && functionName.equals("bargeIn"))
        {
        	bargeIn();
        }
        else
        	returnValue = super.doIndirectCallImpl(evaluator, target, functionName, arguments);
        
        return returnValue;
    }
	
	/**
	 * A missing work item reference reaches scripts as an empty string, never as null.
	 */
	private ESString getWorkItemId()
	{
		String workItemReference = interaction.getWorkItemReference();
		String workItemString = workItemReference!=null?workItemReference:"";
		return new ESString(workItemString);
	}
	
    /**
     * Expects the channel id as the first argument. The second and third arguments, the assigned
     * and unassigned agent group lists, are optional. A missing list is treated as script null, so
     * checkForGTList returns null for it and a null list reaches the interaction. The
     * interaction's boolean answer is returned as a script boolean.
     */
    private ESValue updateIChannelToAgentGroupAssignment( ESValue [] arguments ) throws EcmaScriptException
    {
        String iChannelId = arguments[0].toString();
        List agentGroupsAssigned = checkForGTList(arguments.length>1 ? arguments[1] : ESNull.theNull,"updateIChannelToAgentGroupAssignment","agentGroupsAssigned");
        List agentGroupsUnassigned = checkForGTList(arguments.length>2 ? arguments[2] : ESNull.theNull,"updateIChannelToAgentGroupAssignment","agentGroupsUnassigned");

        return ESBoolean.makeBoolean(getTextChatInteraction().updateIChannelToAgentGroupAssignment( iChannelId, agentGroupsAssigned, agentGroupsUnassigned ));
    }
	
	
	private void sendMessage(ESValue[] arguments) throws EcmaScriptException
	{
		ITextChatMessage textChatMessage = createMessageFromArguments(arguments);
		getTextChatInteraction().sendMessage(textChatMessage);
	}
	
	private void sendDropMessage(ESValue[] arguments) throws EcmaScriptException
	{
		ITextChatMessage textChatMessage = createMessageFromArguments(arguments);
		getTextChatInteraction().sendDropMessage(textChatMessage);
	}
	
	/**
	 * Builds the message used by both sendMessage and sendDropMessage, and the first argument must
	 * be a script string. The timestamp is read only when exactly two arguments are given, by
	 * casting the second argument's Java form to Date. With one argument, or with three or more,
	 * the timestamp stays 0, which ESTextChatMessage later reports as null. For example,
	 * sendMessage("hi") builds a message with text hi and timestamp 0.
	 */
	private ITextChatMessage createMessageFromArguments(ESValue[] arguments) throws EcmaScriptException
	{
		if (arguments!=null && arguments.length>=1 && arguments[0].isStringValue()==true)
		{
			String message = arguments[0].toString();
			long timestamp = 0l;
			if (arguments.length==2)
				timestamp=((Date) arguments[1].toJavaObject()).getTime();
			return new TextChatMessage.TextChatMessageBuilder(message,timestamp).createMessage();
		}
		else
			throw new EcmaScriptException("sendMessage() "+SEND_MESSAGE_PARAMETER_MISMATCH_EXCEPTION);
	}
	
	private void composing() throws EcmaScriptException
	{
		getTextChatInteraction().composing();
	}
	
	private void bargeIn() throws EcmaScriptException
	{
		getTextChatInteraction().bargeIn();
	}
	
	/**
	 * Needs exactly two script strings, which are passed as text to the interaction's whisper. Any
	 * other count, or any non-string value, throws.
	 */
	private void whisper(ESValue[] arguments) throws EcmaScriptException
	{
		if (arguments!=null && arguments.length==2 && arguments[0].isStringValue()==true && arguments[1].isStringValue()==true)
			getTextChatInteraction().whisper(((ESString) arguments[0]).toString(), ((ESString) arguments[1]).toString());
		else
			throw new EcmaScriptException("whisper() requires parameters [String message]");
	}
	
	private void escalateToCobrowse() throws EcmaScriptException
	{
		getTextChatInteraction().escalateToCobrowse();
	}
	
	/**
	 * Takes no arguments, and passing any throws rather than ignoring them. doIndirectCallImpl
	 * maps a null transcript to script null.
	 */
	private TextChatTranscript getTranscript(ESValue[] arguments) throws EcmaScriptException
	{
		if (arguments!=null && arguments.length>0)
			throw new EcmaScriptException("getTranscript() requires no parameters");
		else
			return getTextChatInteraction().getTranscript();
	}
	
    public TextChatInteractionInterface getTextChatInteraction()
    {
        return textChatInteraction;
    }
    
    /**
     * Returns the list or throws an exception if not null and not of type list
     * @param obj
     * @param parameterName 
     * @param methodName 
     * @return
     * @throws EcmaScriptException
     */
    protected List checkForGTList(ESValue obj, String methodName, String parameterName) throws EcmaScriptException
    {
        // Three outcomes: a GT list is converted to a list of Java strings, script null or
        // undefined yields null, and any other value throws. A Java null obj matches neither
        // instanceof test, so it also throws.
        List stringList = null;

        if (obj instanceof ListDefinitionPrototype)
        {
            List listObj = (List)((ListDefinitionPrototype)obj).toJavaObject();

            // The label built here, such as
            // updateIChannelToAgentGroupAssignment[agentGroupsAssigned], names the offending
            // parameter in the error when an element is not a string.
            stringList = createStringList(listObj,methodName+"["+parameterName+"]");
        }
        else if ( ! (obj instanceof ESNull) && ! (obj instanceof ESUndefined) )
        {
            throw new EcmaScriptException(parameterName+" parameter to "+methodName+" is not a List");
        }

        return stringList;
    }
    
    /**
     * This will convert the incoming List to a List containing all String values 
     * @param theListObject
     * @param method
     * @return
     * @throws EcmaScriptException
     */
    protected List createStringList(List theListObject, String method) throws EcmaScriptException
    {
        // Always a new list, so an empty input gives an empty result, unlike the null that
        // checkForGTList returns for an absent parameter.
        List result = new ArrayList();
        Iterator iter = theListObject.iterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            // Every element must be a script string. The first non-string throws, so no partial
            // list is ever returned. For example, ["g1","g2"] becomes the Java strings g1 and g2,
            // while ["g1", 5] throws.
            if (!(obj instanceof ESString))
            {
                throw new EcmaScriptException(method+" : list supplied must only contain String data");
            }
            String stringValue = ((ESString)obj).toString();
            result.add(stringValue);
        }
        return result;
    }

}
