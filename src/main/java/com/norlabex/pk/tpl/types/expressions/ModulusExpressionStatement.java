package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

public class ModulusExpressionStatement
	extends DualValueExpressionStatement
{
	/**
	 * Takes only the first operand. perform reads m_value2, so that must be supplied separately
	 * before execution.
	 */
	public ModulusExpressionStatement(
		DictionaryName result,
		IValue value1)
	{
		super(result, value1);
	}
    
    /** Returns the operation.
     */
    protected String getOperationName()
    {
        return " %";
    }

	/**
	 * @param result The GTDictionaryItem to update.
	 * @param operation Not used.
	 * @param context Our variable hashtable
	 * @throws TplException
	 */
	protected void perform(
		IDictionaryItem result,
		Operation operation,
		ITplContext context)
		throws TplException
	{
			int num1 = m_value1.getDictionaryValue( context ).asInteger();
			int num2 = m_value2.getDictionaryValue( context ).asInteger();
			// Java % keeps the sign of the dividend: -7 % 3 is -1 and 7 % -3 is 1. A zero divisor
			// throws ArithmeticException.
			int modResult = num1 % num2;
			result.setValue( modResult );
	}
	
	/**
		Provides implementation for getting the 'modulus' operator.
	*/
	protected String getOperator()
	{
		return " % ";
	}
}
