package com.norlabex.pk.kdi.stack;

import FESI.Data.ESObject;

import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.nav.IDebugNode;
import com.norlabex.pk.nav.ProcessTreeNode;

import java.util.List;

/**
 * Frame for a named function running in a type. Adds the function name to the base fields.
 */
public abstract class FunctionStackFrame extends AbstractStackFrame
{
	/* Returns a string containing the url of the document that whose type contains the
	 * method specified by the passed thisObject. Returns null if the thisObject is not of
	 * a type that has a url.
	*/
	protected static String getTypeUrl(ESObject thisObject)
	{
		// Stays null for a null object or any other type. The instanceof checks are false for
		// null.
		String typeUrl = null;
		if(thisObject instanceof TypeDefinitionPrototype) 
		{
			TypeDefinitionPrototype typeDefProto = (TypeDefinitionPrototype)thisObject;
			typeUrl = typeDefProto.getTypeDefinitionAddress();
		}
		else if(thisObject instanceof TypeDefinitionConstructor)
			typeUrl = ((TypeDefinitionConstructor)thisObject).getTypeDefinitionAddress();

		return typeUrl;
	}

	/** Name of the function currently being executed. */
	private String functionName;


	/**
	 * Constructor
	 * @param typeName type name
	 * @param url procedure URL
	 * @param position position
	 * @param thisObject type instance
	 * @param variablesObject an object containing the variables of the stack frame
	 * @param localVariableNames a list of local variable names that are in this scope.
	 * @param functionName function name
	 * @param exitableNode the exitable node for this stack frame.
	 * @param exceptionStrategy current exception strategy.
	 * @param ownerNode a node from the process tree that owns this stack.
	 */
	public FunctionStackFrame(String typeName, String url, Object position,
			ESObject thisObject, ESObject variablesObject, List localVariableNames,
			String functionName, IDebugNode exitableNode, int exceptionStrategy, ProcessTreeNode ownerNode)
	{
		super(typeName, url, position, thisObject, variablesObject, localVariableNames, 
				exitableNode, exceptionStrategy, ownerNode);
		this.functionName = functionName;
	}

	/**
	 * Return the function name of this stack frame.
	 * @return function name of this stack frame.
	 */
	public String getFunctionName()
	{
		return this.functionName;
	}

	/**
	 * Return a String describing this stack frame.
	 * @return String describing this stack frame.
	 */
	public String getDescription()
	{
		// thisObject must be non-null here, or the call for its object ID throws.
		return    getFunctionName() + " at " + getPositionDescription() + " in " +
				getTypeName() + " (" + getUrl() + ") on object [" + this.getThisObject().getObjectId() + "]";
	}

	/**
	 * valuesEqual
	 * @param other A FunctionStackFrame
	 * @return true if frames describe same method
	 */
	public boolean valuesEqual(FunctionStackFrame other)
	{
		// Chains to the base comparison, then adds the function name.
		return super.valuesEqual(other) &&
				objectsEqual(functionName, other.functionName);
	}

	public String toString()
	{
		return "StackFrame for " + getType() +
		" '" + getTypeName() + "." + getFunctionName() + "()'";
	}
}
