package com.norlabex.pk.tpl.dictionary;

import com.norlabex.pk.ecmas.extensions.IRecord;

import java.util.Iterator;

/**
 * 
 * The interface for values in the TPL dictionary that can be accessed as
 * Records via "record.field" names. NOTE: It is imperative to remember that
 * these values *must* be recognized as Records by the Dictionary and TPL Runtime 
 * in order to work correctly.
 * 
 */
public interface ITplRecord
{
    public IRecord asRecord();

    /**
     * Unlike IRecordDictionaryValue, these methods declare no TplException, so implementations
     * cannot report a non-record value with one.
     */
    public Iterator getFieldNames();
    
    public DictionaryValue getValue( Dictionary dictionary, String fieldName );
}
