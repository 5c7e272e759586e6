/*
 * Captures the broker session's object ID once, when setContext runs, and returns that stored
 * number on every read instead of looking it up again.
 */
package com.norlabex.pk.tpl.dictionary.system;

import com.norlabex.api.so.IBrokerSession;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 *
 * 	Read-only variable that returns the object ID of the broker session
 * executing the current script expression, or -1 if there is none.
 *
 */

@SuppressWarnings("serial")
public class MyObjectIDDictionaryValue extends SystemIntegerDictionaryValue implements IContextSensitive
{
	/**
	 * Stays -1 when setContext is never called or finds no evaluator, kernel session or broker
	 * session.
	 */
	private int m_oid = -1;

	public void setContext(ITplContext context) throws TplException
	{
		IBrokerSession brokerSession = getBrokerSession(context);
		if (brokerSession != null)
			m_oid = brokerSession.getOid();
	}

	private IBrokerSession getBrokerSession(ITplContext context)
	{
		IEcmascriptInterpreter interpreter = context.getEvaluator();
		if (interpreter != null)
		{
			IGtEvaluatorClient client = interpreter.getKernelSession();
			if (client != null)
				return client.getBrokerSession();
		}
		// Reached when the evaluator or its kernel session is null.
		return null;
	}

	public int asInteger()
	{
		return m_oid;
	}
}
