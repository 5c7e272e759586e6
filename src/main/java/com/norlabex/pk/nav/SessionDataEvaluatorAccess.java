/*
 * Supplies FESI with the Evaluator stored in the current session data under SessionData.EVALUATOR.
 */
package com.norlabex.pk.nav;

import FESI.Interpreter.Evaluator;
import FESI.Util.IEvaluatorAccess;

import com.norlabex.common.session.SessionData;

public class SessionDataEvaluatorAccess implements IEvaluatorAccess {
  public Evaluator getEvaluator() {
    return (Evaluator) SessionData.getSessionDataProperty(SessionData.EVALUATOR);
  }
}
