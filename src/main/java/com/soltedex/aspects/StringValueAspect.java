package com.soltedex.aspects;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

/**
 * This aspect is designed to return a configured String value on after a framework call.
 */
public class StringValueAspect extends Aspect
{

  private String value;

  @Override
  public void start(ESObject invokedObject, String functionName, ESValue[] arguments)
  {
    //nothing needed
  }

  @Override
  public void end(ESObject invokedObject, String functionName, ESValue[] arguments, 
                  ESValue returnValue, Exception thrownException)
  {
    //nothing needed
  }

  /**
   * Returns the configured text as a script string, or null when no value was configured.
   */
  @Override
  public ESValue performAction(Evaluator evaluator)
  {
    if (null != value)
      return ESString.valueOf(value);
    return null;
  }

  /**
   * Keeps the whole parameter string unchanged; a later call replaces it.
   */
  public void configure(String parameters)
  {
    value = parameters;
  }
}
