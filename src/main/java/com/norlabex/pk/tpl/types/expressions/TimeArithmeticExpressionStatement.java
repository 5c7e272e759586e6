/*
 * Base for date arithmetic on a date operand and an integer amount. perform reads the date and the
 * amount, applies Calendar.add on the configured field with the amount signed by the subclass, and
 * stores the resulting Date.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Calendar;
import java.util.Date;

public abstract class TimeArithmeticExpressionStatement extends DualValueExpressionStatement{
	
	/**
	 * A java.util.Calendar field constant, passed unchanged to Calendar.add.
	 */
	protected int m_field;
	protected String m_operationName;
	
	public TimeArithmeticExpressionStatement(DictionaryName result, IValue value1, IValue value2, int field, String operation) {
		super(result, value1);
		// The base constructor takes only the first operand, so the second is attached here.
		addSecondValue(value2);
		m_field = field;
		m_operationName = operation;
	}
	
	protected String getOperationName(){
		return m_operationName;
	}

	protected void perform(IDictionaryItem result,  Operation operation,  ITplContext context) throws TplException{
		Date date = m_value1.getDictionaryValue(context).asDate();	
		int addend = m_value2.getDictionaryValue(context).asInteger();
		// Calendar.getInstance uses the JVM default time zone and locale, so day boundaries follow
		// those defaults. add also clamps the day, so day 31 plus one MONTH lands on the last day
		// of a shorter month.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(m_field, getSignedOperand(addend));
		result.setValue(calendar.getTime());
	}
	
	protected abstract int getSignedOperand(int value);
	
	protected String getOperator(){
		return null;
	}
}
