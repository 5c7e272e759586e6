package com.soltedex.aspects;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Inject audit information, it will provide the procedure name and
 * the stacktrace if an exception happens
 * 
 */
public class AuditAspect extends WrapperAspect {

    /**
     * Provide the string representation of the procedure name
     */
    public void start(ESObject invokedObject, String functionName, ESValue[] arguments) {
        // Builds a new array instead of changing the caller's arguments.
        ESValue[] args;
        if (null != arguments && 0 != arguments.length) {
           // The function name goes at index 0 and the original arguments shift up by one. Null or
           // empty arguments give a one-element array.
           args = new ESValue[arguments.length +1];
           for(int i=0; i < arguments.length;i++){
               args[i+1] = arguments[i]; 
           }
        } else {
            args = new ESValue[1];
        }   
        
        args[0] = new ESString(functionName);
        
        super.start(invokedObject, functionName, args);
    }
    
    /**
     * Show the result of the stacktrace if an exception has taken place.
     */
    public void end(ESObject invokedObject, String functionName, ESValue[] arguments, ESValue returnValue,
            Exception thrownException) {
        // Index 0 holds the return value and index 1 holds the stack trace text, or null when
        // nothing was thrown. The original arguments are not passed on.
        ESValue[] args = new ESValue[2];
        
        args[0] = returnValue;
        
        if (null != thrownException) {
            StringWriter sw = new StringWriter();
            thrownException.printStackTrace(new PrintWriter(sw));
            args[1] = new ESString(sw.toString());
            
        }
        
        super.end(invokedObject, functionName, args, returnValue, thrownException);
    }
}
