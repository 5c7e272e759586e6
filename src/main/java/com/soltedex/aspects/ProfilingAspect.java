/*
 * Logs a debug line before and after each procedure call, adding the invoked object's id when
 * there is one; performAction returns null and configure ignores its parameters.
 */
package com.soltedex.aspects;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.util.logging.ShipsLog;

/**
 * Logs a message before and after the procedure is called.
 * The data is logged with a DEBUG level.
 * 
 */
public class ProfilingAspect extends Aspect {

    public void start(ESObject invokedObject, String functionName, ESValue[] arguments){
        // A null invokedObject gets the shorter message, so getObjectId is only called on a real
        // object.
        if (invokedObject != null) {
            ShipsLog.out.asDebug(":Calling : procedure ["+functionName+"] on ["+invokedObject.getObjectId()+"]");
        } else {
            ShipsLog.out.asDebug(":Calling : procedure ["+functionName+"]");
        }
    }

    public void end(ESObject invokedObject, String functionName, ESValue[] arguments,
            ESValue returnValue, Exception thrownException){
        // The same null check as in start applies, with "Called" marking the exit.
        if (invokedObject != null) {
            ShipsLog.out.asDebug(":Called : procedure ["+functionName+"] on ["+invokedObject.getObjectId()+"]");
        } else {
            ShipsLog.out.asDebug(":Called : procedure ["+functionName+"]");
        }
    }

    public ESValue performAction(Evaluator evaluator){return null;}

    public void configure(String parameters) {
        //nothing to do
    }
}
