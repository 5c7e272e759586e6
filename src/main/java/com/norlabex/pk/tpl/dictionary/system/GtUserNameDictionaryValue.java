package com.norlabex.pk.tpl.dictionary.system;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.tpl.dictionary.StringDictionaryValue;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 *
 * 	Global variable that returns the user name of the session that is executing the
 * current script expression.
 *
 */

@SuppressWarnings("serial")
public class GtUserNameDictionaryValue extends StringDictionaryValue implements IContextSensitive
{
	/**
	 * The user name is captured once, here. Calling super bypasses this class's setValueAsString,
	 * which rejects every assignment.
	 */
	public void setContext(ITplContext context) throws TplException
	{
		super.setValueAsString(getUserNameFromContext(context));
	}

	/**
	 * Falls back to "No Username" when there is no evaluator or no kernel session, so the value is
	 * never null.
	 */
	private String getUserNameFromContext(ITplContext context)
	{
		final String unknown = "No Username";
		IEcmascriptInterpreter interpreter = context.getEvaluator();
		if (interpreter != null)
		{
			IGtEvaluatorClient client = interpreter.getKernelSession();
			// the kernel session may be null
			if (client != null)
				return  client.getUsername();
			else
				return unknown;
		}
		else
			return unknown;
	}

	/**
	 * Always false, because setContext always stores some string.
	 */
	public boolean isNull()
	{
		return false;
	}

	public void setValueAsString(String value) throws TplException
	{
		// read-only, the value is taken from the context
		handleAssignmentToReadonlyField();
	}

}
