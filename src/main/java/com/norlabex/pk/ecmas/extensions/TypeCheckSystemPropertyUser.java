/*
 * Reads the "Session.log.js.parameter.exception" setting to decide how type problems are reported.
 * "IGNORE" turns checking off, "EXCEPTION" makes log throw a DesignException, and any other value
 * writes the message to the trace log.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Interpreter.Evaluator;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.systemProperties.SystemProperties;

import java.io.Serializable;

/**
 * Super class of classes that know how to manage 'Session.log.js.parameter.exception'
 *
 */
public class TypeCheckSystemPropertyUser implements Serializable {
    
    /**
     * Computed once when the class loads, so later changes to the property do not switch checking
     * on or off, while log rereads it on each call.
     */
    public static boolean isCheckingTypes = !"IGNORE".equals(getCheckingType());

    protected static Object getCheckingType() {
        return SystemProperties.getValue("Session.log.js.parameter.exception");
    }

    public TypeCheckSystemPropertyUser() {
    }
    
    protected void log(Evaluator evaluator, String msg) {
        if ("EXCEPTION".equals(getCheckingType())) {
            throw ExceptionService.createException("DesignException", 
                msg, (GtEvaluator)evaluator, null);
        } else {
            ShipsLog.out.asTrace(msg);
        }
    }

}
