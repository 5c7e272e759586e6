/*
 * Does nothing on every callback and returns null; AspectConfig uses it when a line names no
 * aspect class, and AspectInfo uses it when the class cannot be instantiated.
 */
package com.soltedex.aspects;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

/**
 * No action Aspect
 */
public class NullAspect extends Aspect {

    public void start(ESObject invokedObject, String functionName, ESValue[] arguments){}

    public void end(ESObject invokedObject, String functionName, ESValue[] arguments,
            ESValue returnValue, Exception thrownException){}

    public ESValue performAction(Evaluator evaluator){return null;}

    public void configure(String parameters) {}

}
