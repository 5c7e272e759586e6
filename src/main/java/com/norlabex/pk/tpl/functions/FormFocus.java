/*
 * Asks its first parameter value to set focus through the evaluator's kernel session.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

public class FormFocus extends CallStatement
{

	/**
	 * Constructor for FormFocus.
	 */
	public FormFocus()
	{
		super("FORM_FOCUS");
	}

	/**
	 * @see com.norlabex.pk.tpl.types.CallStatement#execute(com.norlabex.pk.tpl.interfaces.ITplContext)
	 */
	public void execute(ITplContext context) throws TplException
	{
		// Parameter 0 is used as an IValue object rather than evaluated to text, so the value
		// itself receives setFocus.
		IValue value = (IValue)m_params.get(0);
		IGtEvaluatorClient kernelSession = context.getEvaluator().getKernelSession(); 
		value.setFocus(kernelSession);
	}

}
