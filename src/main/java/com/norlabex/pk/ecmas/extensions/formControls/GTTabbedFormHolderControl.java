/*
 * Adds accordion expand and collapse commands to a multiple-form holder whose TabbedFormHolder
 * definition may carry an accordion flag. Script calls to collapseAll and expandAll act on the
 * holder and record which of the two ran last. showForm then replays that choice for each form
 * shown afterwards by sending an expand or collapse command for its tab. Every accordion call does
 * nothing when the flag is off, and any other method name goes to the parent.
 */
package com.norlabex.pk.ecmas.extensions.formControls;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.TabbedFormHolder;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.ecmas.extensions.FormPrototypeReference;

public class GTTabbedFormHolderControl extends GTMultipleFormHolderControl {

  private static final long serialVersionUID = -4731317549142784767L;

  private final TabbedFormHolder formHolder;
  /**
   * Only expandAll sets this and collapseAll clears it, so at most one of this and collapseTab is
   * true; both start false, so showForm sends nothing until one of those calls has run.
   */
  private boolean expandTab;
  private boolean collapseTab;
  
  /**
   * GTTabbedFormHolderControl Constructor.
   */
  public GTTabbedFormHolderControl(FormPrototype fPrototype,
                              int componentId,
                              TabbedFormHolder formHolder) {
    super(fPrototype, componentId, formHolder);
    this.formHolder = formHolder;
    this.expandTab = false;
    this.collapseTab = false;
  }

  /**
   * Call built in methods
   * @param evaluator the evaluator
   * @param target the target object
   * @param funcName the name of the function
   * @param hash the function name's hash value
   * @param arguments the arguments
   * @return ESValue
   */
  public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String funcName, int hash, ESValue[] arguments) throws EcmaScriptException {
    // Each branch checks the precomputed hash before the string compare; a matching name returns
    // null even when the holder is not an accordion, instead of reaching the parent.
    if (hash == TabbedFormHolder.esIMcollapseAllHash && funcName.equals("collapseAll")) {
      if (isAnAccordion()) {
        collapseAll(arguments);
        expandTab = false;
        collapseTab = true;
      }
    } else if (hash == TabbedFormHolder.esIMcollapseHash && funcName.equals("collapse")) {
      if (isAnAccordion()) {
        collapse(arguments);
      }
    } else if (hash == TabbedFormHolder.esIMexpandAllHash && funcName.equals("expandAll")) {
      if (isAnAccordion()) {
        expandAll(arguments);
        expandTab = true;
        collapseTab = false;
      }
    } else if (hash == TabbedFormHolder.esIMexpandHash && funcName.equals("expand")) {
      if (isAnAccordion()) {
        expand(arguments);
      }
    } else {
      return super.callInstanceBuiltInMethod(evaluator, target, funcName, hash, arguments);
    }
    return ESNull.theNull;
  }

  public void showForm(FormPrototypeReference childForm, boolean toPop) throws EcmaScriptException {
    super.showForm(childForm, toPop);
    // The tab index is the position of the form just shown among the child forms.
    int tabIndex = getChildForms().indexOf(childForm);
    if (isAnAccordion()) {
      if (expandTab) {
          // Example: after expandAll, showing the third child form sends an expand command for tab
          // index 2.
          client.sendCommand(buildExpandCommand(tabIndex));
      } else if (collapseTab) {
          client.sendCommand(buildCollapseCommand(tabIndex));
      }
    }
  }
  
  private boolean isAnAccordion() {
	  return formHolder.getAccordion();
  }
}
