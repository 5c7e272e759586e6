/*
 * Adds an integer index to a named variable's field length, name and value; the index is stored as
 * given, with no range check.
 */
package com.norlabex.interactionManager.providers.cisco.express;

public class UCCXNamedArray extends UCCXNamedVar {
 	private int variableIndex;

 	public UCCXNamedArray(int fieldLength, int variableIndex, String variableName, String variableValue) {
		super(fieldLength, variableName, variableValue);
		setVariableIndex(variableIndex);
	}

	public void setVariableIndex(int variableIndex) {
		this.variableIndex = variableIndex;
	}

	public int getVariableIndex() {
		return variableIndex;
	}

}
