/*
 * Describes a script procedure: its parameter array, the nested local-variable and
 * reference-parameter holders, a result type and a scoping object. Parameters arrive in one of
 * three ways: addParameter appends one, newParameters allocates an empty array for the caller to
 * fill, and setParameters replaces the array. matches defers name comparison to the inherited
 * referenceMatches.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IProcedure;

/**
 * Definition element <code>Procedure</code> of the business process model.
 */
public class Procedure extends JavascriptFunction implements IProcedure
{
	private FieldDefinition[] parameters;
	private Procedure procedure;
	private Procedure.ProcedureLocals procedureLocals;
	private Procedure.ReferenceParameters referenceParameters;
	private ResultType resultType;
	private ObjectDefinition scopingObject;

	/**
	 * Inner class, not static, so each instance needs an enclosing Procedure.
	 */
	public class ProcedureLocals
	{
		private FieldDefinition[] variables;

		public FieldDefinition[] getVariables()
		{
			return variables;
		}
	}

	public class ReferenceParameters
	{
		private FieldDefinition[] referenceParameters;

		public FieldDefinition[] getReferenceParameters()
		{
			return referenceParameters;
		}
	}

	public void addParameter(FieldDefinition value)
	{
		// A null list grows to length 1; otherwise the array is copied into one a slot longer.
		// Three adds give lengths 1, 2 and 3.
		FieldDefinition[] grown = new FieldDefinition[parameters == null ? 1 : parameters.length + 1];
		if (parameters != null)
		{
			System.arraycopy(parameters, 0, grown, 0, parameters.length);
		}
		grown[grown.length - 1] = value;
		parameters = grown;
	}

	public FieldDefinition getParameter(int index)
	{
		// Throws NullPointerException when no parameters were ever set, and
		// ArrayIndexOutOfBoundsException outside 0 to length minus 1.
		return parameters[index];
	}

	public FieldDefinition[] getParameters()
	{
		return parameters;
	}

	public Procedure getProcedure()
	{
		return procedure;
	}

	public Procedure.ProcedureLocals getProcedureLocals()
	{
		return procedureLocals;
	}

	public Procedure.ReferenceParameters getReferenceParameters()
	{
		return referenceParameters;
	}

	public ResultType getResultType()
	{
		return resultType;
	}

	public ObjectDefinition getScopingObject()
	{
		return scopingObject;
	}

	/**
	 * @return true when the name is this procedure's name
	 */
	public boolean matches(String name)
	{
		return referenceMatches(name);
	}

	public FieldDefinition[] newParameters(int size)
	{
		// Drops any earlier parameters: the new array holds size null slots, which the caller
		// fills through the returned reference.
		parameters = new FieldDefinition[size];
		return parameters;
	}

	public void setParameters(FieldDefinition[] value)
	{
		// Stores the caller's array itself, so later writes to it show through getParameters until
		// the next add copies it.
		this.parameters = value;
	}
}
