/*
 * Wraps one chat message from the interaction manager as a read-only script object. doIndirectCall
 * matches the four getter names by hash and then by text. Each getter reads the wrapped message
 * and converts the value, turning a missing value into script null. Other names go to the plain
 * ESObject dispatch.
 */
package com.norlabex.pk.ecmas.extensions.interactions;

import FESI.Data.DatePrototype;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTTextChatMessage;
import com.norlabex.interactionManager.textChatInteraction.ITextChatMessage;

import java.util.Date;

public class ESTextChatMessage extends ESObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Set once by the constructor, and dereferenced by every getter.
	 */
	private ITextChatMessage message;
	
	public ESTextChatMessage(Evaluator evaluator, ITextChatMessage message) {
		super(evaluator.getObjectPrototype(), evaluator);
		this.message = message;
	}

	@Override
	public String getESClassName() {
		return GTTextChatMessage.getESClassname();
    }
	
	public static String getTypeName() {
		return GTTextChatMessage.getESClassname();
	}
	
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue [] arguments)
		throws EcmaScriptException, NoSuchMethodException
	{
		ESValue returnValue = ESUndefined.theUndefined;
		
		int hashCode=functionName.hashCode();
		if (hashCode==GTTextChatMessage.esIMgetTimestampHash && functionName.equals("getTimestamp"))
			returnValue = getTimestamp();
		else if (hashCode==GTTextChatMessage.esIMgetSenderHash && functionName.equals("getSender"))
			returnValue = getSender();
		else if (hashCode==GTTextChatMessage.esIMgetSenderTypeHash && functionName.equals("getSenderType"))
			returnValue = getSenderType();
		else if (hashCode==GTTextChatMessage.esIMgetTextHash && functionName.equals("getText"))
			returnValue = getText();
		else
			returnValue = super.doIndirectCall(evaluator, target, functionName, arguments);
		
		return returnValue;
	}
	
	/**
	 * A timestamp of 0 means none was set, as with a message built by sendMessage without a date,
	 * and it is returned as null. Any other value becomes a script Date holding those epoch
	 * milliseconds.
	 */
	private ESValue getTimestamp()
	{
		long timestamp = getMessage().getTimestamp();
		Date date = new Date(timestamp);
		if (timestamp==0l)
			return ESNull.theNull;
		else
			return new DatePrototype(getEvaluator(), date);
	}
	
	private ESValue getSender()
	{
		String sender = getMessage().getSender();
		if (sender==null)
			return ESNull.theNull;
		else
			return new ESString(sender);
	}
	
	private ESValue getSenderType()
	{
		String senderType = getMessage().getSenderType();
		if (senderType==null)
			return ESNull.theNull;
		else
			return new ESString(senderType);
	}
	
	/**
	 * The message body comes from the message's getMessage and is exposed to scripts under the
	 * name getText.
	 */
	private ESValue getText()
	{
		String text = getMessage().getMessage();
		if (text==null)
			return ESNull.theNull;
		else
			return new ESString(text);
	}
	
	private ITextChatMessage getMessage()
	{
		return this.message;
	}

}
