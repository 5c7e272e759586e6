package com.norlabex.pk.tpl.types;

import FESI.Data.ESValue;

import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.common.tpl.parser.interfaces.IParsedValue;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IRecordDictionaryValue;
import com.norlabex.pk.tpl.interfaces.ITplContext;

import java.util.Collection;

/**
 * Interface implemented by classes representing a value
 * that can be stored in a local variable, field, literal
 * constant etc.
 */
public interface IValue extends IParsedValue {

	/**
	 * Retrieves the dictionary value
	 * @return The dictionary value represented
	 * by this value.
	 * @param context The TPL context used by <code>IValue</code>-s to retrieve their 
	 * values, locks ect.
	 */
	public DictionaryValue getDictionaryValue( ITplContext context ) throws TplException;

	/**
	 * Retrieves the parameter value
	 * @return ESValue The parameter to a value.
	 */
	public ESValue getParameterValue( ITplContext context ) throws TplException;
	
	/**
	 * Determines if this field is the same as another field.
	 * @return <code>true</code> if it is the same field as
	 * <code>otherField</code>.
	 * @param otherField The field to compare this field with.
	 */
	public boolean isSameField( IDictionaryName otherField );

	/**
	 * Determines if this field is in the same table as another field.
	 * @return <code>true</code> if it is in the same table as
	 * <code>otherField</code>.
	 * @param otherField The field to compare this field with.
	 */
	public boolean isSameTable( IDictionaryName otherField );

	/**
	 * Retrieves a string to be used when
	 * this value is being used in the
	 * update clause of an SQL statement.
	 * @return The string. This string may give the
	 * field name of a field (<b>not</b> the 
	 * value stored in the field).
	 */
	public String getUpdateRepresentationString();

	/**
	 * Brings the field represented by this value
	 * into focus.
	 * @param kernelSession The kernel session to GTX.
	 */
	public void setFocus(IGtEvaluatorClient kernelSession);

	/**
	 * The value should be added to the from clause
	 * @param tableNamesInFrom The tables already in the from clause.
	 * @param context The TPL context used to resolve any dictionary elements
	 * and to write to the stream
	 */
	public void addValueToFromClause(Collection tableNamesInFrom,
			ITplContext context);

	/**
	 * @return <code>true</code> if this value is a literal.
	 */
	boolean isLiteral();

	/**
	 * @return <code>true</code> if this value is a field.
	 */
	boolean isField();

	/**
	 * Retrieves the record dictionary value associated with this value
	 * @param context The TPL context used to store changes to GTX values
	 * @return <code>null</code> if this value haven't been stored in a record
	 */
	IRecordDictionaryValue getRecordDictionaryValue(ITplContext context)
			throws TplException;

	/**
	 * Determines whether the value represents a NULL literal
	 * @param context The current TPL context
	 * @returns true if the value represents the NULL literal, false otherwise
	 * @throws TplException 
	 */
  public boolean isLiteralNull( ITplContext context ) throws TplException; 
}
