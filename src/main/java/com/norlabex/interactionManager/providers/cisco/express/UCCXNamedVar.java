/*
 * Holds one variable's field length, name and value exactly as passed, with no validation.
 */
package com.norlabex.interactionManager.providers.cisco.express;

public class UCCXNamedVar {
	private int fieldLength;
	private String variableName;
	private String variableValue;
	
	public UCCXNamedVar(int fieldLength, String variableName, String variableValue) {
		this.fieldLength = fieldLength;
		this.variableName = variableName;
		this.variableValue = variableValue;
		 
	}
	
	/**
	 * Takes a short although the field is an int, so this setter only accepts values in the short
	 * range, while the constructor accepts any int.
	 */
	public void setFieldLength(short fieldLength) {
		this.fieldLength = fieldLength;
	}

	public int getFieldLength() {
		return fieldLength;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableValue(String variableValue) {
		this.variableValue = variableValue;
	}

	public String getVariableValue() {
		return variableValue;
	}

}
