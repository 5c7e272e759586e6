/*
 * Raises a script exception whose handling depends on the exception strategy of the session's
 * current stack frame.
 */
package com.norlabex.pk.ecmas.extensions.formControls;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.kdi.stack.IStackFrame;

public class ProcessLayerExceptionThrower implements IProcessLayerExceptionThrower {

  /**
   * @see com.norlabex.pk.ecmas.extensions.formControls.IProcessLayerExceptionThrower#throwEcmaScriptException(java.lang.String, com.norlabex.pk.ecmas.common.IEcmascriptInterpreter)
   */
  public void throwEcmaScriptException(String message, IEcmascriptInterpreter evaluator) {
    IGtEvaluatorClient ses = evaluator.getKernelSession();
    IStackFrame stackframe = ses.peekStackFrame();
    // With no current frame the method returns normally; with a frame, every strategy ends in a
    // thrown exception built by ExceptionService.
    if (stackframe != null) {
      EcmaScriptException newes = new EcmaScriptException(message);
      int exStrategy = stackframe.getExceptionStrategy();
      switch (exStrategy) {
        case 1:
          throw ExceptionService.createException(EcmaScriptException.class.getSimpleName(), newes.getMessage(), evaluator, newes);
        // Strategy 2 first records a separately created exception as ignored with the session,
        // then breaks out of the switch and still reaches the throw below, as any other strategy
        // value does.
        case 2:
          // register the exception as ignored with the session
          ses.ignoreException(ExceptionService.createException(EcmaScriptException.class.getSimpleName(), newes.getMessage(), evaluator, newes));
          break;
        default:
          break;
      }
      throw ExceptionService.createException(EcmaScriptException.class.getSimpleName(), newes.getMessage(), evaluator, newes);
    }
  }
}
