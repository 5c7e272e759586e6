/*
 * Logs the caught exception at trace level, then throws a new exception that ExceptionService
 * builds from the given name, message, evaluator and cause, so the method never returns normally.
 */
package com.norlabex.interactionManager;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

public class ExceptionHandler {

	public static void handleException(Exception ex, String message, String exceptionToThrow , GtEvaluator ev){
		ShipsLog.out.asTrace(ex);
        throw ExceptionService.createException(exceptionToThrow, message, ev, ex);
	}
}
