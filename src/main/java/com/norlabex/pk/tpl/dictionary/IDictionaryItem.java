/*
 * Declares one named entry of the dictionary: typed getters and setters over strings, numbers,
 * decimals, dates, records, script values and Java objects. It also covers alignment of the entry
 * to another dictionary value or to a field of a script record, and change tracking through a
 * modification number.
 */
package com.norlabex.pk.tpl.dictionary;

import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.IRecord;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

import java.math.BigDecimal;
import java.util.Date;

/**
 * An individual record integrated into a dictionary.
 * 
 *
 */
public interface IDictionaryItem
{
    public void setValue( String value ) throws TplException;
    
    public String getValueAsString() throws TplException;
    
    public void setValue( double value ) throws TplException;
    
    public double getValueAsNumber() throws TplException;
    
    public boolean isNull();
    
    public int getValueAsInteger() throws TplException;
    
    public DictionaryValue getCurrentValue();
    
    /**
     * Aligns this item to an existing dictionary value, which becomes the one this item reads and
     * writes.
     */
    public void align( DictionaryValue value );
    
    public void unalign();
    
    public void setAsNull();
    
    /**
     * InternalRecordTable passes the field's position among the record definition's instance
     * fields, so index selects the record instance variable that backs this item.
     */
    public void align( RecordDefinitionPrototype record, int index );

    /**
     * Get number field value as BigDecimal.
     */
    public BigDecimal getValueAsDecimal() throws TplException;

    /**
     * Set number field value from BigDecimal.
     */
    public void setValue( BigDecimal number ) throws TplException;
    
    public void setValue( Date date ) throws TplException;
    
    public Date getValueAsDate() throws TplException;

    public IRecord getValueAsRecord() throws TplException;

    /**
     * Update the value of this dictionary item based on the Tpl value.
     * The conversions necessary will be handled automatically based on the type of this item.
     * @param value
     * @param context 
     * @throws TplException
     */    
    public void setValue( IValue value, ITplContext context ) throws TplException;

    public DictionaryType getUnderlyingType();

    public ESValue getValueAsESValue( IEcmascriptInterpreter evaluator) throws TplException;

    public void setValue( IRecord record ) throws TplException;
    
    public DictionaryValue getUnderlyingValue();

    /**
     * The provider supplies the modification number, which is the int that hasChanged takes.
     */
    public void setChangeMonitor( IModificationNumberProvider provider );
    
    public void setValue( ESValue value ) throws TplException;

    public Object getValueAsObject() throws TplException;

    public void setValue( Object javaObject ) throws TplException;

    public void setValue( IDictionaryItem value ) throws TplException;

    public void updateModificationNumber();
    
    public void unalignAndNull();
    
    public ESValue getValueAsESValueIgnoreNull( IEcmascriptInterpreter evaluator, FieldDefinition field ) throws TplException;

    public boolean hasChanged( int modificationNumber );
}
