/*
 * Declares the typed values held by dictionary items: conversions out through the as methods,
 * assignment in through the setValue and setValueAs pairs, and type-driven helpers. Those helpers
 * let one value act as the type holder for another. FieldInRecordDictionaryValue relies on this by
 * calling asNumber, asDate, asESValue and compare on an example value.
 */
package com.norlabex.pk.tpl.dictionary;

import FESI.Data.ESValue;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.IRecord;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.util.Date;

public interface IDictionaryValue
{
    public String asString() throws TplException;
    
    public double asNumber() throws TplException;
    
    public int asInteger() throws TplException;
    
    public void setValue( String value ) throws TplException;
    
    public void setValueAsString( String value ) throws TplException;
    
    public void setValue( double value ) throws TplException;
    
    public void setValueAsNumber( double value ) throws TplException;
    
    public boolean isNull();

    public BigDecimal asDecimal() throws TplException;

    public void setValue( BigDecimal number ) throws TplException;
    
    public void setValue( Date date ) throws TplException;
    
    public Date asDate() throws TplException;
    
    public Object asObject() throws TplException;

    public void setValue( IDictionaryValue value ) throws TplException;

    /**
     * Converts dictValue, not this value, into a script value according to this value's type;
     * IntegerDictionaryValue, for example, returns ESNumber.valueOf( dictValue.asInteger() ).
     */
    public ESValue asESValue( IEcmascriptInterpreter evaluator, IDictionaryValue dictValue ) throws TplException;
    
    public DictionaryType getType();

    /**
     * Reads a script value as a number using this value's type rules instead of this value's own
     * contents.
     */
    public double asNumber( ESValue value );

    public Date asDate( ESValue value ) throws TplException;

    public void setValue( IRecord record ) throws TplException;

    public void setValueAsRecord( IRecord record ) throws TplException;

    /**
     * index is the JDBC parameter position, which counts from 1.
     */
    public void addValueToPreparedStatement( PreparedStatement pstmt, IDictionaryValue value, int index ) throws TplException;

    public String asFunctionParamString( ITplContext context ) throws TplException;

    public void setValueAsObject( Object object ) throws TplException;

    public IRecord asRecord() throws TplException;

    int compareRecords( DictionaryValue other ) throws TplException;
}
