package com.norlabex.common.cobol;

import FESI.Exceptions.EcmaScriptException;

import java.math.BigDecimal;

/**
 * A record that {@link CopybookFormatter} reads and writes field by field.
 * A field with a picture is elementary; a field without one holds a group or
 * a table, whose rows are addressed by the row argument.
 */
public interface ICobolCopybookObject
{
	public int getNumberFields();

	/**
	 * @return the field's picture, or null for a group or table field
	 */
	public CopybookPicture getPictureForField(int fieldIndex);

	/**
	 * @return how many times the field occurs
	 */
	public int getOccursSize(int fieldIndex);

	/**
	 * @return whether the field's number of occurrences depends on another field
	 */
	public boolean isVariableLength(int fieldIndex);

	public int getDependingVariableValue(ICobolCopybookObject rootObject, int fieldIndex);

	public void setDependingVariableValue(ICobolCopybookObject rootObject, int fieldIndex, int value);

	public BigDecimal getDecimalField(int fieldIndex, int row);

	public String getStringField(int fieldIndex, int row);

	public ICobolCopybookObject getObjectField(int fieldIndex, int row);

	public void setDecimalField(int fieldIndex, int row, BigDecimal value) throws EcmaScriptException;

	public void setStringField(int fieldIndex, int row, String value) throws EcmaScriptException;

	public ICobolCopybookObject allocObjectField(int fieldIndex, int row, int occurrences) throws EcmaScriptException;

	public String getEncoding();
}
