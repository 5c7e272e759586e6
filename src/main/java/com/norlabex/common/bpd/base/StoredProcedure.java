/*
 * Describes a stored procedure by its fully qualified name, its ordered parameters and its SQL
 * result type. The prepare-call string is the only field with a setter, so it can be filled in
 * after loading.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StoredProcedure</code> of the business process model.
 */
public class StoredProcedure extends Definition
{
	private String fullyQualifiedName;
	private StoredProcedureParameter[] parameters;
	private String prepareCallString;
	private SQLType resultType;

	public String getFullyQualifiedName()
	{
		return fullyQualifiedName;
	}

	/**
	 * Returns 0 for a null array. getParameter(i) works only for 0 <= i < this count and throws
	 * otherwise.
	 */
	public int getNumberParameters()
	{
		return parameters == null ? 0 : parameters.length;
	}

	public StoredProcedureParameter getParameter(int index)
	{
		return parameters[index];
	}

	public StoredProcedureParameter[] getParameters()
	{
		return parameters;
	}

	public String getPrepareCallString()
	{
		return prepareCallString;
	}

	public SQLType getResultType()
	{
		return resultType;
	}

	public void setPrepareCallString(String value)
	{
		this.prepareCallString = value;
	}
}
