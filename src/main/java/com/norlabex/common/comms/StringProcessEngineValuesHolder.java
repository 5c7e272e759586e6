package com.norlabex.common.comms;

import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FieldDefinition;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the results of a batch run as strings, in the order they were added, so that they can be
 * returned to a client that has no interpreter.
 */
public class StringProcessEngineValuesHolder implements IProcessEngineValueHolder, IProcessEngineValues
{
	private static final long serialVersionUID = 1L;

	private final Map<String, ESValue> values = new LinkedHashMap<String, ESValue>();

	private String errorString;

	@Override
	public void addValue(String name, ESValue value)
	{
		values.put(name, new ESString(value == null ? null : value.toString()));
	}

	@Override
	public void setResultError(String theError)
	{
		this.errorString = theError;
	}

	@Override
	public IProcessEngineValues toValues(Evaluator evaluator)
	{
		return this;
	}

	@Override
	public String[] getNames()
	{
		return values.keySet().toArray(new String[values.size()]);
	}

	@Override
	public ESValue getValue(int nameIndex, FieldDefinition fieldDefn)
	{
		return values.get(getNames()[nameIndex]);
	}

	@Override
	public ESValue getValue(String name, FieldDefinition fieldDefn)
	{
		return values.get(name);
	}

	@Override
	public void setErrorString(String theError)
	{
		this.errorString = theError;
	}

	@Override
	public String getErrorString()
	{
		return errorString;
	}
}
