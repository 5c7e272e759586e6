/*
 * Static checks on the arguments that script passes to built-in methods. Each check throws
 * EcmaScriptException with a message naming the function, and returns normally otherwise.
 * checkListOfStrings first requires the slot to hold a list, then requires every element to be a
 * string value. checkArguments requires an exact count, then a per-position type match through
 * checkArgumentType.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.Iterator;

public class ArgumentsValidator {

	/**
	 * Shared empty array that nonNull returns in place of a null argument array.
	 */
	public static final ESValue[] NO_ARGS = new ESValue[0]; 
	
	public static void checkListOfStrings(String functionName, ESValue[] arguments, int index) throws EcmaScriptException {
		checkArgument(functionName, arguments, index, ListDefinitionPrototype.class);
		ListDefinitionPrototype list = (ListDefinitionPrototype)arguments[index];	
		Iterator iList = list.iterator();
		while (iList.hasNext()) {
			ESValue value = (ESValue)iList.next();
			if (!value.isStringValue()) {
				// This message gives the position one-based, while checkArgument's messages use
				// the zero-based index.
				throw new EcmaScriptException("Wrong type of list element. Method " + functionName + " expects a List of Strings as parameter [" + (index + 1) + "]");
			}
		}
	}

	public static ESValue[] nonNull(ESValue[] arguments) {
		return arguments == null ? NO_ARGS : arguments;
	}
	
	public static void checkArguments(String functionName, ESValue[] args, Class<? extends ESValue>... argTypes) throws EcmaScriptException {
		if (args.length != argTypes.length) {
			throw new EcmaScriptException(functionName + " expected " + argTypes.length + " arguments but instead got " + args.length);
		}
		for (int i = 0; i < args.length; i++) {
			checkArgumentType(functionName, args, i, argTypes[i]);
		}
	}

	/**
	 * With no types given, the count check accepts only an empty array, so one argument fails with
	 * "expected 0 arguments but instead got 1".
	 */
	public static void checkNoArguments(String functionName, ESValue[] args) throws EcmaScriptException {
		checkArguments(functionName, args);
	}
	
	public static void checkArgument(String functionName, ESValue[] args, int index, Class<? extends ESValue> argType) throws EcmaScriptException {
		// The index is zero-based, so index 2 with two args throws here before args[2] could be
		// read.
		if (index >= args.length) {
			throw new EcmaScriptException(functionName + " expected argument " + index
					+ " to be of type " + argType.getSimpleName() + " or a subclass thereof, but too few (" + args.length + ") args were passed."
					);
		}
		checkArgumentType(functionName, args, index, argType);
	}
	
	private static void checkArgumentType(String functionName, ESValue[] args, int index, Class<? extends ESValue> argClass) throws EcmaScriptException {
		ESValue value = args[index];
		// isInstance is false for null, so a null slot fails and is reported as "null".
		if (!argClass.isInstance(value)) {
			throw new EcmaScriptException(functionName + " expected argument " + index + " to be of type "
					+ argClass.getSimpleName() + " or a subclass thereof, but was actually "
					+ (value != null ? value.getClass().getSimpleName() : "null")
					);
		}
	}
}
