/*
 * Evaluates a chained relational comparison such as a < b <= c and stores a boolean in the
 * inherited result holder. The inherited elements list alternates operand holders and
 * operator-string holders. Each adjacent pair is compared as doubles, and the chain is true only
 * when every link holds. Operands may be FESI numbers or GTDecimalPrototype values, and update
 * re-runs evaluate.
 */
package com.norlabex.bizrules.engine.conditions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;

import com.norlabex.bizrules.engine.rules.attributes.IESValueHolder;
import com.norlabex.pk.ecmas.extensions.GTDecimalPrototype;

import java.util.Iterator;

/**
 * Represents chained relational comparisons in the Abstract Syntax Tree
 */
public class RelationCondition extends Condition
{
  public void update()
  {
    evaluate();
  }

  public void evaluate()
  {
    Iterator elems = this.elements.iterator();

    IESValueHolder rhsValue = ((IESValueHolder) elems.next());
    ESValue rhs = rhsValue.get();

    if ((rhs == ESUndefined.theUndefined) || (rhs == ESNull.theNull))
    {
      return; // bail out: leave the current value of the result
    }
    else
    {
    	double rhsDouble = 0;
      if (rhs instanceof ESNumber)
      {
         rhsDouble = ((ESNumber) rhs).doubleValue();
      }
      else
      {
         if (rhs instanceof GTDecimalPrototype)
          rhsDouble = ((GTDecimalPrototype) rhs).doubleValue();
         else
           throw new IllegalStateException("RELATION expected an ESNumber but found a " + rhs.getClass().getName());
      }

      boolean result = true;

      while (elems.hasNext())
      {
        IESValueHolder operatorValue = (IESValueHolder) elems.next();
        ESString operator = (ESString) operatorValue.get();

        rhsValue = (IESValueHolder) elems.next();
        rhs = rhsValue.get();

        if ((rhs == ESUndefined.theUndefined) || (rhs == ESNull.theNull))
        {
          return; // bail out: leave the current value of the result
        }
        else
        {
          // The previous right operand becomes this link's left operand, so [3, "<", 5, ">=", 5]
          // tests 3<5 and then 5>=5, and yields true.
          double lhsDouble = rhsDouble;
          rhsDouble = 0;

          if (rhs instanceof ESNumber)
          {
             rhsDouble = ((ESNumber) rhs).doubleValue();
          }
          else
          {
             if (rhs instanceof GTDecimalPrototype)
              rhsDouble = ((GTDecimalPrototype) rhs).doubleValue();
             else
               throw new IllegalStateException("RELATION expected an ESNumber but found a " + rhs.getClass().getName());
          }

          // After a false link the remaining operands are still read and type-checked, so a later
          // null or undefined still bails out without storing false.
          if (result == false)
            continue;

          // Each test is written as a negation, so a NaN on either side makes the link true; an
          // operator not listed here leaves result as it was.
          if (operator.toString().equals("<")==true)
            result = !(lhsDouble >= rhsDouble);

          else if (operator.toString().equals("<=")==true)
            result = !(lhsDouble > rhsDouble);

          else if (operator.toString().equals(">")==true)
            result = !(lhsDouble <= rhsDouble);

          else if (operator.toString().equals(">=")==true)
            result = !(lhsDouble < rhsDouble);
        }
      }
      this.result.set(ESBoolean.makeBoolean(result));
    }
  }
}
