/*
 * Evaluates a multiplicative expression and stores the number in the inherited result holder. The
 * inherited elements list alternates operand holders and operator-string holders: operand,
 * operator, operand and so on. Operands are combined left to right in double arithmetic, and
 * update simply re-runs evaluate.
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
 * Represents a multiplication term
 */
public class MultiplicationCondition extends Condition
{
  public void update()
  {
    evaluate();
  }

  public void evaluate()
  {
    Iterator elems = this.elements.iterator();

    IESValueHolder value = ((IESValueHolder)elems.next());
    ESValue lhs = value.get();

    if ((lhs == ESUndefined.theUndefined) || (lhs == ESNull.theNull))
      return; // bail out: leave the current value of the result

    else if (lhs instanceof ESNumber)
    {
      double result = ((ESNumber)lhs).doubleValue();

      while (elems.hasNext())
      {
        IESValueHolder operator = (IESValueHolder)elems.next();
        ESString operatorValue = (ESString)operator.get();

        value = (IESValueHolder)elems.next();
        ESValue rhs = value.get();

        // A null or undefined operand found late throws away the partial product, so result keeps
        // whatever it held before this call.
        if ((rhs == ESUndefined.theUndefined) || (rhs == ESNull.theNull))
          return; // bail out: leave the current value of the result

        if (rhs instanceof ESNumber)
        {
          // Any operator other than "*" divides, so [6, "*", 4, "/", 3] gives 6*4 = 24 and then
          // 24/3 = 8; dividing by zero follows double rules and yields Infinity or NaN rather than
          // throwing.
          if (operatorValue.toString().equals("*")==true)
            result *= ((ESNumber)rhs).doubleValue();
          else
            result /= ((ESNumber)rhs).doubleValue();
        }
        else
          throw new IllegalStateException("MULTIPLICATION expected an ESNumber but found a " + rhs.getClass().getName());
      }

      this.result.set(ESNumber.valueOf(result));
    }
    else
      throw new IllegalStateException("MULTIPLICATION expected an ESNumber but found a " + lhs.getClass().getName());
  }
}
