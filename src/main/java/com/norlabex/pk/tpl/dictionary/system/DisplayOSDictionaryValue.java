/*
 * Reads the "DISPLAY_OS" runtime parameter from the client interface of the context's evaluator on
 * every read, so setContext must run before asString.
 */
package com.norlabex.pk.tpl.dictionary.system;

import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.tpl.interfaces.ITplContext;

/**
 *
 * 	Global variable that returns the display OS reported by the client.
 *
 */

@SuppressWarnings("serial")
public class DisplayOSDictionaryValue extends SystemStringDictionaryValue implements IContextSensitive
{
	/**
	 * Set by setContext; asString dereferences it without a null check.
	 */
	private ITplContext m_context;

	public void setContext(ITplContext context)
	{
		m_context = context;
	}

	public String asString()
	{
		return getClientInterface().getClientRuntimeParam("DISPLAY_OS");
	}

	private IClient getClientInterface()
	{
		return m_context.getEvaluator().getClientInterface();
	}

	
}
