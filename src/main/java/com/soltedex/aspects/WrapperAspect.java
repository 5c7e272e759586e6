/*
 * Runs a configured script procedure before and after an intercepted framework call, and hands the
 * before-result to the after-procedure. configure splits the text "Obj.proc, Obj2.proc2" into
 * object and procedure names. start calls the first procedure and pushes its result onto the
 * inherited resultsStack, and end pops that result and passes it as the first argument of the
 * second procedure. Both calls go through executeStaticProcedure, so start and end must come in
 * pairs for the stack to stay aligned.
 */
package com.soltedex.aspects;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Util.EvaluatorAccess;

import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

/**
 * This is supposed to be a generic aspect that can be used in a before and after manner.
 */
public class WrapperAspect extends Aspect
{
  /**
   * Qualified type name and procedure name for each side; a side runs only when both its object
   * and its name are non-null.
   */
  protected String preProcedureObject, postProcedureObject, preProcedureName, postProcedureName;
  
  @Override
  public void start(ESObject invokedObject, String functionName, ESValue[] arguments)
  {
    if (null != preProcedureObject && null != preProcedureName)
    {
      // When invokedObject is null the evaluator is taken from EvaluatorAccess instead.
      Evaluator evaluator = invokedObject == null ? EvaluatorAccess.getEvaluator() : invokedObject.getEvaluator();
      resultsStack.push(executeStaticProcedure(evaluator, preProcedureObject, preProcedureName, arguments));
    }
  }

  @Override
  public void end(ESObject invokedObject, String functionName, ESValue[] arguments, 
                  ESValue returnValue, Exception thrownException)
  {
    if (null != postProcedureObject && null != postProcedureName)
    {
      ESValue[] newArgs;
      if (null != arguments && 0 != arguments.length)
      {
        // Arguments shift right by one so slot 0 can carry the before-result, e.g. (x, y) becomes
        // (preResult, x, y); with no arguments the array is just (preResult).
        newArgs = new ESValue[arguments.length + 1];
        for (int i = 0; i < arguments.length; i++)
        {
          newArgs[i + 1] = arguments[i];
        }
      }
      else
        newArgs = new ESValue[1];
      // This is the value that start pushed for this call; it is null when the pre-procedure
      // failed.
      newArgs[0] = (ESValue) resultsStack.pop();
      Evaluator evaluator = invokedObject == null ? EvaluatorAccess.getEvaluator() : invokedObject.getEvaluator();
      executeStaticProcedure(evaluator, postProcedureObject, postProcedureName, newArgs);
    }
  }

  @Override
  public ESValue performAction(Evaluator evaluator)
  {
    return null;
  }

  public void configure(String parameters)
  {
    //parses the given string to its pre and post procedure specifications
    String[] params = parameters.split(",");
    
    // The input must split into exactly two comma parts; otherwise it is logged and the fields
    // keep their current values.
    if (2 != params.length)
    {
      ShipsLog.out.asError("WrapperAspect requires two parameters, the supplied value was '" + parameters + "'");
      return;
    }
    //beforeProc
    String param = params[0].trim();
    // The text splits at the last dot, so "Billing.Core.Invoice.calc" gives object
    // "Billing.Core.Invoice" and name "calc"; an index of -1 (no dot), 0 (leading dot) or the last
    // position (trailing dot) is rejected.
    int procNameIdx = param.lastIndexOf('.');
    if (procNameIdx > 0 && procNameIdx != (param.length() - 1))
    {
      preProcedureObject = param.substring(0, procNameIdx);
      preProcedureName = param.substring(procNameIdx + 1);
      //afterProc
      param = params[1].trim();
      procNameIdx = param.lastIndexOf('.');
      if (procNameIdx > 0 && procNameIdx != (param.length() - 1))
      {
        postProcedureObject = param.substring(0, procNameIdx);
        postProcedureName = param.substring(procNameIdx + 1);
      }
      else
      {
        ShipsLog.out.asError("WrapperAspect requires a fully-qualified procedure name for its " +
                             "afterProc, the supplied value was '" + param + "'");
        // A bad post part clears both parts, so the aspect stays fully off.
        preProcedureObject = null;
        preProcedureName = null;
        postProcedureObject = null;
        postProcedureName = null;
      }
    }
    else
    {
      ShipsLog.out.asError("WrapperAspect requires a fully-qualified procedure name for its " +
                           "beforeProc, the supplied value was '" + param + "'");
    }
  }

  /**
   * Finds the type definition by qualified name, asks the GtEvaluator for that type's session
   * value and calls procedureName on it with itself as this. Script errors and missing-method
   * errors are logged and give a null result, so the wrapped call goes on.
   */
  private ESValue executeStaticProcedure(Evaluator evaluator, String qualifiedObjectName, 
                                         String procedureName, ESValue[] arguments)
  {
    TypeDefinition findQualifiedTypeDefinition = 
      Locator.getInstance().findQualifiedTypeDefinition(qualifiedObjectName);
    try
    {
      ESValue lookupSessionType = 
        ((GtEvaluator) evaluator).lookupSessionType(findQualifiedTypeDefinition);
      return ((ESObject) lookupSessionType).doIndirectCall(evaluator, (ESObject) lookupSessionType, procedureName, arguments);
    }
    catch (EcmaScriptException e)
    {
      ShipsLog.out.asError("The execution of the aspect has failed, runtime will ignore it");
      ShipsLog.out.asError(e);
    }
    catch (NoSuchMethodException e)
    {
      ShipsLog.out.asError("The execution of the aspect has failed, runtime will ignore it");
      ShipsLog.out.asError(e);
    }
    return null;
  }
}
