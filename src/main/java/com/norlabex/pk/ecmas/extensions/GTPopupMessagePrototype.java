/*
 * Script object for a popup message that holds four strings: text, prompt, background and
 * foreground. The four named properties read and write these fields directly, and the parent
 * handles every other property; a write stores the value's string form. popup sends the four
 * strings to the current client, and popdown sends a command to it; both throw when the evaluator
 * has no client. Scripts reach popup and popdown through doIndirectCall, which returns undefined
 * for both.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTPopupMessage;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

class GTPopupMessagePrototype
extends ObjectPrototype
{
	private static final long serialVersionUID = -8649253428643692594L;

	private String InformationText;
	private String InformationPrompt;
	private String Background;
	private String Foreground;

	public GTPopupMessagePrototype(
			ESObject prototype,
			Evaluator evaluator,
			String[] stringArgs)
	{
		super(prototype, evaluator);
		// The positions are fixed as text, prompt, background, foreground, so the array must have
		// at least four entries.
		InformationText = stringArgs[0];
		InformationPrompt = stringArgs[1];
		Background = stringArgs[2];
		Foreground = stringArgs[3];
	}

	public ESValue getPropertyIfAvailable(String propertyName, int hash)
	throws EcmaScriptException
	{
		// Each property is matched on its precomputed hash and then on its exact name; names that
		// do not match go to the parent.
		if (hash == GTPopupMessage.esIFtextHash &&
				propertyName.equals( "text" ) )
		{
			return new ESString(InformationText);
		}
		else if (hash == GTPopupMessage.esIFpromptHash &&
				propertyName.equals( "prompt" ) )
		{
			return new ESString(InformationPrompt);
		}
		else if (hash == GTPopupMessage.esIFbackgroundHash &&
				propertyName.equals( "background" ) )
		{
			return new ESString(Background);
		}
		else if (hash == GTPopupMessage.esIFforegroundHash &&
				propertyName.equals( "foreground" ) )
		{
			return new ESString(Foreground);
		}
		else
		{
			return super.getPropertyIfAvailable(propertyName, hash);
		}
	}

	public void putProperty(String propertyName,
			ESValue propertyValue, int hash)
	throws EcmaScriptException
	{
		if (hash == GTPopupMessage.esIFtextHash &&
				propertyName.equals( "text" ) )
		{
			// Any value is stored as its string form, so assigning a number stores its text.
			InformationText = propertyValue.toString();
		}
		else if (hash == GTPopupMessage.esIFpromptHash &&
				propertyName.equals( "prompt" ) )
		{
			InformationPrompt = propertyValue.toString();
		}
		else if (hash == GTPopupMessage.esIFbackgroundHash &&
				propertyName.equals( "background" ) )
		{
			Background = propertyValue.toString();
		}
		else if (hash == GTPopupMessage.esIFforegroundHash &&
				propertyName.equals( "foreground" ) )
		{
			Foreground = propertyValue.toString();
		}
		else
		{
			super.putProperty(propertyName, propertyValue, hash);
		}
	}


	public void popup()
	throws EcmaScriptException
	{
		// The evaluator is cast to GtEvaluator to reach the client interface.
		IClient client = ((GtEvaluator)getEvaluator()).getClientInterface();

		if(client == null)
		{
			throw new EcmaScriptException("There is no client");
		}
		try
		{        
			client.sendInformation(InformationText,
					InformationPrompt,
					Background,
					Foreground);
		}
		catch(ClientCommunicationException cce)
		{
			// Communication failures are rewrapped, so scripts see an EcmaScriptException that
			// carries the cause.
			throw new EcmaScriptException(
					"Client Session send error when sending Message Information",
					cce);
		}
	}

	public void popdown()
	throws EcmaScriptException
	{
		IClient client = ((GtEvaluator)getEvaluator()).getClientInterface();

		if(client == null)
		{
			throw new EcmaScriptException("There is no client");
		}

		Command command = new Command();
		command.CommandID = 112;
		client.sendCommand(command);
	}
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments)
	throws EcmaScriptException, NoSuchMethodException
	{
		// The hash is computed here because this path receives no precomputed one.
		int hash = functionName.hashCode();

		if(GTPopupMessage.esIMpopupHash == hash && functionName.equals("popup"))
		{
			popup() ;		    
		}
		else if(GTPopupMessage.esIMpopdownHash == hash && functionName.equals("popdown"))
		{
			popdown() ;
		}
		else
		{
			return super.doIndirectCall(evaluator, target, functionName, arguments);
		}

		return ESUndefined.theUndefined;
	}
	public void freeze() throws TypeError
	{
		// Freezing is refused by always throwing.
		ExceptionService.throwCannotBeFrozen();
	}
}
