/*
 * Checks a chain of = and <> comparisons over observed holders, laid out as value, operator,
 * value, and writes the boolean into the result holder, re-running on update. Each comparison is
 * between neighbouring values, so a = b = c tests a = b and then b = c. Unlike the arithmetic and
 * logical conditions, undefined or null operands are compared like any other value.
 */
package com.norlabex.bizrules.engine.conditions;

import FESI.Data.ESBoolean;
import FESI.Data.ESString;
import FESI.Data.ESValue;

import com.norlabex.bizrules.engine.rules.attributes.IESValueHolder;

import java.util.Iterator;

/**
 * Equality condition object. 
 */
public class EqualityCondition extends Condition {

    public void update() {
        evaluate();
    }

    public void evaluate() {
        Iterator iterator = elements.iterator();
        IESValueHolder valueHolder = (IESValueHolder)iterator.next();
        ESValue value = valueHolder.get();
        boolean booleanResult = true;
        // Stops at the first failed comparison. For example, [1, "=", 2, "<>", 3] becomes false at
        // 1 = 2 and never compares 2 with 3.
        while (iterator.hasNext() && booleanResult) {
            valueHolder = (IESValueHolder)iterator.next();
            ESString operator = (ESString)valueHolder.get();
            valueHolder = (IESValueHolder)iterator.next();
            ESValue value2 = valueHolder.get();
            // Comparison uses ESValue.equals, and operator text other than "=" or "<>" leaves the
            // result unchanged.
            if (operator.toString().equals("<>") && value.equals(value2)) {
                booleanResult = false;
            } else if (operator.toString().equals("=") && !value.equals(value2)) {
                booleanResult = false;
            }
            value = value2;
        }
        result.set(ESBoolean.makeBoolean(booleanResult));
    }
}
