/*
 * Runs an assign node on tree entry. It joins all the node's assignments into one script, compiles
 * that script as a parameterless function named after the node, and calls it with the owning
 * process as this. When the node has no assign elements, nothing is compiled or run. Parse and
 * call errors are passed to handleEcmaException.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESObject;
import FESI.Exceptions.EcmaScriptException;
import FESI.Util.IAppendable;

import com.norlabex.common.bpd.base.AssignElement;
import com.norlabex.common.bpd.base.AssignNode;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.InExecutionScope;

public class AssignNodeReference extends ExecutableReference {

  private static final String[] EMPTY_PARAMETERS = new String[0];

  private static final long serialVersionUID = -191265040294985354L;
  /**
   * Kept alongside the base reference's node so the assign elements can be read without a cast.
   */
  protected AssignNode assignNode;

  public AssignNodeReference(AssignNode assignNode, IEcmascriptProcess ownerProcess, IEcmascriptInterpreter interpreter) {
    super(assignNode, ownerProcess, interpreter);
    this.assignNode = assignNode;
  }

  @Override
  public void enteringTree(boolean enterStartNode) throws SecurityViolationException {
    ShipsLog.out.asTrace("CR003", getName(), "Attempting to call enteringTree for AssignmentNode[{0}]");
    logNodeIn();
    // do a bit of work here, we have to combine all the assignments
    // into one script and then evaluate it

    if (assignNode.getNumberAssignElements() > 0) {
      AssignElement[] assignElements = assignNode.getAssignElements();
      IAppendable jsfText = AppendableFactory.createAppendable(assignElements.length * 4, 256);
      // Example: elements (a, "1") and (b, "") yield "a=1;\nb;\n"; a null or empty value leaves a
      // bare field-name statement.
      for (AssignElement assignment : assignElements) {
        String toFieldname = assignment.getToField().getText();
        String assignmentText = assignment.getAssignmentValue().getText();
        jsfText.append(toFieldname);
        if (assignmentText != null && assignmentText.length() > 0) {
          jsfText.append("=").append(assignmentText);
        }
        jsfText.append(";\n");
      }
      try {
        // The owning process must be an ESObject; it becomes this inside the compiled function.
        final ESObject thisObject = (ESObject) ownerProcess;
        final ESObject function =
            evaluator.parseFunction(jsfText.toString(), EMPTY_PARAMETERS, getName());
        // The function is compiled before the scope is entered, and the call inside the scope uses
        // the same this object.
        InExecutionScope.execute(getGtEvaluator(), thisObject, new InExecutionScope.Function() {
          @Override
          public void exec() throws EcmaScriptException {
            function.callFunction(thisObject, ArgumentsValidator.NO_ARGS);
          }
        });
      } catch (EcmaScriptException ese) {
        // Both parse and call failures arrive here.
        handleEcmaException(ese);
      }
    }
  }
}
