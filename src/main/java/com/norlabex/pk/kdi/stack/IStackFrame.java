package com.norlabex.pk.kdi.stack;

import FESI.Data.ESObject;

import com.norlabex.pk.nav.IDebugNode;
import com.norlabex.pk.nav.ProcessTreeNode;

import java.util.List;

/**
 * Position type depends on the frame. Procedure frames hold an Integer line number. DataGraph
 * frames hold an Integer node ID, null until set. Rulebook frames hold the rule name. getType
 * returns "Procedure", "DataGraph" or "Rulebook".
 */
public interface IStackFrame
{
	/**
	 * @return the typeName of the StackFrame
	 */
	public String getTypeName();
	/**
	 * @return the URL of the StackFrame
	 */
	public String getUrl();
	/**
	 * @return the StackFrame position
	 */
	public Object getPosition();
	/**
	 * Set the position of the stack frame,
	 * @param position the position to set
	 */
	public void setPosition(Object position);
	/**
	 * @return the this object of the stack frame
	 */
	public ESObject getThisObject();
	/**
	 * @return the local variables objects of the stack frame
	 */
	public ESObject getVariablesObject();
	/**
	 * @return JavaList the local variable names in this currently active scope.
	 */
	public List getLocalVariableNames();
	/**
	 * @return the stack frame description
	 */
	public String getDescription();
	/**
	 * @return the stack frames type
	 */
	public String getType();
	/**
	 * @return If set, this node should be stopped at by the virtual machine
	 */
	public IDebugNode getExitableNode();
	/**
	 * Evaluate the supplied expression in the stack frame scope. The result is conventionally a string,
	 * and if the expression fails, then the result is conventionally null.
	 * @param expression An expression to evaluate.
	 * @return an evaluated expression
	 */
	public String evaluateExpression(String expression);

	/**
	 * Return the current process that owns this stackframe in the process tree. May return
	 * null, rather than the process, when no process owns this stack frame.
	 * @return the process that owns this stack frame.
	 */
	public ProcessTreeNode getOwnerProcess();

	/**
	 * Return the current exception strategy for this stack frame.
	 * @return the exception strategy.
	 */
	public int getExceptionStrategy();
}
