/*
 * Base for expression statements with one operand. It holds the operand, renders itself as the
 * result name, " = ", the operand, then the subclass's operation name. It gives subclasses the
 * operand as a dictionary value or as a string, and refuses update placeholders unless overridden.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

public abstract class SingleValueExpressionStatement extends ExpressionStatement{
	
	protected IValue m_value;

  public SingleValueExpressionStatement(DictionaryName result, IValue value) {
    super(result);
    m_value = value;
  }

  /**
   * For example, operand X with operation name " ROOT" renders as "<result> = X ROOT"; the leading
   * space comes from the subclass string.
   */
  public String toString() {
    StringBuffer result = new StringBuffer(134);
    result.append(m_result.toString());
    result.append(" = ");
    result.append(m_value.toString());
    result.append(getOperationName());
    return result.toString();
  }
  
  protected abstract String getOperationName();

	public PlaceholderString asPlaceholderForUpdate(ITplContext context)
			throws TplException {
		throw new TplException("asPlaceholderForUpdate not supported.");
	}
	
	protected DictionaryValue getValue(ITplContext context) throws TplException{
		return m_value.getDictionaryValue(context);
	}
	
	/**
	 * The string form goes through the inherited getIValueAsString helper, which is also given the
	 * result item.
	 */
	protected String getValueAsString(IDictionaryItem result, ITplContext context) throws TplException{
		return getIValueAsString(m_value, result, context);
	}
}
