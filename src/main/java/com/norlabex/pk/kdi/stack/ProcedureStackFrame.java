package com.norlabex.pk.kdi.stack;

import FESI.Data.ESObject;

import com.norlabex.pk.ecmas.extensions.IExecutionScope;
import com.norlabex.pk.nav.IDebugNode;
import com.norlabex.pk.nav.ProcessTreeNode;

import java.util.List;

/**
 * Frame for a procedure function. Its position is the current line number.
 */
public class ProcedureStackFrame extends FunctionStackFrame {
	/**
	 * Constructor
	 */
	public ProcedureStackFrame(String typeName, String procedureURL, Object lineNumber,
			ESObject thisObject, ESObject variablesObject, List localVariableNames, String functionName, 
			IDebugNode exitableNode, int exceptionStrategy, ProcessTreeNode ownerNode) 
	{
		super(typeName, procedureURL, lineNumber, thisObject, variablesObject,
				localVariableNames, functionName, exitableNode, exceptionStrategy, ownerNode);
	}

	/**
	 * Get the stackframes line number
	 * @return lineNumber
	 */
	public int getLineNumber() {
		// The position must be an Integer. Setting another type through setPosition makes this
		// throw ClassCastException.
		return ((Integer) this.getPosition()).intValue();
	}

	/**
	 * Set the current lineNumber.
	 * @param lineNumber the lineNumber to set
	 */
	public void setLineNumber(int lineNumber) {
		this.setPosition(lineNumber);
	}

	/**
	 * @return the position description
	 */
	protected String getPositionDescription()
	{
		return "line number " + this.getPosition();
	}

	/**
	 * @return the type
	 */
	public String getType()
	{
		return "Procedure";
	}

	/**
	 * equals
	 * @param obj Object
	 * @return true if obj is a frame of the same class with equal values
	 */
	public boolean equals(Object obj)
	{
		if(obj == this) return true;
		if(obj == null) return false;
		// Exact class match, so a subclass instance never equals a ProcedureStackFrame.
		if (obj.getClass().equals(this.getClass()))
		{
			ProcedureStackFrame other = (ProcedureStackFrame) obj;
			// Resolves to FunctionStackFrame.valuesEqual, so the function name is compared along
			// with the base fields.
			return super.valuesEqual(other);
		}
		return false;
	}

	/**
	 * hashCode
	 * @return int
	 */
	public int hashCode()
	{
		return super.hashCode();
	}

	/**
	 * Create a {@link ProcedureStackFrame}
	 * 
	 * @param functionName Name of function the stack is created from
	 * @param variableObject The ESObject for the frame variables
	 * @param localVariableNames the local variable names
	 * @param thisObject The object providing the context for the function that begins this stack frame.
	 * @param exitableNode The IDebugNode where this stack frame is to be exited.
	 * @param exceptionStrategy The exception strategy currently in force.
	 * @param ownerNode the ProcessTreeNode that owns this frame.
	 * @param executionScope an execution scope that provides the URL and class name for this frame.
	 * @return the new ProcedureStackFrame
	 */
	public static ProcedureStackFrame createProcedureStackFrame(String functionName, ESObject variableObject, 
			List localVariableNames, ESObject thisObject, IDebugNode exitableNode, int exceptionStrategy,
			ProcessTreeNode ownerNode, IExecutionScope executionScope)
	{
		String typeName;
		String typeUrl;
		// A scope, when given, supplies the type name and URL. thisObject is still stored as the
		// frame's this. With no scope, thisObject must be non-null.
		if (executionScope == null)
		{
			typeName = thisObject.getESClassName();
			typeUrl = getTypeUrl(thisObject);
		}
		else
		{
			typeName = executionScope.getObject().getESClassName();
			typeUrl = getTypeUrl(executionScope.getObject());
		}
		// New frames start at line 1.
		Integer lineNumber = 1;
		return new ProcedureStackFrame(typeName, typeUrl, lineNumber,
				thisObject, variableObject, localVariableNames,  functionName, exitableNode, exceptionStrategy, ownerNode);
	}
}
