/*
 * Holds one named parameter of a template statement: a name paired with an IValue, which can be
 * rendered as "name=value" text or written out as two adjacent script arguments.
 */
package com.norlabex.pk.tpl.types;

import FESI.Data.ESString;
import FESI.Data.ESValue;

import com.norlabex.pk.tpl.interfaces.ITplContext;

public class TplStatementParameter {

	private String m_paramName;
	private IValue m_value;

	public TplStatementParameter(String paramName, IValue value) {
		m_paramName = paramName;
		m_value = value;
	}

	public void append(StringBuffer result) {
		result.append(m_paramName);
		result.append('=');
		result.append(m_value.toString());
	}

	@Override
  public String toString() {
		StringBuffer result = new StringBuffer(80);
		append(result);
		return result.toString();
	}

	public IValue getValue() {
		return m_value;
	}

    /**
     * Fills two slots, the name as an ESString at pos and the value resolved against the context
     * at pos+1, so args needs room for at least pos+2 entries.
     */
    public void setInArguments(ITplContext context, ESValue args[], int pos)
        throws TplException {
        args[pos] = new ESString(m_paramName);
        args[pos+1] = m_value.getParameterValue(context);
    }
}
