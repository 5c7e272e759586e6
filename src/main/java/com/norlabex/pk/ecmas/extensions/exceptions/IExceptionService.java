/*
 * Declares the contract for script exception handling: choosing a handler from a list for a
 * GTXException and its script error value, running that handler with a thread context object and
 * an interpreter, and building GTXException instances from an error code, message and cause,
 * optionally with details and an extension-data map.
 */
package com.norlabex.pk.ecmas.extensions.exceptions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.ExceptionHandler;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

import java.util.Map;

public interface IExceptionService
{
	
	ExceptionHandler findExceptionHandler(GTXException exception, ESValue errorValue, ExceptionHandler ehList[]);
	
	ESValue invokeExceptionHandler(GTXException exception, ESObject threadContext, ExceptionHandler eh, IEcmascriptInterpreter interpreter);
	
	GTXException createException(String errorCode, String message, IEcmascriptInterpreter interpreter, Throwable cause);
	
	GTXException createException(String errorCode, String message, IEcmascriptInterpreter interpreter, Throwable cause, Object detailsObject);
	
	GTXException createException(String errorCode, String message, IEcmascriptInterpreter interpreter, Throwable cause, Object detailsObject, Map extensionData);
	
}
