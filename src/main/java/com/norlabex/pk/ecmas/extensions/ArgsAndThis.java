package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESArguments;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.util.Arrays;
import java.util.Map;

/**
 * Implement arguments and "this" object.
 * Also checks types of properties if we have a type checker table available.
 * TODO: truly support freezing/unfreezing of arguments.
 * 
 */
class ArgsAndThis extends ESArguments
{
	private static final long serialVersionUID = 9183809009657597469L;
	private final ESObject theThis; // could be allowed mutable, to support with() statement. Would need to recheck.
	private final Map<String, TypeChecker> typeCheckerTable;
	
	final String procedureName;
	private final ESValue[] argumentValues;
	
	// Can only be constructed via makeArguments().
	private ArgsAndThis(Evaluator evaluator, String[] argumentNames, ESValue[] argumentValues, ESObject theThis, String procedureName, Map<String, TypeChecker> typeLookupMap) throws EcmaScriptException {
		// The superclass gets the count of values actually passed, before any padding.
		super(evaluator, argumentNames, argumentValues.length, theThis);
		this.typeCheckerTable = typeLookupMap;
		this.theThis = theThis;
		this.procedureName = procedureName;
		// Must run after typeCheckerTable is assigned, because checkArguments reads it.
		this.argumentValues = checkArguments(argumentNames, argumentValues);
	}
	
	public static ArgsAndThis makeArguments(Evaluator evaluator, // null is OK here if never evaluating javascript
											String[] argumentNames,
											ESValue[] argumentValues,
											ESObject theThis,
											String procedureName,
											Map<String, TypeChecker> subtypeLookupMap) throws EcmaScriptException {
		return new ArgsAndThis(evaluator, argumentNames, argumentValues, theThis, procedureName, subtypeLookupMap);
	}
	
	// Pads missing arguments with undefined and applies the declared parameter types.
	protected ESValue[] checkArguments(String[] argumentNames, ESValue[] argumentValues) throws EcmaScriptException {
		final ESValue[] values;
		// Missing trailing arguments become undefined. For example, three names and one value give
		// [v0, undefined, undefined]. Otherwise the caller's array is kept as is, so later
		// parameter assignments write into it.
		if (argumentValues.length < argumentNames.length) {
			values = new ESValue[argumentNames.length];
			System.arraycopy(argumentValues, 0, values, 0, argumentValues.length);
			Arrays.fill(values, argumentValues.length, argumentNames.length, ESUndefined.theUndefined);
		} else {
			values = argumentValues;
		}
		
		// The table must not be null.
		if (typeCheckerTable.isEmpty()) {
			return values; // optimization. Most routines have no declared argument types.
		}
		
		for (int i = 0; i < argumentNames.length; i++) {
			String paramName = argumentNames[i];
			TypeChecker typeChecker = typeCheckerTable.get(paramName);
			if (typeChecker != null) {
				// The checker's result replaces the value, so it may come back converted.
				values[i] = typeChecker.checkSubtype(paramName, values[i], getEvaluator());
			}
		}
		return values;
	}

	// Supports: named routine parameters, arguments object, local variables, global functions, global variables.
	@Override
	public ESValue getPropertyInScope(String propertyName, ScopeChain previousScope, int propertyHash) throws EcmaScriptException {
		// Lookup order: parameters first, then locals held on this object, then the global object.
		int index = getParameterIndex(propertyName, propertyHash);
		if (index != -1) {
			return getParameter(index);
		}
		
		// check LocalVariable:
		ESValue value = super.getPropertyIfAvailable(propertyName, propertyHash);
		if (value != null) {
			return value;
		}
		
		// Check global object (functions), then global scope (variables):
		return theThis.getPropertyInScope(propertyName, previousScope, propertyHash);
	}

	// Returns index of parameter:
	private int getParameterIndex(String propertyName, int propertyHash) {
		try {
			// A name starting with a digit is a positional index. "1" gives 1 if fewer values are
			// held than that, otherwise -1 with no name search. "1x", an overflowing number and
			// the empty name all fall through to the name search.
			if (Character.isDigit(propertyName.charAt(0))) {
				int index = Integer.parseInt(propertyName);
				if (index < argumentValues.length) {
					return index;
				}
				return -1;
			} 
		} catch (NumberFormatException e) {
		} catch (StringIndexOutOfBoundsException e) {
		}
		// Scans from the end, so with duplicate parameter names the last one wins. The hash is
		// compared before equals.
		for (int i = argumentNames.length; --i >= 0;) {
			if (argumentNames[i].hashCode() == propertyHash
					&& argumentNames[i].equals(propertyName)) {
				return i;
			}
		}
		return -1;
	}

	// Supports: named routine parameters, arguments object, local variables, global functions.
	@Override
	public ESValue doIndirectCallInScope(Evaluator evaluator, ScopeChain previousScope, ESObject thisObject, 
			String functionName, int functionHash, ESValue[] arguments) throws EcmaScriptException {
		// The callee belongs to the arguments object itself.
		if (functionName.equals("callee")) {
			return super.doIndirectCallInScope(evaluator, previousScope, thisObject, functionName, functionHash, arguments);
		}
		
		// Otherwise, we invoke the method on the global object - that is, we just eliminate our scope level and put the same args one level down.
		return theThis.doIndirectCallInScope(evaluator, previousScope, theThis, functionName, functionHash, arguments);
	}
	

	@Override
	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
		int parameterIndex = getParameterIndex(propertyName, hash);
		if (parameterIndex != -1) {
			return getParameter(parameterIndex);
		}
		ESValue value = super.getPropertyIfAvailable(propertyName, hash);
		if (value != null) {
			return value;
		}
		// NB: Need to use the same global object that we're using in the procedure. This appears to be the one established in our instantiation. Do not use some other.

		// We know the global object is "theThis"
		// Two cases:
		//		GET property whose name we're provided.
		//			Standard case: Valid available value, or undefined
		//		CREATE property
		//			Complication: global object could be given thing already defined in java which is read-only, e.g. Asset.
		// Hence, get the value from Java, and if not there, we create it and get the newly created value.
		
		GtEvaluator gte = (GtEvaluator)getEvaluator();
		// While a variable is being declared, it is created here as undefined. This keeps it local
		// instead of landing on the global object, whose Java-backed properties may be read-only.
		if (gte.isInCreateVariable()) {
			super.putProperty(propertyName, ESUndefined.theUndefined, hash);
			value = super.getPropertyIfAvailable(propertyName, hash);
			if (value == null) {
				throw new EcmaScriptException("ArgsAndThis: Can't get property we just created.");
			}
			return value;
		}
		if (theThis != null) {
			return theThis.getPropertyIfAvailable(propertyName, hash);
		}
		return null; // Means undefined for our purposes.
	}

	
	@Override
    public boolean hasProperty(String propertyName, int hash) throws EcmaScriptException {
		// Mirrors the lookup order of getPropertyIfAvailable, without the create step.
		return getParameterIndex(propertyName, hash) != -1
			|| super.getPropertyIfAvailable(propertyName, hash) != null
			|| (theThis != null && theThis.hasProperty(propertyName, hash));
	}

	private ESValue getParameter(int parameterIndex) {
		// Indices past the stored values read as undefined.
		return parameterIndex < argumentValues.length ? argumentValues[parameterIndex] : ESUndefined.theUndefined;
	}

	// Indexed access is delegated to the global object. TODO: Should use a TypeChecker for property "4", etc. for variable args.
	@Override
	public ESValue getPropertyIfAvailable(int index) throws EcmaScriptException {
		// Numeric indices never reach the argument values; they go to the global object.
		return theThis.getProperty(index);
	}

	/**
	 * Returns the value to store, or null when a subtype rejects it; callers then drop the
	 * assignment. Names with no checker pass unchanged.
	 */
	protected ESValue checkAssignment(String propertyName, ESValue value) throws EcmaScriptException {
		TypeChecker typeChecker = typeCheckerTable.get(propertyName);
		if (typeChecker != null) {
			IConstrainedType subtype = typeChecker.getSubtype(getEvaluator());
			if (subtype != null) {
				// Use subtypes for efficiency:
				return subtype.checkValue(value);
			} else {
				// Do "instanceof" test:
				typeChecker.checkType(propertyName, value, getEvaluator());
			}
		}
		return value;
	}
	
	@Override
	public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
		// A rejected value is only trace-logged and ignored, never thrown.
		ESValue checkedValue = checkAssignment(propertyName, propertyValue);
		if (checkedValue == null) {
			logInvalidAssignmentIgnored(propertyValue, propertyName);
			return;
		}
		
		// Write order: parameter, existing local, existing global property, else a new local.
		int parameterIndex = getParameterIndex(propertyName, hash);
		if (parameterIndex != -1) {
			argumentValues[parameterIndex] = checkedValue;
			return;
		}
		ESValue value = super.getPropertyIfAvailable(propertyName, hash);
		if (value != null) {
			super.putProperty(propertyName, checkedValue, hash);
			return;
		}
		if (theThis.hasProperty(propertyName, hash)) {
			theThis.putProperty(propertyName, checkedValue, hash);
			return;
		}
		super.putProperty(propertyName, checkedValue, hash);
	}
	
	@Override
	public void putProperty(int index, ESValue propertyValue) throws EcmaScriptException {
		// TypeChecker could perhaps support this case for variable length arguments. Not implemented yet.
		ESValue checkedValue = checkAssignment(Integer.toString(index), propertyValue);
		if (checkedValue != null) {
			theThis.putProperty(index, checkedValue);
		} else {
			String propertyName = "array index " + index;
			logInvalidAssignmentIgnored(propertyValue, propertyName);
		}
	}
	
	private void logInvalidAssignmentIgnored(ESValue value, String variableName) {
		ShipsLog.out.asTrace("Invalid assignment '" + value + "' to local variable or parameter "
				+ variableName + " ignored in procedure " + procedureName);
	}

	@Override
	public void freeze() throws TypeError {
		// Always throws; these objects cannot be frozen.
		ExceptionService.throwCannotBeFrozen();
	}	

}
