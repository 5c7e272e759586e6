/*
 * Represents the script literal null as one shared instance. It gives a NullDictionaryValue for
 * dictionary use and the FESI null for script parameters. It reports itself as a literal null that
 * is never a field.
 */
package com.norlabex.pk.tpl.types;

import FESI.Data.ESNull;
import FESI.Data.ESValue;

import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.NullDictionaryValue;
import com.norlabex.pk.tpl.interfaces.ITplContext;

/**
 * Implements the value <code>null</code>
 */
public class NullValue extends NonDictionaryValue
{

	/**
	 * The constructor is private, so this is the only instance.
	 */
	public final static NullValue theNull = new NullValue();

	private NullValue()
	{
	}

	private DictionaryValue m_nullValue = new NullDictionaryValue();

	public DictionaryValue getDictionaryValue(ITplContext context)
	{
		return m_nullValue;
	}

	@Override
	public String toString()
	{
		return ("NULL");
	}

	public ESValue getParameterValue(ITplContext context)
	{
		return (ESNull.theNull);
	}

	public boolean isField()
	{
		return false;
	}

	public boolean isSameField(IDictionaryName result)
	{
		return false;
	}

	public boolean isLiteralNull(ITplContext context) throws TplException
	{
		return true;
	}

}
