/*
 * Runs CREATE FETCH AS by locating the fetch definition named at construction in the current
 * scope. It then asks the evaluator for that definition's session constructor and builds an empty
 * fetch from it. After updating the fetch's modification number, it keeps the fetch in the
 * dictionary under the list name taken from parameter 0.
 */
package com.norlabex.pk.tpl.functions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchConstructor;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.ecmas.Finder;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

/**
 * CreateListInMemory creates an in-memory fetch object
 * from a fetch definition found by name in the current scope,
 * and keeps it in the dictionary under the given list name.
 */
public class CreateListInMemory extends CallStatement 
{
	private String m_fetchName;

	public CreateListInMemory(String mangledName) {
		super("CREATE FETCH AS");
		m_fetchName = mangledName;
	}

	@Override
	public void execute(ITplContext context) throws TplException {
		IEcmascriptInterpreter evaluator = context.getEvaluator();
		Fetch fetchDef = (Fetch) Finder.getTypeInCurrentScope(context, m_fetchName);
		Dictionary dictionary = context.getDictionary();
		// The list name is evaluated before the missing-definition check, so parameter evaluation
		// happens even when the fetch cannot be found.
		String listName = getParamAsString(context, 0);
		
		if (fetchDef == null)
		{
			throw new TplException("Could not locate fetch \"" + m_fetchName + "\".");
		}

		FetchConstructor constructor = null; 
		try {
			constructor = (FetchConstructor) evaluator.lookupSessionType(fetchDef);
		} catch (EcmaScriptException e) {
			// The thrown TplException carries only this message, not the EcmaScriptException.
			throw new TplException("lookupSessionType failed in CreateListInMemory");
		}
		
		FetchPrototype fetch = (FetchPrototype)constructor.doConstruct();
		fetch.updateModificationNumber(null);
		dictionary.keepFetch(listName, fetch);
		
		
	}
	
	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer(32);
		
		buffer.append("CREATE FETCH AS ");
		// The parameters are rendered before the fetch name, mirroring the statement's text form.
		addParamsToBuffer(buffer, m_params);
		buffer.append(' ')
		.append(m_fetchName);
		return buffer.toString();
	}
}
