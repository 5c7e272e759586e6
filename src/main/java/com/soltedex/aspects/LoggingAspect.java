/*
 * Logs the entry and exit of a procedure at debug level, with the milliseconds that passed between
 * start and end.
 */
package com.soltedex.aspects;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.util.logging.ShipsLog;

/**
 * Injects a startLogging and endLogging before and after the procedure 
 * as respectively. The data is logged with a DEBUG level.
 * 
 */
public class LoggingAspect extends Aspect {

    private  String entryMessage = "procedure";
    private  String exitMessage = "procedure";

    public void start(ESObject invokedObject, String functionName, ESValue[] arguments){
        // The start time goes on the inherited stack, so nested or recursive calls on the same
        // instance pair each end with its own start; each end needs a matching earlier start to
        // pop.
        resultsStack.push(Long.valueOf(System.currentTimeMillis()));
        ShipsLog.out.asDebug(
                "LoggingAspect: " + entryMessage + " [" + functionName + "] has been invoked.");
    }

    public void end(ESObject invokedObject, String functionName, ESValue[] arguments,
            ESValue returnValue, Exception thrownException){
        long endTime = System.currentTimeMillis();
        long startTime = ((Long) resultsStack.pop()).longValue();
        ShipsLog.out.asDebug("LoggingAspect: " + exitMessage +" [" + functionName + "] has taken "
                            + (endTime - startTime) + "ms to execute.");
    }

    public ESValue performAction(Evaluator evaluator){return null;};

    public void configure(String parameters) {
        if(null != parameters && ! "".equals(parameters)){
            // Parameters take the form "entry,exit"; a single value such as "call" sets both
            // messages to "call". Null or empty parameters keep the defaults.
            String[] messages = parameters.split(",");
            entryMessage = messages[0];
            if(messages.length > 1){
                exitMessage = messages[1];
            } else {
                exitMessage = entryMessage;
            }
        }
    }
}
