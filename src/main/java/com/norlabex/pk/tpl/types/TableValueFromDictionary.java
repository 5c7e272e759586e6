/*
 * Refers to a whole dictionary table by name and acts both as a script value and as a record whose
 * fields are the table's dictionary items. Field reads and writes go to the item for that table
 * and field, and throw TplException when the item is absent. Its dictionary value is a
 * CurrentTableDictionaryValue built on the context's dictionary and evaluator. Conversion to a
 * script parameter or to a record is refused with a TplException saying the table reference can't
 * be used there.
 */
package com.norlabex.pk.tpl.types;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.IRecord;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.IDictionaryValue;
import com.norlabex.pk.tpl.dictionary.IRecordDictionaryValue;
import com.norlabex.pk.tpl.interfaces.ITplContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class TableValueFromDictionary implements IValue, IRecordDictionaryValue
{
	private final String m_tableName;

	public TableValueFromDictionary(String tableName)
	{
		m_tableName = tableName;
	}

	public DictionaryValue getDictionaryValue(ITplContext context) throws TplException
	{
		// A new wrapper is built on every call, bound to this context's dictionary and evaluator.
		return new CurrentTableDictionaryValue(m_tableName, context.getDictionary(), context.getEvaluator());
	}

	public ESValue getParameterValue(ITplContext context) throws TplException
	{
		throw newUnimplementedException("getParameterValue");
	}

	public boolean isSameField(IDictionaryName result)
	{
		return false;
	}

	public boolean isSameTable(IDictionaryName name)
	{
		// Case-insensitive, so orders matches ORDERS.
		return m_tableName.equalsIgnoreCase(name.getTableName());
	}

	public String getUpdateRepresentationString()
	{
		return "";
	}

	public void setFocus(IGtEvaluatorClient kernelSession)
	{
	}

	public void addValueToFromClause(Collection tableNames, ITplContext context)
	{
	}

	public boolean isLiteral()
	{
		return false;
	}

	public boolean isField()
	{
		return false;
	}

	public String toString()
	{
		return m_tableName;
	}

	public DictionaryValue getValue(Dictionary dictionary, String fieldName) throws TplException
	{
		IDictionaryItem item = dictionary.getItem(m_tableName, fieldName);
		if (item == null)
		{
			throw new TplException("Could not find " + m_tableName + "." + fieldName);
		}
		// Example: table ORDERS with field ID reads item ORDERS.ID.
		return item.getCurrentValue();
	}

	public String getRecordName()
	{
		return m_tableName;
	}

	public IRecord asRecord() throws TplException
	{
		throw newUnimplementedException("asRecord");
	}

	public IRecordDictionaryValue getRecordDictionaryValue(ITplContext context) throws TplException
	{
		return this;
	}

	public void setFieldToValue(IDictionaryValue value, String fieldName, ITplContext context) throws TplException, EcmaScriptException
	{
		IDictionaryItem item = context.getDictionary().getItem(m_tableName, fieldName);
		if (item == null)
		{
			throw new TplException("Could not find " + m_tableName + "." + fieldName);
		}

		// Sets the value inside the item's current value instead of replacing the item.
		item.getCurrentValue().setValue(value);
	}

	public Iterator getFieldNames(Dictionary dictionary) throws TplException
	{
		// Field names are the keys of the dictionary's map for this table.
		Map table = dictionary.getTable(m_tableName);
		return table.keySet().iterator();
	}

	private TplException newUnimplementedException(String methodName)
	{
		return new TplException(methodName +
				" not implemented: Reference to table " +
				m_tableName +
				" should not be used in this context");
	}

	/**
	 * A table reference is never the literal null.
	 */
	public boolean isLiteralNull(ITplContext context) throws TplException
	{
		return false;
	}

}
