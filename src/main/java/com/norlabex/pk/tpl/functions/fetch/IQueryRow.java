package com.norlabex.pk.tpl.functions.fetch;

import com.norlabex.pk.tpl.dictionary.DictionaryValue;

/** This class should not need to know anything about the format of the query data,
 * i.e. Object or String etc..
 */
public interface IQueryRow {

    /**
     * Index counts from 0; TplResultSet maps 1-based JDBC columns onto it.
     */
    public DictionaryValue getValue(int i);
}//	Class IQueryRow
