/*
 * Evaluates a logical OR over the inherited elements list of boolean holders and stores the
 * outcome in the inherited result holder; update re-runs evaluate.
 */
package com.norlabex.bizrules.engine.conditions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;

import com.norlabex.bizrules.engine.rules.attributes.IESValueHolder;

import java.util.Iterator;

/**
 * Represents OR nodes in the Abstract Syntax Tree
 */
public class OrCondition extends Condition
{

  public void update()
  {
    evaluate();
  }

  public void evaluate()
  {
    Iterator elems = this.elements.iterator();
    boolean nullOrUndefinedFound = false;

    while (elems.hasNext())
    {
      IESValueHolder value = (IESValueHolder)elems.next();
      ESValue elem = value.get();

      if ((elem == ESNull.theNull) || (elem == ESUndefined.theUndefined))
        nullOrUndefinedFound = true;

      else if (elem instanceof ESBoolean)
      {
        boolean boolElem = ((ESBoolean)elem).booleanValue();
        // A true element wins at once, even after a null or undefined was seen, so [null, true]
        // sets true; elements after it are neither read nor type-checked.
        if (boolElem == true)
        {
          this.result.set(ESBoolean.makeBoolean(true));
          return;
        }
      }
      else
        throw new IllegalStateException("OR expected an ESBoolean but found a " + elem.getClass().getName());
    }

    // With no true found, a single null or undefined leaves result untouched, so [false, null]
    // changes nothing while [false, false] sets false.
    if (nullOrUndefinedFound == true)
      return; // bail out: leave the current value of the result
    else
      this.result.set(ESBoolean.makeBoolean(false));
  }
}
