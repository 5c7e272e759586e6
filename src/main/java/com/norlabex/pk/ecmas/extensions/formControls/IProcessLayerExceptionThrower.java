package com.norlabex.pk.ecmas.extensions.formControls;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

/**
 * Throws EcmaScriptExceptions in the PROCESS layer.<br>
 * This exception takes into account the Exception Handling Strategy for
 * the current frame.
 */
public interface IProcessLayerExceptionThrower {

  /**
   * @param message the message for the exceptions
   * @param evaluator the Evaluator used to get the current frame and its exception level
   */
  public void throwEcmaScriptException(String message, IEcmascriptInterpreter evaluator);

}
