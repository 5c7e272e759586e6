package com.norlabex.pk.kdi.stack;

import FESI.Data.ESObject;

import com.norlabex.pk.nav.IDebugNode;
import com.norlabex.pk.nav.ProcessTreeNode;

import java.util.List;

/**
 * Frame for a rule book. The position holds the rule name, and there is no function name.
 */
public class RuleBookStackFrame extends AbstractStackFrame
{

	/**
	 * Constructor
	 * @param typeName type name
	 * @param url procedure URL
	 * @param ruleName rulename
	 * @param thisObject type instance
	 * @param variablesObject an object containing the variables of the stack frame
	 * @param localVariableNames a list of local variable names that are in this scope
	 * @param exitableNode an interface describing the location of the node currently executing on the master tree
	 *        where the execution of this executable stack frame must stop.
	 * @param exceptionStrategy Exception strategy currently being used.
	 * @param ownerNode a node from the process tree that owns this stack frame.
	 */
	public RuleBookStackFrame(String typeName, String url, Object ruleName,
			ESObject thisObject, ESObject variablesObject, List localVariableNames,
			IDebugNode exitableNode, int exceptionStrategy, ProcessTreeNode ownerNode) 
	{
		// The rule name is stored as the position, so getPosition and setPosition read and replace
		// it.
		super(typeName, url, ruleName, thisObject, variablesObject, localVariableNames,
				exitableNode, exceptionStrategy, ownerNode);
	}

	protected String getPositionDescription()
	{
		return "rule " + this.getPosition();
	}

	public String getType()
	{
		return "Rulebook";
	}

	public boolean equals(Object obj)
	{
		if(obj == this) return true;
		if(obj == null) return false;
		// Exact class match, then only the base fields are compared, since this class adds none.
		if (obj.getClass().equals(this.getClass()))
		{
			RuleBookStackFrame other = (RuleBookStackFrame) obj;
			return valuesEqual(other);
		}
		return false;
	}

	public int hashCode()
	{
		return super.hashCode();
	}
}
