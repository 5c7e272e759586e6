package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormProcess;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;

/**
 * Represents GT.FormProcess.
 */
class FormProcessConstructor extends ProcessDefinitionConstructor
{
  private static final long serialVersionUID = -1032412273701106159L;

  /**
   * Constructor for FormProcessPrototypes.
   * @param functionPrototype The function prototype
   * @param evaluator The Evaluator for the form process.
   * @param userp Prototype FormProcessPrototype
   * @param objdef The FormProcess this object will belong to
   */
  protected FormProcessConstructor(ESObject functionPrototype, Evaluator evaluator, FormProcessPrototype userp, FormProcess objdef)
  {
    super(functionPrototype, evaluator, userp, objdef);
  }

  /**
   * Returns the form session type for the form associated with this form 
   * process.
   */
  ESValue getFormSessionType() throws EcmaScriptException
  {
    ESValue sessionType = null;
    // Returns null when there is no form reference or it does not resolve. Only a resolved
    // non-Form logs a warning.
    FormProcess pdef  = getFormProcess();
    FormReference formReference = pdef.getFormReference();
    if (formReference != null) {
      TypeDefinition shouldBeForm = formReference.getTypeDefinition();
      if (shouldBeForm != null) {
        if ( shouldBeForm instanceof Form ) {

            Form form = (Form) shouldBeForm;

            // "GTForm" gets a newly created session type on every call. Any other form's session
            // type is looked up.
            if (form.getName().equals("GTForm"))
            {
              sessionType = getGtEvaluator().newSessionType(form);
            }
            else
            {
            	// grab styleobject ref if form is defined with it
            	// and the process doesn't give a definit
            	if (form.getFormLocale().getStyleObjectRef() != null && 
            		pdef.getStyleObjectRef() == null)
            	{
            		// The process's own style object reference takes precedence. This writes into
            		// the FormProcess definition, so later calls find it already set.
            		pdef.setStyleObjectRef(form.getFormLocale().getStyleObjectRef());
            	}
              sessionType = getGtEvaluator().lookupSessionType(form);
            }
        } else {
          ShipsLog.out.asWarning("Form process ["+getTypeDefinition().getName()
                                 +"] does not reference a Form.");
        }
      }
    }
    return sessionType;
  } // getFormSessionType


  /**
   * Narrows the return type so callers get a FormProcessPrototype without casting.
   */
  protected FormProcessPrototype createPrototype(ESValue [] arguments, ESObject functionPrototype)
    throws EcmaScriptException
  {
    return new FormProcessPrototype(this, functionPrototype, getEvaluator(), arguments);
  }

  /**
   * @param objdef
   * @param evaluator
   * @return TypeDefinitionConstructor
   */
  public static TypeDefinitionConstructor initializeConstructor(FormProcess objdef,
                                                                Evaluator evaluator)
  {
    ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
    FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
    // Unlike FormConstructor, the master prototype is built without a constructor reference.
    FormProcessPrototype userp = new FormProcessPrototype(op, evaluator);
    return new FormProcessConstructor(fp, evaluator, userp, objdef);
  }

  /**
   * Returns the FormProcess that corresponds to this FormProcessConstructor
   * @return FormProcess
   */
  public final FormProcess getFormProcess() { return (FormProcess) getTypeDefinition(); }

}
