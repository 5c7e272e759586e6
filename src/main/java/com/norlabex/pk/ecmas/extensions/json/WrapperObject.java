package com.norlabex.pk.ecmas.extensions.json;

import FESI.Data.ESObject;
import FESI.Data.ESValue;

import com.norlabex.pk.ecmas.common.IJSONCompatible;

/**
 * A Class that is used to wrap an ESValue for JSON writing.
 *
 * Through implementing IJSONCompatible, it gives the JSON type of this wrapper object
 * rather than that of the nested value.
 */
public class WrapperObject extends ESObject implements IJSONCompatible {
    private static final long serialVersionUID = 1L;
    /**
     * Stored as passed, with no check, so it may be null.
     */
    private ESValue nestedValue;

    public WrapperObject(final ESValue nestedValue) {
        super(null, null);
        this.nestedValue = nestedValue;
    }

    @Override
    public int getJSONTypeOf() {
        // A constant 3 for every instance, whatever nestedValue holds.
        return 3;
    }

    public ESValue getNestedValue() {
        return nestedValue;
    }

    //Type to use when we need to be able to recognise this object as a JSON Wrapper.
    public static String getJSONTypeString() {
        // Fixed marker; code that recognises a wrapper by type must compare against exactly this
        // string.
        return "__WRAPPER_OBJECT";
    }

    //Name of property to hold true/false for isNumber.
    public static String getNestedValueIsNumberName() {
        return "isNumber";
    }
}
