/*
 * Wraps a chat transcript for scripts and exposes its single method, getMessages. Each call builds
 * a fresh script list by asking the evaluator for a new GT list. It then adds one
 * ESTextChatMessage per transcript message, in the transcript's order, so scripts get new wrapper
 * objects on every call. Other names go to the ESObject dispatch.
 */
package com.norlabex.pk.ecmas.extensions.interactions;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTTextChatTranscript;
import com.norlabex.interactionManager.textChatInteraction.ITextChatMessage;
import com.norlabex.interactionManager.textChatInteraction.TextChatTranscript;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.List;

public class ESTextChatTranscript extends ESObject {

	private static final long serialVersionUID = 1L;
	private TextChatTranscript transcript;
	
	/**
	 * Protected, so instances come from this package, as when ESTextChatInteraction.getTranscript
	 * wraps a non-null transcript.
	 */
	protected ESTextChatTranscript(Evaluator evaluator, TextChatTranscript transcript) {
		super(evaluator.getObjectPrototype(), evaluator);
		this.transcript = transcript;
	}

	@Override
	public String getESClassName() {
		return GTTextChatTranscript.getESClassname();
    }
	
	public static String getTypeName() {
		return GTTextChatTranscript.getESClassname();
	}
	
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue [] arguments)
		throws EcmaScriptException, NoSuchMethodException
	{
		ESValue returnValue = ESUndefined.theUndefined;
		
		int hashCode=functionName.hashCode();
		if (hashCode==GTTextChatTranscript.esIMgetMessagesHash && functionName.equals("getMessages"))
			returnValue = getMessages();
		else
			returnValue = super.doIndirectCall(evaluator, target, functionName, arguments);
		
		return returnValue;
	}
	
	private ListDefinitionPrototype getMessages() throws EcmaScriptException
	{
		// The cast requires the evaluator to be a GtEvaluator. newGTList supplies the
		// ListDefinitionPrototype type that checkForGTList elsewhere accepts as a list.
		ListDefinitionPrototype messages =(ListDefinitionPrototype) ((GtEvaluator) getEvaluator()).newGTList();
		List<ITextChatMessage> textChatMessages = getTranscript().getMessages();
		for (ITextChatMessage message:textChatMessages)
			messages.add(new ESTextChatMessage(getEvaluator(), message));
		return messages;
	}
	
	public TextChatTranscript getTranscript() {
		return this.transcript;
	}
}
