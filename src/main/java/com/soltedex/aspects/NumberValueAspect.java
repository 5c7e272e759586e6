/*
 * Returns a configured number from performAction and ignores start and end.
 */
package com.soltedex.aspects;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.util.logging.ShipsLog;

public class NumberValueAspect extends Aspect {

    private Double value;

    public void start(ESObject invokedObject, String functionName, ESValue[] arguments){}

    public void end(ESObject invokedObject, String functionName, ESValue[] arguments,
            ESValue returnValue, Exception thrownException){}

    public ESValue performAction(Evaluator evaluator){
        if(value!=null){
            return ESNumber.valueOf(value.doubleValue());
        }
        return null;
    }

    public void configure(String parameters) {
        try{
            // The parameter string is parsed as a double, e.g. "2.5"; if parsing fails, including
            // on null, the error is logged and value stays null, so performAction returns null.
            value = Double.valueOf(parameters);
        }catch(Exception e){
            ShipsLog.out.asError("Aspect [ " +this.getClass().getCanonicalName() + " ] was unable to parse number with value ["+parameters+"]");
            ShipsLog.out.asError(e);
        }

    }
}
