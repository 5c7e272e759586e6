package com.norlabex.pk.tpl.dictionary;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.extensions.IRecord;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Iterator;

/**
 * 
 * The interface for values in the TPL dictionary that can be accessed as
 * Records via "record.field" names. 
 * 
 * NOTE: It is imperative to remember that these values
 * *must* be recognized as Records by the Dictionary and TPL Runtime in order to
 * work correctly.
 * 
 */
public interface IRecordDictionaryValue
{
    /**
     * fieldName names a field of the referenced record. FieldInRecordDictionaryValue throws a
     * TplException when its field does not hold a record.
     */
    public DictionaryValue getValue( Dictionary dictionary, String fieldName ) throws TplException;
    
    public String getRecordName();
    
    public IRecord asRecord() throws TplException;
    
    /**
     * FieldInRecordDictionaryValue upper-cases fieldName before the lookup.
     */
    public void setFieldToValue( IDictionaryValue value, String fieldName, ITplContext context ) 
        throws TplException, EcmaScriptException;
    
    public Iterator getFieldNames( Dictionary dictionary ) throws TplException;
}
