/*
 * A static facade over one shared IExceptionService, created lazily as an ExceptionServiceImpl on
 * first use. Every static call fetches the current instance anew, so a replacement installed
 * through setInstance takes effect on the next call. Both accessors synchronize on the class, so
 * creation and swapping do not race.
 */
package com.norlabex.pk.ecmas.extensions.exceptions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.TypeError;

import com.norlabex.common.bpd.base.ExceptionHandler;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

import java.util.Map;

public class ExceptionService {
	private static IExceptionService instance = null;
	
	public synchronized static IExceptionService getInstance() {
		if (instance == null) {
			instance = new ExceptionServiceImpl();
		}
		return instance;
	}
	
	/**
	 * Returns the previous instance so a caller can restore it later; passing null makes the next
	 * getInstance create a fresh default.
	 */
	public synchronized static IExceptionService setInstance(IExceptionService newInstance) {
		IExceptionService oldInstance = instance;
		instance = newInstance;
		return oldInstance;
	}
	
	/**
	 * The shorter overloads leave the scoping type and the fields for the instance to default.
	 */
	public static GTXException createException(String exceptionTypeName, String reason, IEcmascriptInterpreter evaluator, Throwable javaException) {
		IExceptionService instance = getInstance();
		return instance.createException(exceptionTypeName, reason, evaluator, javaException);
	}

	public static GTXException createException(String exceptionTypeName, String reason, IEcmascriptInterpreter evaluator, Throwable javaException, Object scopingType) {
		IExceptionService instance = getInstance();
		return instance.createException(exceptionTypeName, reason, evaluator, javaException, scopingType);
	}

	public static GTXException createException(String exceptionTypeName, String reason, IEcmascriptInterpreter evaluator, Throwable javaException, Object scopingType, Map fields) {
		IExceptionService instance = getInstance();
		return instance.createException(exceptionTypeName, reason, evaluator, javaException, scopingType, fields);
	}

	public static ExceptionHandler findExceptionHandler(GTXException gtxException, ESValue thisObject, ExceptionHandler[] exceptionHandlers) {
		IExceptionService instance = getInstance();
		return instance.findExceptionHandler(gtxException, thisObject, exceptionHandlers);
	}
	
	public static ESValue invokeExceptionHandler(
			GTXException exceptionToHandle,
			ESObject thisObject,
			ExceptionHandler exceptionHandler,
			IEcmascriptInterpreter evaluator) {
		IExceptionService instance = getInstance();
		return instance.invokeExceptionHandler(exceptionToHandle, thisObject, exceptionHandler, evaluator);
	}

	/**
	 * Shared by types that cannot be frozen; it always throws and never returns.
	 */
	public static void throwCannotBeFrozen() throws TypeError {
		throw new TypeError("Object cannot be frozen");
	}

}
