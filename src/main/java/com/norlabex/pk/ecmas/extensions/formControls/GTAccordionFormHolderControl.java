/*
 * Script control for an accordion form holder, adding expand, collapse, expandAll, collapseAll and
 * setFillStrategy to the inherited multi-form methods and sending the matching commands to the
 * client. Whether the holder allows only one expanded form decides how these calls behave, and the
 * last expandAll or collapseAll is remembered in two flags so that forms shown later open in the
 * same state.
 */
package com.norlabex.pk.ecmas.extensions.formControls;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.AccordionFormHolder;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.ecmas.extensions.FormPrototypeReference;

public class GTAccordionFormHolderControl
  extends GTMultipleFormHolderControl
{
  private static final long serialVersionUID = 8652697327386134531L;
  private final AccordionFormHolder formHolder;
  /**
   * At most one of these flags is true; both start false and only expandAll and collapseAll change
   * them, while single expand or collapse calls leave them unchanged.
   */
  private boolean expandTab;
  private boolean collapseTab;
  private final IProcessLayerExceptionThrower exceptionThrower;
  
  public GTAccordionFormHolderControl(FormPrototype fPrototype, int componentId, AccordionFormHolder accordionFormHolder, IProcessLayerExceptionThrower exceptionThrower)
  {
    super(fPrototype, componentId, accordionFormHolder);
    
    this.formHolder = accordionFormHolder;
    this.exceptionThrower = exceptionThrower;
    
    this.expandTab = false;
    this.collapseTab = false;
  }
  
  public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject thisObject, String methodName, int methodNameHash, ESValue[] parms)
    throws EcmaScriptException
  {
    // Each branch compares the precomputed hash before the name string; unmatched names go to the
    // superclass, and handled ones return ESNull.
    if ((methodNameHash == AccordionFormHolder.esIMcollapseAllHash) && (methodName.equals("collapseAll")))
    {
      // When only one form may be expanded, collapseAll and expandAll do nothing and the flags
      // keep their values.
      if (isMultipleExpandAllowed())
      {
        collapseAll(parms);
        this.expandTab = false;
        this.collapseTab = true;
      }
    }
    else if ((methodNameHash == AccordionFormHolder.esIMcollapseHash) && (methodName.equals("collapse")))
    {
      collapse(parms);
    }
    else if ((methodNameHash == AccordionFormHolder.esIMexpandAllHash) && (methodName.equals("expandAll")))
    {
      if (isMultipleExpandAllowed())
      {
        expandAll(parms);
        this.expandTab = true;
        this.collapseTab = false;
      }
    }
    else if ((methodNameHash == AccordionFormHolder.esIMexpandHash) && (methodName.equals("expand")))
    {
      if (isMultipleExpandAllowed())
      {
        expand(parms);
      }
      else
      {
        // In single-expanded mode everything is collapsed first, so the requested form ends up as
        // the only open one.
        collapseAll(new ESValue[0]);
        expand(parms);
      }
    }
    else if ((methodNameHash == AccordionFormHolder.esIMsetFillStrategyHash) && (methodName.equals("setFillStrategy")))
    {
      setFillStrategy(parms);
    }
    else
    {
      return super.callInstanceBuiltInMethod(evaluator, thisObject, methodName, methodNameHash, parms);
    }
    return ESNull.theNull;
  }
  
  public void showForm(FormPrototypeReference fReference, boolean executeInitializePhase)
    throws EcmaScriptException
  {
    super.showForm(fReference, executeInitializePhase);
    // The form just shown is taken to be the last child, so with three children the command
    // targets index 2; it is sent only when multiple expansion is allowed and one flag is set.
    int tabIndex = getChildForms().size() - 1;
    if (isMultipleExpandAllowed()) {
      if (this.expandTab) {
        this.client.sendCommand(buildExpandCommand(tabIndex));
      } else if (this.collapseTab) {
        this.client.sendCommand(buildCollapseCommand(tabIndex));
      }
    }
  }
  
  private void setFillStrategy(ESValue[] parms)
    throws EcmaScriptException
  {
    String exceptionMessage = "setFillStrategy expects two arguments: int index, String fillStrategy";
    if (!validSetFillStrategyArguments(parms))
    {
      // The return keeps the command from being sent if the thrower comes back without throwing.
      this.exceptionThrower.throwEcmaScriptException(exceptionMessage, getGtEvaluator());
      return;
    }
    int index = (int)((ESNumber)parms[0]).toInteger();
    String fillStrategy = parms[1].toString();
    this.client.sendCommand(buildSetFillStrategyCommand(index, fillStrategy));
  }
  
  private Command buildSetFillStrategyCommand(int index, String fillStrategy)
  {
    Command cmd = new Command();
    cmd.CommandID = 731;
    cmd.CommandArg = getFormId();
    cmd.CommandArg2 = this.objectID;
    // Index and strategy travel as strings beside the form and object ids, so index 2 and "fill"
    // become "2" and "fill".
    cmd.CommandCharArg = ("" + index);
    cmd.CommandCharArg2 = ("" + fillStrategy);
    return cmd;
  }
  
  private boolean validSetFillStrategyArguments(ESValue[] parms)
  {
    // Exactly two arguments are required; the class checks use equals, so subclasses of ESNumber
    // or ESString are rejected, and a number like 1.5 fails the integer test.
    if (parms.length != 2) {
      return false;
    }
    boolean isValid = true;
    isValid &= isNumber(parms[0]);
    isValid &= isString(parms[1]);
    isValid &= parms[0].isIntegerValue();
    return isValid;
  }
  
  private boolean isString(ESValue parm)
  {
    return parm.getClass().equals(ESString.class);
  }
  
  private boolean isNumber(ESValue parm)
  {
    return parm.getClass().equals(ESNumber.class);
  }
  
  private boolean isMultipleExpandAllowed()
  {
    return !this.formHolder.getSingleFormExpanded();
  }
  
  public String getTypeofString()
  {
    return "AccordionFormHolderControl";
  }
}
