package com.norlabex.pk.kdi.stack;

import FESI.Data.ESObject;

import com.norlabex.pk.ecmas.extensions.dataAdapter.GTDataAdapter;
import com.norlabex.pk.nav.IDebugNode;
import com.norlabex.pk.nav.ProcessTreeNode;

import java.util.List;

/**
 * The data adapter doubles as the frame's this object, and the graph name is stored as the
 * function name. The position holds the current data node ID.
 */
public class DataGraphStackFrame extends FunctionStackFrame
{
	/** The dataAdapter associated with this stack frame. */
	private final GTDataAdapter dataAdapter;

	/**
	 * Create a {@link DataGraphStackFrame}
	 * @param typeName type name
	 * @param procedureURL procedure URL
	 * @param nodeID Node ID
	 * @param variablesObject the objects variables
	 * @param localVariableNames the local variable names
	 * @param dataAdapter {@link GTDataAdapter}
	 * @param graphName the graphs name
	 * @param exitableNode exitable node
	 * @param exceptionStrategy exception strategy
	 * @param ownerNode a node from the process tree that owns this stack.
	 */
	public DataGraphStackFrame(String typeName, String procedureURL, Object nodeID,
			ESObject variablesObject, List localVariableNames, GTDataAdapter dataAdapter, 
			String graphName, IDebugNode exitableNode, int exceptionStrategy, ProcessTreeNode ownerNode)
	{
		// The adapter goes in the thisObject slot and the graph name in the functionName slot.
		// Field comparison, getThisObject and getFunctionName depend on that order.
		super(typeName, procedureURL, nodeID, dataAdapter, variablesObject,
				localVariableNames, graphName, exitableNode, exceptionStrategy, ownerNode);
		this.dataAdapter = dataAdapter;
	}

	/**
	 * Get the nodeID
	 * @return nodeID
	 */
	public int getNodeID()
	{
		// The position must be an Integer. create starts it as null, so this throws until
		// setNodeID or setPosition has given it a value.
		return ((Integer) this.getPosition()).intValue();
	}

	/**
	 * Set the current nodeID.
	 * @param nodeID the nodeID to set
	 */
	public void setNodeID(int nodeID)
	{
		// The int is boxed to Integer, which getNodeID expects.
		this.setPosition(nodeID);
	}

	/**
	 * Return the position description.
	 * @return the position description.
	 */
	protected String getPositionDescription()
	{
		return "data node " + this.getPosition();
	}
	
	/**
	 * Returns the stack frame type
	 * @return "DataGraph"
	 */
	public String getType()
	{
		return "DataGraph";
	}

	/**
	 * Evaluate the supplied expression in the current graph of the data adapter.
	 * @param expression expression
	 * @return the evaluated expression as a string
	 */
	public String evaluateExpression(String expression)
	{
		// The result is never null here. A null from the adapter would throw on toString rather
		// than return null.
		return dataAdapter.evaluateExpressionInCurrentGraph(expression).toString();
	}

	/**
	 * valuesEqual
	 * @param other DataGraphStackFrame
	 * @return boolean
	 */
	public boolean valuesEqual(DataGraphStackFrame other)
	{
		// The argument's static type selects FunctionStackFrame.valuesEqual, so the function name
		// (graph name) is compared as well as the base fields.
		return super.valuesEqual(other) &&
			objectsEqual(dataAdapter, other.dataAdapter);
	}

	public boolean equals(Object obj)
	{
		if(obj == this) return true;
		if(obj == null) return false;
		// Exact class match, so a subclass instance never equals a DataGraphStackFrame.
		if (obj.getClass().equals(this.getClass()))
		{
			DataGraphStackFrame other = (DataGraphStackFrame) obj;
			return valuesEqual(other);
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
	 * create
	 * @param graphName Name of graph stack is creates from
	 * @param variableObject The ESObject for the frame variables
	 * @param localVariableNames the local variable names
	 * @param dataAdapter The GTDataAdapter for this stackframe
	 * @param exitableNode The IDebugNode where this stack frame is to be exited.
	 * @param exceptionStrategy The exception strategy currently in force.
	 * @param ownerNode the ProcessTreeNode that owns this frame.
	 * @return the new DataGraphStackFrame
	 */
	public static DataGraphStackFrame create(String graphName, ESObject variableObject, List localVariableNames, 
			GTDataAdapter dataAdapter, IDebugNode exitableNode, int exceptionStrategy, ProcessTreeNode ownerNode)
	{
		// The URL is null unless the adapter is a type definition prototype or constructor.
		String typeUrl = getTypeUrl(dataAdapter);
		// No node is current yet, so the position stays null until the first setNodeID.
		Object nodeID = null;
		return new DataGraphStackFrame(dataAdapter.getESClassName(), typeUrl, nodeID, 
				variableObject, localVariableNames, dataAdapter, graphName, exitableNode, exceptionStrategy, ownerNode);
	}

}
