package com.norlabex.pk.kdi.stack;

import FESI.Data.ESObject;

import com.norlabex.pk.nav.IDebugNode;
import com.norlabex.pk.nav.ProcessTreeNode;

import java.util.List;

/**
 * Base for every kind of frame. Subclasses supply the type label and position text. Two frames are
 * value-equal only when all nine fields match.
 */
public abstract class AbstractStackFrame implements IStackFrame
{
	/** Name of the type that contains the function currently being executed. */
	private String typeName;

	/** URL of the document that contains the function currently being executed. */
	private String url;

	/**
	 * Position in the function that is currently being executed, could be a node ID, or a line number.
	 */
	private Object position;

	/**
	 * Javascript <code>this</code> object in the function that is being executed.
	 */
	private ESObject thisObject;

	/**
	 * Object which contains all of the variables as members.
	 */
	private ESObject variablesObject;

	/**
	 * List of local variable names that have been declared in this scope.
	 */
	private List localVariableNames;

	/**
	 * If set, this node should be stopped at by the virtual machine.
	 */
	private IDebugNode exitableNode;

	/**
	 * Exception strategy currently in force.
	 */
	private int exceptionStrategy;

	/**
	 * The ProcessTreeNode that owns this stack frame, may be null.
	 */
	private ProcessTreeNode ownerNode;

	/**
	 * Create a stackframe
	 * @param typeName type name
	 * @param url url of the document
	 * @param position position
	 * @param thisObject type instance
	 * @param variablesObject object containing the local variables in the stack frame
	 * @param localVariableNames list of local variable names
	 * @param exitableNode exitable node
	 * @param exceptionStrategy exception strategy
	 * @param ownerNode a node from the process tree that owns this stack.
	 */
	public AbstractStackFrame(String typeName, String url, Object position,
			ESObject thisObject, ESObject variablesObject, List localVariableNames,
			IDebugNode exitableNode, int exceptionStrategy, ProcessTreeNode ownerNode)
	{
		// References are stored as given. The local variable name list is not copied, so later
		// changes by the caller show through getLocalVariableNames.
		this.typeName = typeName;
		this.url = url;
		this.position = position;
		this.thisObject = thisObject;
		this.variablesObject = variablesObject;
		this.localVariableNames = localVariableNames;
		this.exitableNode = exitableNode;
		this.exceptionStrategy = exceptionStrategy;
		this.ownerNode = ownerNode;
	}

	/**
	 * Return the ProcessTreeNode that owns this stack frame. May return null,
	 * rather than the process if there is no process that owns this stack frame.
	 * @return the process owner of this frame's stack.
	 */
	public ProcessTreeNode getOwnerProcess()
	{
		return this.ownerNode;
	}

	/**
	 * Get exitable node
	 * @return exitableNode IDebugNode
	 */
	public IDebugNode getExitableNode()
	{
		return exitableNode;
	}

	/**
	 * Get the stack frame type.
	 * @return type
	 */
	public abstract String getType();

	/**
	 * Get the name of the stack frames typeName.
	 * @return typeName
	 */
	public String getTypeName()
	{
		return typeName;
	}

	/**
	 * Get this stack frames position.
	 * @return position position
	 */
	public Object getPosition()
	{
		return position;
	}

	/**
	 * Set the position of the stack frame, this could be a node ID, or a line number,
	 * or some other tag that only the debugger knows about.
	 * @param position the position to set
	 */
	public void setPosition(Object position)
	{
		this.position = position;
	}

	/**
	 * Get this object.
	 * @return thisObject
	 */
	public ESObject getThisObject()
	{
		return thisObject;
	}

	/**
	 * Return the URL of the document that contains this stackFrame.
	 * @return url
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * Return a string describing the position of this stack frame.
	 * @return position description
	 */
	protected abstract String getPositionDescription();

	/**
	 * Return a string describing this stack frame.
	 * @return description
	 */
	public String getDescription()
	{
		// Gives e.g. "Order at rule approve (orders.doc)". Any null part prints as "null".
		return getTypeName() + " at " + getPositionDescription() + " (" + getUrl() + ")";
	}

	/**
	 * Return the local variables objects. This is a special object that contains all of the local variables.
	 * @return the variables object.
	 */
	public ESObject getVariablesObject()
	{
		return variablesObject;
	}

	/**
	 * Return the list of local variable names.
	 * @return the list of local variable names.
	 */
	public List getLocalVariableNames()
	{
		return localVariableNames;
	}

	/**
	 * Evaluate the supplied expression in the stack frame scope. The result is conventionally a
	 * string, and if the expression fails, then the result is conventionally null.
	 * @param expression An expression to evaluate.
	 * @return an evaluated variable
	 */
	public String evaluateExpression(String expression)
	{
		// Stub: always returns an empty string
		return "";
	}

	/**
	 * Return the current exception strategy for this stack frame.
	 * @return the exception strategy.
	 */
	public int getExceptionStrategy()
	{
		return this.exceptionStrategy;
	}

	/**
	 * Return true if these objects are equal.
	 * @param object1 first object, may be null
	 * @param object2 second object, may be null
	 * @return true if these objects are equal
	 */
	protected boolean objectsEqual(Object object1, Object object2)
	{
		// Null-safe comparison: two nulls are equal, and a null first argument never calls equals.
		return object1 == null ? object2 == null : object1.equals(object2);
	}

	/**
	 * Return true if subclass' values are equal.
	 * @param other the stack frame to compare with
	 * @return true if subclass' values are equal
	 */
	public boolean valuesEqual(AbstractStackFrame other)
	{
		// The other frame must be non-null, since its fields are read directly. Subclasses add
		// their own fields by overloading this with a narrower parameter type.
		return objectsEqual(typeName, other.typeName) &&
				objectsEqual(url, other.url) &&
				objectsEqual(position, other.position) &&
				objectsEqual(thisObject, other.thisObject) &&
				objectsEqual(variablesObject, other.variablesObject) &&
				objectsEqual(localVariableNames, other.localVariableNames) &&
				objectsEqual(exitableNode, other.exitableNode) &&
				exceptionStrategy == other.exceptionStrategy &&
				objectsEqual(ownerNode, other.ownerNode);
	}

	/**
	 * Subclasses that also have a function name override this to show it.
	 */
	public String toString()
	{
		return "StackFrame for type '" + getTypeName() + "'";
	}
}
