/*
 * Evaluates a chain of additions and subtractions over observed value holders, laid out as
 * operand, operator, operand, operator, operand. The sum goes into the inherited result holder,
 * and update re-runs evaluate when an observed holder changes. An undefined or null operand
 * anywhere stops evaluation and leaves the previous result untouched, while a non-numeric operand
 * throws.
 */
package com.norlabex.bizrules.engine.conditions;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;

import com.norlabex.bizrules.engine.rules.attributes.IESValueHolder;

import java.util.Iterator;

/**
 * Addition condition object.
 */
public class AdditionCondition extends Condition {

    public void update() {
        evaluate();
    }

    public void evaluate() {
        Iterator iterator = elements.iterator();
        // Assumes at least one element; with an empty element list, next throws
        // NoSuchElementException.
        IESValueHolder valueHolder = (IESValueHolder)iterator.next();
        ESValue value = valueHolder.get();
        if (value == ESUndefined.theUndefined || value == ESNull.theNull) {
            /* Early undefined return */
            return;
        } else if (value instanceof ESNumber) {
            double sum = ((ESNumber)value).doubleValue();
            // Elements after the first come in pairs, an operator holder and then an operand
            // holder. For example, [5, "+", 3, "-", 2] gives 5 + 3 - 2 = 6.
            while (iterator.hasNext()) {
                valueHolder = (IESValueHolder)iterator.next();
                ESString operator = (ESString)valueHolder.get();
                valueHolder = (IESValueHolder)iterator.next();
                value = valueHolder.get();
                if (value == ESUndefined.theUndefined || value == ESNull.theNull) {
                    /* Early undefined return */
                    return;
                } else if (value instanceof ESNumber) {
                    if (operator.toString().equals("+")) {
                        sum += ((ESNumber)value).doubleValue();
                    } else {
                        sum -= ((ESNumber)value).doubleValue();
                    }
                } else {
                    throw new IllegalStateException("ADDITION expected an "
                            + "ESNumber but found a " 
                            + value.getClass().getName());
                }
            }
            // Reached only when every operand was numeric, so a partial sum is never published.
            result.set(ESNumber.valueOf(sum));
        } else {
            throw new IllegalStateException("ADDITION expected an ESNumber "
                    + "but found a " 
                    + value.getClass().getName());
        }
    }
}
