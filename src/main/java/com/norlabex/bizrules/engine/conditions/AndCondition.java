/*
 * Computes the logical AND of all observed value holders into the result holder and re-evaluates
 * on update. Every operand is visited with no short-circuit on false. An undefined or null operand
 * returns early and leaves the previous result in place.
 */
package com.norlabex.bizrules.engine.conditions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;

import com.norlabex.bizrules.engine.rules.attributes.IESValueHolder;

import java.util.Iterator;

/**
 * Logical and condition object. 
 */
public class AndCondition extends Condition {

    public void update() {
        evaluate();
    }
    
    public void evaluate() {
        Iterator iterator = elements.iterator();
        // Starts at true, so an empty element list yields true.
        boolean booleanResult = true;
        while (iterator.hasNext()) {
            IESValueHolder valueHolder = (IESValueHolder)iterator.next();
            ESValue value = valueHolder.get();
            if (value == ESUndefined.theUndefined 
                    || value == ESNull.theNull) {
                /* Early undefined return */
                return;
            } else if (value instanceof ESBoolean) {
                booleanResult &= ((ESBoolean)value).booleanValue(); 
            } else {
                // A non-boolean operand throws even when an earlier operand was already false,
                // because the loop keeps going after false.
                throw new IllegalStateException("AND expected an ESBoolean but found a " 
                        + value.getClass().getName());
            }
        }
        result.set(ESBoolean.makeBoolean(booleanResult));
    }
}
