package com.norlabex.pk.tpl.dictionary.system;

import com.norlabex.pk.ecmas.extensions.jdbc.IDatabaseTransactionObject;
import com.norlabex.pk.tpl.interfaces.ITplContext;

/**
 *
 * 	Global variable that returns "Y" when a database transaction is active for the
 * current evaluator, otherwise "N".
 *
 */

@SuppressWarnings("serial")
public class InTransactionDictionaryValue extends SystemStringDictionaryValue implements IContextSensitive
{
	private ITplContext m_context;

	public void setContext(ITplContext context)
	{
		m_context = context;
	}

	/**
	 * setContext must run before this. Missing transaction objects count as "N", not an error.
	 */
	public String asString()
	{
		IDatabaseTransactionObject object = m_context.getEvaluator().getDatabaseTransactionObject();
		if (object != null && object.isInTransaction())
			return "Y";
		else
			return "N";
	}
}
