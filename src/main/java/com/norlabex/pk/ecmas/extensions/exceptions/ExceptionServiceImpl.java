/*
 * The default exception service: it creates script exception objects wrapped in GTXException,
 * picks the handler that best matches a thrown exception, and calls it. createException resolves
 * the named type in an optional scope, falls back to a generic "Exception" definition, and builds
 * the instance with the four constructor arguments ExceptionDefinitionPrototype reads.
 * findExceptionHandler ranks handlers by the position of their type in the exception's root-first
 * inheritance chain. invokeExceptionHandler runs the chosen procedure and converts its failures
 * into new GTXExceptions.
 */
package com.norlabex.pk.ecmas.extensions.exceptions;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.ExceptionDefinition;
import com.norlabex.common.bpd.base.ExceptionDefinitionReference;
import com.norlabex.common.bpd.base.ExceptionHandler;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.common.IStackableException;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExceptionServiceImpl implements IExceptionService {
	private static final Map NO_FIELDS = Collections.EMPTY_MAP;
	/**
	 * The shorter overloads pass these, so no scope is set and no extra fields are added.
	 */
	private static final Object NO_SCOPING_TYPE = null;

	/**
	 * Looks for an appropriate exception handler for this exception.  An appropriate one is defined as:
	 * 		1)	An exception that matches the exception thrown.
	 * 		2)	A more specific exception handler in a subtype of the received exception.
	 * 		3)	Not in a superclass of the exception thrown.
	 * 
	 */
	public ExceptionHandler findExceptionHandler(
			GTXException gtxException,
			ESValue thisObject,
			ExceptionHandler[] exceptionHandlers) {

		// Any missing input means no handler, as does a this object that is neither a type
		// prototype nor a type constructor.
		if (exceptionHandlers == null || thisObject == null || gtxException == null) {
			return null;
		}
		
		// Get the logical URL associated with thisObject, which is the scoping type for exceptions.
		TypeDefinition thisScopingType = null;
		
		if (thisObject instanceof TypeDefinitionPrototype) {
			TypeDefinitionPrototype tdp = (TypeDefinitionPrototype)thisObject;
			thisScopingType = tdp.getTypeDefinition();
		} else if (thisObject instanceof TypeDefinitionConstructor) {
			TypeDefinitionConstructor tdp = (TypeDefinitionConstructor)thisObject;
			thisScopingType = tdp.getTypeDefinition();
		} else {
			return null;
		}
		
		int depth = -1;
		int position = -1;
		List inheritedURLs = gtxException.getException().getInheritedURLs();
		for (int index = 0; index < exceptionHandlers.length; index++) {
			ExceptionHandler exceptionHandler = exceptionHandlers[index];
			
			ExceptionDefinitionReference exceptionReference = exceptionHandler.getExceptionReference();
			// Each handler's reference is rescoped to the type of thisObject before resolution, so
			// its name is resolved as seen from that type; this changes the handler's reference
			// object itself.
			exceptionReference.setScopingType(thisScopingType);
			
			TypeDefinition exceptionDefinition = exceptionReference.getTypeDefinition();
			if (exceptionDefinition != null) {
				// The index in the root-first chain measures specificity. For an exception of type
				// C with chain [A, B, C], handlers for A, B and C score 0, 1 and 2, so C's wins. A
				// type outside the chain scores -1 and is never chosen, and the strict comparison
				// keeps the earlier of two equal handlers.
				int thisDepth = inheritedURLs.indexOf(exceptionDefinition.getLogicalUrl());
				if (thisDepth > depth) {
					depth = thisDepth;
					position = index;
				}
			} else {
				// This exception is not accessible/defined in this scope.
				// Technically this is a runtime error, but we don't want this compile time error to change our
				// run time behaviour (based on who is in/out of scope when a run time exception happens)
				ShipsLog.out.asError("Exception \"" + exceptionReference.getName() + "\" is not in scope for \"" + thisScopingType.getName() + "\"");
			}
		}
		if (position != -1) {
			return exceptionHandlers[position];
		} else {
			return null;
		}
	}
	
	public ESValue invokeExceptionHandler(
			GTXException exceptionToHandle,
			ESObject thisObject,
			ExceptionHandler exceptionHandler,
			IEcmascriptInterpreter evaluator) {
		
		ESValue returnValue = null;
		try {
			// The handler procedure is called by name on thisObject, with the script exception as
			// its only argument.
			returnValue = thisObject.doIndirectCall(thisObject.getEvaluator(), thisObject, exceptionHandler.getProcedure(), new ESValue[] { (ESValue)exceptionToHandle.getException()});
		} catch (EcmaScriptException esException) {
			// GTXException is unchecked, since the method declares no throws, so these wrapped
			// failures propagate to the caller instead of returning a value.
			throw createException("EcmaScriptException", esException.getMessage(), evaluator, esException);
		} catch (NoSuchMethodException nsmException) {
			throw createException("NoSuchMethodException", "Could not find procedure \"" + exceptionHandler.getProcedure() + "\"", evaluator, nsmException);
		}
		return returnValue;
	}

	public GTXException createException(
			String exceptionTypeName,
			String reason,
			IEcmascriptInterpreter evaluator,
			Throwable javaException) {
		return createException(exceptionTypeName, reason, evaluator, javaException, NO_SCOPING_TYPE, NO_FIELDS);
	}

	public GTXException createException(
			String exceptionTypeName,
			String reason,
			IEcmascriptInterpreter evaluator,
			Throwable javaException,
			Object scopingType) {
		return createException(exceptionTypeName, reason, evaluator, javaException, scopingType, NO_FIELDS);
	}

	public GTXException createException(
			String exceptionTypeName,
			String reason,
			IEcmascriptInterpreter evaluator,
			Throwable javaException,
			Object scopingType,
			Map fields) {

		GTXException exception = null;
		
		try {
			ExceptionDefinitionReference edr = new ExceptionDefinitionReference();
			edr.setName(exceptionTypeName);
			// Only type constructors and type prototypes provide a scope; any other scopingType,
			// including null, leaves the reference unscoped.
			if (scopingType instanceof TypeDefinitionConstructor) {
				edr.setScopingType(((TypeDefinitionConstructor)scopingType).getTypeDefinition());
			} else if (scopingType instanceof TypeDefinitionPrototype) {
				edr.setScopingType(((TypeDefinitionPrototype)scopingType).getTypeDefinition());
			}
	
			ExceptionDefinition tDef = edr.getExceptionDefinition();
	
			// An unknown type name still yields an exception, typed as the generic default and
			// carrying the reason.
			if (tDef == null) {
				tDef = createDefaultExceptionDefinition(reason);
			}
			
			int errorCode = 0;
			// Only SQL errors supply a code; every other case gets 0.
			if (javaException instanceof SQLException) {
				errorCode = ((SQLException)javaException).getErrorCode();
			}
			
			String javaExceptionName = (javaException != null) ? javaException.getClass().getName() : "";
			String javaExceptionMessage = (javaException != null) ? javaException.getLocalizedMessage() : "";
			// A script exception wrapping a Java one reports the wrapped exception's class and
			// message as the cause instead of its own.
			if (javaException instanceof EcmaScriptException) {
				Throwable originatingException = ((EcmaScriptException)javaException).getOriginatingException();
				if (originatingException != null) {
					javaExceptionName = originatingException.getClass().getName();
					javaExceptionMessage = originatingException.getLocalizedMessage();
				}
			}
			
			// The order matches internalConstructor: message, code, cause type, cause message.
			ESValue[] args = new ESValue[] {
				new ESString(reason),
				ESNumber.valueOf(errorCode),
				new ESString(javaExceptionName),
				new ESString(javaExceptionMessage)
			};
			IESException ex = (IESException)evaluator.newInstance(tDef, args);
			setErrorFields(ex, fields);

			IGtEvaluatorClient kernelSession = evaluator.getKernelSession();
			// The GTXException message is the reason followed directly by the session's script
			// stack trace.
			String reasonAndStack = reason + kernelSession.getStackTrace();
			if (javaException != null) {
				exception = new GTXException(reasonAndStack, ex, javaException);

				// If an exception gets turned into a GTXException, and the caught exception
				// supported being placed on a stack, then we should do so.
				if (javaException instanceof IStackableException) {
					IStackableException stackable = (IStackableException)javaException;
					stackable.addToStack(exception);
				}
			} else {
				exception = new GTXException(reasonAndStack, ex);
			}
		} catch (Throwable e) {
			// Any failure above falls back to a default exception built from the reason alone,
			// with no code, cause or stack. If even that fails, an Error carrying the original
			// Java exception is thrown.
			ShipsLog.out.asError("Failed to create exception \"" + exceptionTypeName + "\"");
			ShipsLog.out.asError(e);
			try {
				ExceptionDefinition definition = createDefaultExceptionDefinition(reason);
				ESValue[] args = new ESValue[] {
					new ESString(reason)
				};
				IESException defaultException = (IESException)evaluator.newInstance(definition, args);
				exception = (javaException != null) ? new GTXException(reason, defaultException, javaException) : new GTXException(reason, defaultException);
			} catch (Throwable ehEx) {
				throw new Error("Cannot create exception", javaException);
			}
		} 
		return exception;
	}
	
	private void setErrorFields(IESException exception, Map fields) {
		// Each entry becomes a property named by its key, hashed with String.hashCode, and a
		// non-string key fails the cast and sends createException to its fallback. Strings and
		// other objects become an ESString via toString, numbers become an ESNumber through
		// doubleValue (for example, Integer 42 gives 42.0), and ESValues pass through unchanged.
		Set entrySet = fields.entrySet();
		Iterator iter = entrySet.iterator();
		try {
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String)entry.getKey();
			
				Object value = entry.getValue();
				if (value instanceof String) {
					ESValue esValue = new ESString(fields.get(key).toString());
					exception.putProperty(key, esValue, key.hashCode());
				} else if (value instanceof Number) {
					Number n = (Number)value;
					exception.putProperty(key, ESNumber.valueOf(n.doubleValue()), key.hashCode());
				} else if (value instanceof ESValue) {
					exception.putProperty(key, (ESValue)value, key.hashCode());
				} else {
					ESValue esValue = new ESString(value.toString());
					exception.putProperty(key, esValue, key.hashCode());
				}
			}
		} catch (EcmaScriptException e) {
			// A script error stops at the failing field and leaves the earlier ones set; the
			// exception is still returned without the rest.
			ShipsLog.out.asError("Failed to set field values on exception");
			ShipsLog.out.asError(e);
		}
	}
	
	private ExceptionDefinition createDefaultExceptionDefinition(String reason) {
		ExceptionDefinition definition = new ExceptionDefinition();
		// The generic fallback is named "Exception", uses the runtime's base logical URL, and
		// carries the reason as its message.
		definition.setName("Exception");
		//Do this just in case rildModel does not contain exception definition for some reason
		//though this should never happen
		definition.setLogicalUrl("GT.Runtime.Exceptions.Exception");
		definition.setErrorMessage(reason);
		return definition;
	}
}
