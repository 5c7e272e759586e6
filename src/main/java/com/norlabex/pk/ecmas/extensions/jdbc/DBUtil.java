/*
 * Builds a GTSQLPlaceHoldExpander from script call arguments, starting at index i. The argument at
 * i may be a ListDefinitionPrototype or ArrayPrototype whose elements become the values; otherwise
 * every argument from i onward is a value. Each value is stored unchanged and paired with a
 * FieldDefinition. That definition comes from DBTypeMapper.getFieldDefinitonFromInstance and is
 * named "$_" plus its position.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ArrayPrototype;
import FESI.Data.ESNull;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

public class DBUtil {
    /**
     * A string holding null, used only to derive a definition for null or undefined values,
     * because getSQLTypeFromInstance throws for both.
     */
    private final static ESString NULL_STRING = new ESString((String) null);

    public static GTSQLPlaceHoldExpander getSQLExpander(final ESValue[] params, final int i) throws EcmaScriptException {
        GTSQLPlaceHoldExpander expander = null;
        // With no argument at index i, an expander with no values is returned.
        if (params.length > i) {
            ESValue[] sqlValues            = null;
            FieldDefinition[] definitions  = null;
            ESValue          first         = params[i];
            ListDefinitionPrototype ldp    = null;
            if (first instanceof ListDefinitionPrototype) {
                ldp = (ListDefinitionPrototype)first;
                sqlValues   = new ESValue[ldp.size()];
                definitions = new FieldDefinition[ldp.size()];
                int j = 0;
                // The loop gives no index, so j counts positions; iteration order decides each
                // "$_" name.
                for (ESValue val : ldp) {
                    processESValue(sqlValues, definitions, val, j);
                    j++;
                }
            } else if (first instanceof ArrayPrototype) {
                ArrayPrototype valueArray = (ArrayPrototype)first;
                sqlValues   = new ESValue[valueArray.size()];
                definitions = new FieldDefinition[valueArray.size()];
                ESValue val = null;
                for (int j = 0; j < sqlValues.length; j++) {
                    val = valueArray.getProperty(j);
                    processESValue(sqlValues, definitions, val, j);
                }
            } else {
                // For example, with five params and i = 2, params[2] to params[4] fill slots 0 to
                // 2.
                int noValues = params.length - i;
                sqlValues    = new ESValue[noValues];
                definitions  = new FieldDefinition[noValues];
                ESValue val  = null;
                for (int j = 0; j < sqlValues.length; j++) {
                    val = params[j + i];
                    processESValue(sqlValues, definitions, val, j);
                }
            }
            expander = new GTSQLPlaceHoldExpander(sqlValues, definitions);
        } else {
            expander = new GTSQLPlaceHoldExpander();
        }
        return expander;
    }

    /**
     * pos must be valid for both arrays. The value is stored as given, even when it is null or
     * undefined, e.g. pos 0 yields the name "$_0".
     */
    private static void processESValue(ESValue[] sqlValues, FieldDefinition[] definitions, ESValue val, int pos) throws EcmaScriptException {
        FieldDefinition definition;
        String          fieldName;
        fieldName = "$_" + pos;
        if (val != ESNull.theNull && val != ESUndefined.theUndefined) {
            definition =
                        DBTypeMapper.getFieldDefinitonFromInstance(val);
        }else {
            definition =
                        DBTypeMapper.getFieldDefinitonFromInstance(DBUtil.NULL_STRING);
        }
        definition.setName(fieldName);
        sqlValues[pos]   = val;
        definitions[pos] = definition;
    }

}
