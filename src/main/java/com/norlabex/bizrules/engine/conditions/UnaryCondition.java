package com.norlabex.bizrules.engine.conditions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;

import com.norlabex.bizrules.engine.rules.attributes.IESValueHolder;

import java.util.Iterator;

/**
 * Represents unary operator nodes (negation and NOT) in the Abstract Syntax Tree
 */
public class UnaryCondition extends Condition
{
  public void update()
  {
    evaluate();
  }

  /**
   * Expects exactly the operator string, then one operand. An operator other than "-" or "NOT"
   * leaves the result unchanged without reading the operand.
   */
  public void evaluate()
  {
    Iterator elems = this.elements.iterator();

    IESValueHolder value = (IESValueHolder)elems.next(); // the operator
    ESString operator = (ESString)value.get();

    value = (IESValueHolder)elems.next(); // the value to apply this operator to

    // Null or undefined operands leave the result as it was; otherwise "-" flips the sign (5 gives
    // -5) and "NOT" inverts a boolean.
    if (operator.toString().equals("-")==true)
    {
      ESValue elem = value.get();

      if ((elem == ESNull.theNull) || (elem == ESUndefined.theUndefined))
        return; // bail out: leave the current value of the result

      else if (elem instanceof ESNumber)
      {
        double doubleElem = ((ESNumber)elem).doubleValue();
        this.result.set(ESNumber.valueOf(-doubleElem));
      }
      else
        throw new IllegalStateException("NEGATE expected an ESNumber but found a " + elem.getClass().getName());
    }
    else if (operator.toString().equals("NOT")==true)
    {
      ESValue elem = value.get();

      if ((elem == ESNull.theNull) || (elem == ESUndefined.theUndefined))
        return; // bail out: leave the current value of the result

      else if (elem instanceof ESBoolean)
      {
        boolean boolElem = ((ESBoolean)elem).booleanValue();
        this.result.set(ESBoolean.makeBoolean(!boolElem));
      }
      else
        throw new IllegalStateException("NOT expected an ESBoolean but found a " + elem.getClass().getName());
    }
  }
}
