/*
 * Backs the prototype of a script-defined type in the FESI ECMAScript interpreter, resolving names
 * and dispatching calls for that type. Property reads check instance properties, then the
 * constructor's static fields and inner types, then superclass prototypes, then global, package
 * and imported types, then values stored on the object itself. Calls may be replaced by aspect
 * results. Otherwise they try built-in methods, then user-defined functions, then the prototype
 * through a PrototypeCaller chosen once from a system property. Call failures become GTXExceptions
 * handled by the session's exception strategy. The constructor and type definition are transient:
 * serialization writes the type address and readObject rebinds them.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptCallable;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.kdi.stack.IStackFrame;
import com.norlabex.pk.nav.KernelProperties;
import com.norlabex.pk.nav.ProcessTreeNode;
import com.norlabex.systemProperties.SystemProperties;
import com.soltedex.aspects.AspectList;
import com.soltedex.aspects.AspectManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * The base versions of findInstanceProperty, callInstanceBuiltInMethod and hasSuperclass return
 * null or false. On their own, then, lookups here go only through the constructor, the object's
 * stored values and the prototype.
 */
public class TypeDefinitionPrototype extends ESObject implements IEcmascriptType, MonitoredPrototype, IDataGraphCallable,
		IEcmascriptCallable, IExecutionScope {

	/**
	 * Read once at class load; it only controls the debug message in LogPrototypeCaller.
	 */
	private static boolean verboseLogging = SystemProperties.getValueAsBoolean("session.log.verbose");
	
	private static final long serialVersionUID = -5795569037921063329L;

	/**
	 * Set by setConstructor and cleared by freeze; when null, getConstructor looks the constructor
	 * up in the session from typeDefinition on every call.
	 */
	private transient TypeDefinitionConstructor constructor;
	private transient TypeDefinition typeDefinition;

	/**
	 * Forwards to the scoped call when a scope is given, so names in that scope stay visible;
	 * otherwise it uses the plain indirect call.
	 */
	private static abstract class PrototypeCaller {
		public ESValue handlePrototypeCall(Evaluator evaluator, ESObject target, String functionName,
				ESValue[] arguments, ScopeChain previousScope, int functionNameHashCode, ESObject prototype)
				throws EcmaScriptException, NoSuchMethodException {
			if (previousScope != null)
				return prototype.doIndirectCallInScope(evaluator, previousScope, target, functionName,
						functionNameHashCode, arguments);
			else
				return prototype.doIndirectCall(evaluator, target, functionName, arguments);
		}

	}

	/**
	 * Adds nothing, so every fall-through call reaches the prototype, whose own handling decides
	 * what a missing function does.
	 */
	private static class ExceptionPrototypeCaller extends PrototypeCaller {

	}

	private static class IgnorePrototypeCaller extends PrototypeCaller {
		@Override
		public ESValue handlePrototypeCall(Evaluator evaluator, ESObject target, String functionName,
				ESValue[] arguments, ScopeChain previousScope, int functionNameHashCode, ESObject prototype)
				throws EcmaScriptException, NoSuchMethodException {
			// Only a call that has reached a non-type prototype without a scope is cut short.
			// Undefined is a non-null value, so doIndirectCall then skips handleMissingFunction.
			if (!(prototype instanceof TypeDefinitionPrototype) && previousScope == null) {
				return ESUndefined.theUndefined;
			} else
				return super.handlePrototypeCall(evaluator, target, functionName, arguments, previousScope,
						functionNameHashCode, prototype);
		}
	}

	private static class LogPrototypeCaller extends PrototypeCaller {
		@Override
		public ESValue handlePrototypeCall(Evaluator evaluator, ESObject target, String functionName,
				ESValue[] arguments, ScopeChain previousScope, int functionNameHashCode, ESObject prototype)
				throws EcmaScriptException, NoSuchMethodException {
			// Same rule as IgnorePrototypeCaller, but it also writes a debug line when verbose
			// logging is on.
			if (!(prototype instanceof TypeDefinitionPrototype) && previousScope == null) {
				if ( verboseLogging ) {
					ShipsLog.out.asDebug("Could not find method " + functionName + " on " + target.toDetailString());
				}
				return ESUndefined.theUndefined;
			} else
				return super.handlePrototypeCall(evaluator, target, functionName, arguments, previousScope,
						functionNameHashCode, prototype);
		}
	}

	/**
	 * Becomes true only in readObject, and only for streams made by getObjectInputStream.
	 */
	protected transient boolean isSerialized = false;

	/**
	 * The object that callUserDefinedMethodWithInheritance dispatches to; setTheThis sets it on
	 * every prototype of the superclass chain. It is not transient, so default serialization
	 * writes it.
	 */
	protected TypeDefinitionPrototype theThis = null;

	/**
	 * Set in the static block: it comes from the deployment descriptor when there is one,
	 * otherwise it is true.
	 */
	private static boolean finalize;

	/**
	 * Only this field refers to the listener. The listener becomes collectable with this prototype
	 * and then, through its finalize, calls onZeroListeners.
	 */
	private transient TypeDefinitionPrototypeFinalizerListener tdpfl;

	private static PrototypeCaller prototypeCaller;

	/**
	 * Matching is case-sensitive. Unset or any other value selects ExceptionPrototypeCaller.
	 * handleMissingFunction reads the same property ignoring case, so "log" picks
	 * ExceptionPrototypeCaller here but still logs missing functions there.
	 */
	static void setPrototypeCaller() {
		String value = SystemProperties.getValue("Session.log.js.method.exception");
		if ("LOG".equals(value)) {
			prototypeCaller = new LogPrototypeCaller();
		} else if ("IGNORE".equals(value)) {
			prototypeCaller = new IgnorePrototypeCaller();
		} else
			prototypeCaller = new ExceptionPrototypeCaller();

	}

	public TypeDefinitionPrototype(TypeDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator, constructor);

		// setConstructor throws only on a non-extensible object, and a newly built object is
		// extensible.
		try {
			this.setConstructor(constructor);
		} catch (EcmaScriptException e) {
			ShipsLog.out.asError("Don't expect this to happen as we cannot be frozen during construction");
		}

		// The listener is created only when finalization is enabled; the no-argument constructor
		// never creates one.
		if (finalize) {
			tdpfl = new TypeDefinitionPrototypeFinalizerListener();
			tdpfl.setTypeDefinitionPrototype(this);
		}
	}

	/**
	 * No constructor or type definition is set. getConstructor returns null until
	 * setTypeDefinition or setConstructor provides one.
	 */
	public TypeDefinitionPrototype(Evaluator evaluator) {
		super(null, evaluator);

		if (finalize) {
			tdpfl = new TypeDefinitionPrototypeFinalizerListener();
			tdpfl.setTypeDefinitionPrototype(this);
		}

	}

	public TypeDefinitionPrototype() {
		super(null, null);

		// Note we do not create a finalizer listener here

	}

	/**
	 * Walks superclass prototypes to the root type and returns that root's prototype. The cast
	 * relies on hasSuperclass being true only when the prototype is a TypeDefinitionPrototype.
	 */
	protected ESObject getESObject() {
		if (hasSuperclass()) {
			TypeDefinitionPrototype superclass = (TypeDefinitionPrototype) this.getPrototype();
			return superclass.getESObject();
		} else {
			return this.getPrototype();
		}
	}

	/**
	 * Lookup is not for a put, so imported, package and superclass-stored values are also tried.
	 * FESI's own lookup runs only when nothing matches.
	 */
	@Override
	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
		// This is necessary to ensure we are referencing an instance property,
		// but note that the actual method of getting the instance property is
		// left up
		// to the subclass
		AbstractProperty property = findProperty(propertyName, hash, false);
		if (property != null) {
			return property.getValue();
		}
		return super.getPropertyIfAvailable(propertyName, hash);
	}

	@Override
	public ESValue getUnderlyingPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
		// Same search as getPropertyIfAvailable, but it returns the property's underlying value
		// rather than its value.
		AbstractProperty property = findProperty(propertyName, hash, false);
		if (property != null) {
			return property.getUnderlyingValue();
		}
		return super.getUnderlyingPropertyIfAvailable(propertyName, hash);
	}

	@Override
	public ESValue getPropertyInScope(String propertyName, ScopeChain previousScope, int hash)
			throws EcmaScriptException {
		// Passing the scope lets global types be found, which the unscoped lookups skip.
		AbstractProperty property = findPropertyInScope(propertyName, hash, previousScope);
		if (property != null) {
			return property.getValue();
		}
		return super.getPropertyInScope(propertyName, previousScope, hash);
	}

	/**
	 * With forPut true, only instance properties, static fields and superclass objects are
	 * searched. Inner, global, package and imported types and stored values are skipped, so a put
	 * cannot target them.
	 */
	protected AbstractProperty findProperty(String propertyName, int hash, boolean forPut) throws EcmaScriptException {
		return findPropertyInObjectOrScope(propertyName, hash, false, null, forPut);
	}

	private AbstractProperty findPropertyInScope(String propertyName, int hash, ScopeChain previousScope)
			throws EcmaScriptException {
		return findPropertyInObjectOrScope(propertyName, hash, true, previousScope, false);
	}

	private AbstractProperty findPropertyInObjectOrScope(String propertyName, int hash, boolean useScope,
			ScopeChain previousScope, boolean forPut) throws EcmaScriptException {
		AbstractProperty property = findPropertyInObject(propertyName, hash, useScope, previousScope, forPut);
		// The imported and stored-value search runs only for reads and only after the object
		// search found nothing.
		if (property == null && !forPut) {
			property = findImportedOrSuperProperty(propertyName, hash, useScope, previousScope);
		}

		return property;
	}

	private AbstractProperty findPropertyInObject(String propertyName, int hash, boolean useScope,
			ScopeChain previousScope, boolean forPut) throws EcmaScriptException {
		// Check instance properties first, then static fields and inner types,
		// then the superclass.
		AbstractProperty retval = findInstanceProperty(propertyName, hash);
		if (retval != null)
			return retval;
		TypeDefinitionConstructor theConstructor = getConstructor();

		if (theConstructor != null) {
			// Static fields are checked before inner types, so a static field hides an inner type
			// of the same name.
			retval = theConstructor.findReadOnlyOrStaticField(propertyName, hash);
			if (retval != null)
				return retval;
			// Inner types are found only for reads.
			if (!forPut) {
				retval = theConstructor.findInnerType(propertyName, hash);
				if (retval != null)
					return retval;
			}
		}

		// The superclass result is returned as it is, so a miss there returns null.
		if (hasSuperclass()) {
			ESObject prototype = getPrototype();
			if (prototype instanceof TypeDefinitionPrototype) {
				TypeDefinitionPrototype tdp = (TypeDefinitionPrototype) prototype;
				retval = tdp.findPropertyInObject(propertyName, hash, useScope, previousScope, forPut);
			}
		}

		return retval;
	}

	protected AbstractProperty findInstanceProperty(String propertyName, int hash) throws EcmaScriptException {
		return null;
	}

	/**
	 * Order: global type (only when a scope is used), package type, imported type, the value
	 * stored on this object, then the same search on a type prototype. For example, an unscoped
	 * read of a name that is both a global and an imported type returns the imported type.
	 */
	private AbstractProperty findImportedOrSuperProperty(String propertyName, int hash, boolean useScope,
			ScopeChain previousScope) throws EcmaScriptException {
		// The two possibilities here are that 1 this is an inherited property -
		// or 2 - that this is an imported type.

		TypeDefinitionConstructor theConstructor = getConstructor();
		AbstractProperty retval = null;

		if (theConstructor != null) {
			if (useScope) {
				retval = theConstructor.findGlobalType(propertyName, hash);
				if (retval != null)
					return retval;
			}
			retval = theConstructor.findPackageType(propertyName);
			if (retval != null)
				return retval;
			retval = theConstructor.findImportedType(propertyName);
			if (retval != null)
				return retval;
		}

		final ESValue propertyValue = getFromPropertyMap(propertyName, hash);

		if (propertyValue != null) {
			// getValue returns the value captured at lookup, not a fresh read. setValue writes
			// through the inherited putProperty.
			return new AbstractProperty() {

				@Override
				public ESValue getValue() throws EcmaScriptException {
					return propertyValue;
				}

				@Override
				public void setValue(ESValue value) throws EcmaScriptException {
					setSuperPropertyValue(propertyName, hash, value);
				}

			};
		}

		// Unlike findPropertyInObject, this recursion does not check hasSuperclass; any type
		// prototype is searched.
		ESObject prototype = getPrototype();
		if (prototype instanceof TypeDefinitionPrototype) {
			TypeDefinitionPrototype tdp = (TypeDefinitionPrototype) prototype;
			retval = tdp.findImportedOrSuperProperty(propertyName, hash, useScope, previousScope);
		}

		return retval;

	}

	private void setSuperPropertyValue(String propertyName, int hash, ESValue propertyValue)
			throws EcmaScriptException {

		super.putProperty(propertyName, propertyValue, hash);
	}

	/**
	 * With aspects, it calls startAll, then performAction; the first non-null aspect result
	 * replaces the call. endAll always runs in the finally block. A null call result is reported
	 * by handleMissingFunction and becomes undefined.
	 */
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments)
			throws EcmaScriptException, NoSuchMethodException {

		AspectList aspects = getAspectsForProcedure(functionName);
		ESValue retval = null;
		if (null != aspects) {
			String procedurePath = getFullPathForFunction(functionName);

			// we pass any thrown exception to the end all method
			Exception thrownException = null;

			aspects.startAll(target, procedurePath, arguments);

			List<ESValue> results = aspects.performAction(evaluator);

			// The first non-null aspect result replaces the call
			for (ESValue result : results) {
				if (null != result) {
					retval = result;
					break;
				}
			}

			try {

				if (retval == null) {
					retval = doCall(evaluator, target, functionName, arguments, null);
					if (retval == null) {
						handleMissingFunction(target, functionName);
						retval = ESUndefined.theUndefined;
					}
				}
			} catch (GTXException e) {
				thrownException = e;
				throw e;
			} catch (EcmaScriptException e) {
				thrownException = e;
				throw e;
			} finally {

				aspects.endAll(target, procedurePath, arguments, results, thrownException);
			}

			return retval;
		}

		retval = doCall(evaluator, target, functionName, arguments, null);

		if (retval == null) {
			handleMissingFunction(target, functionName);
			retval = ESUndefined.theUndefined;
		}

		return retval;
	}

	/**
	 * Returns the full path for a function defined in a process on a type.
	 * 
	 * @param functionName The function name.
	 * 
	 * @return The fully qualified path to the procedure.
	 */
	protected String getFullPathForFunction(String functionName) {
		// A type address "a.T" and function "run" give "a.T.run"; a null address gives "null.run".
		String typeDefAddress = getTypeDefinitionAddress();
		return typeDefAddress + "." + functionName;
	}

	/**
	 * Gets the list of aspects for the specified procedure from the current
	 * session, or from the default aspect manager when there is no session and
	 * aspects are enabled.
	 * 
	 * @param procedureName The name of the procedure.
	 * 
	 * @return The list of aspects without a call to start all, or null.
	 */
	protected AspectList getAspectsForProcedure(String procedureName) {
		// A session's aspects win; the default aspect manager is used only when there is no
		// session and aspects are enabled.
		IGtEvaluatorClient session = getGtEvaluator().getKernelSession();

		if (null != session) {
			return session.getAspectsForProcedure(getTypeDefinitionAddress(), procedureName);
		}

		if (AspectManager.aspectsEnabled) {
			return AspectManager.defaultAspectManager.getAspects(getTypeDefinitionAddress(), procedureName);
		}

		return null;
	}

	/**
	 * Handle the situation when a function is missing by logging or throwing an
	 * exception depending on the properties.
	 * 
	 * @param functionName
	 * @throws EcmaScriptException
	 */
	private void handleMissingFunction(ESObject target, String functionName) throws EcmaScriptException {
		// Read on every call, unlike the cached PrototypeCaller choice. Unset or other values do
		// nothing, and the caller returns undefined.
		String missingProcedureAction = SystemProperties.getValue("Session.log.js.method.exception");
		if ("LOG".equalsIgnoreCase(missingProcedureAction)) {
			String targetString = (target == null) ? "unknown" : target.toString();
			ShipsLog.out.asError("The function '" + functionName + "' is not defined for object '" + targetString + "'");
		} else if ("EXCEPTION".equalsIgnoreCase(missingProcedureAction)) {
			String targetString = (target == null) ? "unknown" : target.toString();
			throw new EcmaScriptException(
					"The function '" + functionName + "' is not defined for object '" + targetString + "'");
		}
	}

	/**
	 * Looks up the function on this type and calls it.
	 */
	private ESValue doCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments,
			ScopeChain previousScope) throws EcmaScriptException, NoSuchMethodException {

		// Search order: instance built-in, static built-in, function stored on this object,
		// instance user-defined, static user-defined, then the prototype. The result is null when
		// none matches and there is no prototype.
		IEcmascriptInterpreter gtEvaluator = getGtEvaluator();
		
		int functionNameHashCode;
		ESValue retval;

		IExecutionScope previousExecutionScope = gtEvaluator.getExecutionScope();

		TypeDefinitionConstructor theConstructor = null;
		
		// This prototype is the interpreter's execution scope during the call; the finally block
		// restores the previous scope even when the call throws.
		gtEvaluator.setExecutionScope(this);

		try {
			functionNameHashCode = functionName.hashCode();

			retval = callInstanceBuiltInMethod(evaluator, target, functionName, functionNameHashCode, arguments);
			if (retval == null) {
				theConstructor = getConstructor();
				if (theConstructor != null) {
					retval = theConstructor.callStaticBuiltInMethod(evaluator, target, functionName, functionNameHashCode,
							arguments);
				}
			}

			if (retval == null) {
				ESValue function = getFromPropertyMap(functionName, functionNameHashCode);
				if (function == null) {
					function = getInstanceUserDefinedFunction(functionName, arguments);
				}
				if (function != null) {
					retval = function.callFunction(target, arguments);
				} else {
					if (theConstructor != null) {
						function = theConstructor.getStaticUserDefinedFunction(functionName);
					}
					if (function != null) {
						// Static functions run with the constructor as their this, not the target.
						retval = function.callFunction(theConstructor, arguments);
					} else {
						ESObject prototype = getPrototype();
						if (prototype != null) {
							retval = prototypeCaller.handlePrototypeCall(evaluator, target, functionName, arguments,
									previousScope, functionNameHashCode, prototype);
						}
					}
				}
			}
			
		} catch (GTXException gtxException) {
			// The handler returns undefined or null for ignored exceptions. Both are non-null Java
			// values, so callers do not treat them as a missing function.
			retval = handleGTXExceptionForBuiltInMethod(gtxException);
		} catch (EcmaScriptException exception) {
			// With backwards-compatible handling on, the exception leaves unchanged. Otherwise it
			// is wrapped in a GTXException and sent through the exception strategy.
			if (SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling")) {
				throw exception;
			}

			GTXException gtxException = ExceptionService.createException("Exception", exception.getMessage(),
					(GtEvaluator) evaluator, exception);
			retval = handleGTXExceptionForBuiltInMethod(gtxException);
		} catch (NoSuchMethodException exception) {
			if (SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling")) {
				throw exception;
			}

			GTXException gtxException = ExceptionService.createException("NoSuchMethodException",
					exception.getMessage(), (GtEvaluator) evaluator, exception);
			retval = handleGTXExceptionForBuiltInMethod(gtxException);
		} finally {
			gtEvaluator.setExecutionScope(previousExecutionScope);
		}

		return retval;
	}

	/**
	 * The arguments are passed on, so the constructor can use them in choosing the function.
	 */
	private ESValue getInstanceUserDefinedFunction(String functionName, ESValue[] arguments)
			throws EcmaScriptException {
		TypeDefinitionConstructor constructor = this.getConstructor();
		if (constructor != null) {
			return constructor.getInstanceUserDefinedFunction(functionName, arguments);
		}

		return null;
	}

	/**
	 * Works like doIndirectCall, but it passes the scope into doCall. A null result falls back to
	 * FESI's scoped call rather than handleMissingFunction. NoSuchMethodException becomes an
	 * EcmaScriptException, because this signature cannot declare it.
	 */
	@Override
	public ESValue doIndirectCallInScope(Evaluator evaluator, ScopeChain previousScope, ESObject thisObject,
			String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {

		ESValue retval = null;

		AspectList aspects = getAspectsForProcedure(functionName);
		if (null != aspects) {
			String procedurePath = getFullPathForFunction(functionName);

			// we pass any thrown exception to the end all method
			Exception thrownException = null;

			aspects.startAll(thisObject, procedurePath, arguments);

			List<ESValue> results = aspects.performAction(evaluator);

			// The first non-null aspect result replaces the call
			for (ESValue result : results) {
				if (null != result) {
					retval = result;
					break;
				}
			}

			try {
				if (retval == null)
					retval = doCall(evaluator, thisObject, functionName, arguments, previousScope);

				if (retval == null)
					retval = super.doIndirectCallInScope(evaluator, previousScope, thisObject, functionName, hash,
							arguments);
			} catch (GTXException e) {
				thrownException = e;
				throw e;
			} catch (EcmaScriptException e) {
				thrownException = e;
				throw e;
			} catch (NoSuchMethodException e) {
				EcmaScriptException ece = new EcmaScriptException("No such method " + functionName, e);
				throw ece;
			} finally {

				aspects.endAll(thisObject, procedurePath, arguments, results, thrownException);
			}

			return retval;
		}
		try {
			retval = doCall(evaluator, thisObject, functionName, arguments, previousScope);

			if (null == retval) {
				retval = super.doIndirectCallInScope(evaluator, previousScope, thisObject, functionName, hash,
						arguments);

			}

			return retval;
		} catch (NoSuchMethodException e) {
			EcmaScriptException ece = new EcmaScriptException("No such method " + functionName, e);
			throw ece;
		}
	}

	// If the current stack frame (or, without one, the branching process) ignores
	// exceptions, the exception is recorded as ignored and an empty value is
	// returned; otherwise it is rethrown.
	private ESValue handleGTXExceptionForBuiltInMethod(GTXException gtxException) {
		IGtEvaluatorClient kernelSession = ((GtEvaluator) getEvaluator()).getKernelSession();
		// Without a kernel session the exception is always rethrown.
		if (kernelSession == null) {
			throw gtxException;
		}
		IStackFrame frame = kernelSession.peekStackFrame();
		// Strategy 2 ignores the exception; any other value, 1 included, rethrows it. With a stack
		// frame the result is undefined; with only the branching process it is null.
		if (frame != null) {
			int exceptionStrategy = frame.getExceptionStrategy();
			switch (exceptionStrategy) {
			case 1:
			default:
				throw gtxException;
			case 2:
				kernelSession.ignoreException(gtxException);
				return ESUndefined.theUndefined;
			}
		} else {
			ProcessTreeNode parentProcess = kernelSession.getBranchingNode();
			int exceptionStrategy = parentProcess.getExceptionStrategy();
			switch (exceptionStrategy) {
			case 1:
			default:
				throw gtxException;
			case 2:
				kernelSession.ignoreException(gtxException);
				return ESNull.theNull;
			}
		}
	}

	@Override
	public ESValue getDefaultValue(int hint) throws EcmaScriptException {
		return new ESString(toDetailString());
	}

	/**
	 * True when the prototype is not a type prototype or no constructor resolves; isCompatible
	 * uses it to stop climbing.
	 */
	public boolean isCallAgainstMasterPrototype() {

		boolean callAgainstMasterPrototype = false;
		if (!(this.getPrototype() instanceof TypeDefinitionPrototype)) {
			callAgainstMasterPrototype = true;
		}
		if (this.getConstructor() == null) {
			callAgainstMasterPrototype = true;
		}
		return callAgainstMasterPrototype;
	}

	/**
	 * findPropertyInObject, getESObject and setTheThis climb the prototype chain only when this
	 * returns true.
	 */
	public boolean hasSuperclass() {
		return false;
	}

	@Override
	public ESValue callBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash,
			ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		return callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
	}

	@Override
	public ESValue callUserDefinedMethodWithInheritance(Evaluator evaluator, ESObject target, String functionName,
			int hash, ESValue[] arguments) throws EcmaScriptException {
		try {
			// When theThis is set, lookup starts at that object instead of this prototype.
			if (theThis != null) {
				return theThis.doIndirectCall(evaluator, target, functionName, arguments);
			}

			return doIndirectCall(evaluator, target, functionName, arguments);

		} catch (NoSuchMethodException e) {
			throw new EcmaScriptException(
					"Function [" + functionName + "] not found on object [" + getTypeDefinitionAddress() + "]", e);
		}
	}

	@Override
	public String getIdentifiableName() {
		return getTypeDefinition().getLogicalUrl();
	}

	/**
	 * A null return means "not handled", and doCall goes on to the next kind of function.
	 */
	@Override
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash,
			ESValue[] arguments) throws EcmaScriptException {
		return null;
	}

	public ESValue callInstanceUserDefinedMethodWithInheritance(Evaluator evaluator, ESObject target,
			String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
		return null;
	}

	/**
	 * The cached definition is preferred; otherwise the constructor's definition is used, and null
	 * when no constructor resolves.
	 */
	@Override
	public TypeDefinition getTypeDefinition() {
		if (typeDefinition != null)
			return typeDefinition;

		TypeDefinitionConstructor constructor = getConstructor();

		if (constructor == null) {
			return null;
		}

		return constructor.getTypeDefinition();
	}

	/**
	 * The cached constructor field is checked directly, not through getConstructor. After freeze,
	 * a kept type definition still supplies its logical URL. Only with neither does the ES class
	 * name serve.
	 */
	public String getTypeDefinitionAddress() {
		String typeDefinitionAddress = null;

		if (constructor != null) {
			typeDefinitionAddress = constructor.getTypeDefinitionAddress();
		} else if (typeDefinition != null) {
			typeDefinitionAddress = typeDefinition.getLogicalUrl();
			if (typeDefinitionAddress == null) {
				typeDefinitionAddress = getConstructor().getTypeDefinitionAddress();
			}
		} else {
			typeDefinitionAddress = getESClassName();
		}
		return typeDefinitionAddress;
	}

	@Override
	public String getScopedName(Object context) {
		if (context != null) {
			if (context instanceof TypeDefinitionConstructor) {
				return ((TypeDefinitionConstructor) context).getTypeDefinitionAddress();
			}
		}
		return super.getScopedName(context);
	}

	/**
	 * Without a type definition this is Class.toString, which starts with "class ".
	 */
	@Override
	public String getESClassName() {
		TypeDefinition typeDefinition = getTypeDefinition();
		if (typeDefinition == null) {
			return this.getClass().toString();
		}
		return typeDefinition.getName();
	}

	/**
	 * Returns the cached constructor, or looks it up in the session when none is
	 * cached. Lookup errors are logged and null is returned.
	 * 
	 * @return the constructor
	 */
	@Override
	public TypeDefinitionConstructor getConstructor() {
		try {
			return this.constructor == null ? getConstructor(getGtEvaluator()) : this.constructor;
		} catch (EcmaScriptException e) {
			ShipsLog.out.asError(e);
			return null;
		}
	}
	

	/**
	 * Replaces typeDefinition with the constructor's, or clears it for a null constructor, so the
	 * two stay in step.
	 */
	protected void setConstructor(TypeDefinitionConstructor constructor) throws EcmaScriptException {
		if (!isExtensible()) {
			throw new TypeError("Cannot reset constructor on frozen object");
		}

		this.constructor = constructor;
		this.typeDefinition = constructor == null ? null : constructor.getTypeDefinition();
	}

	public IEcmascriptInterpreter getGtEvaluator() {
		return (IEcmascriptInterpreter) getEvaluator();

	}

	/**
	 * Recursing along hasSuperclass gives every prototype in the chain the same dispatch object.
	 */
	public void setTheThis(TypeDefinitionPrototype theThis) {
		this.theThis = theThis;

		if (this.hasSuperclass()) {
			((TypeDefinitionPrototype) this.getPrototype()).setTheThis(theThis);
		}
	}

	@Override
	public int getModificationNumber() {
		return 0;

	}

	/**
	 * Only the count is tracked; listener objects are not kept.
	 */
	private transient int numberListeners = 0;

	@Override
	public void addModificationListener(ModificationListener listener) {
		numberListeners++;
	}

	@Override
	public void removeModificationListener(ModificationListener listener) {
		numberListeners--;
		// onZeroListeners runs at most once through this path, and only when the count returns
		// exactly to zero.
		if (numberListeners == 0 && !onZeroListenersCalled) {
			onZeroListeners();
		}
	}

	static {
		// Static fields are set in textual order, so verboseLogging is ready before
		// setPrototypeCaller runs.
		if (KernelProperties.getDeploymentDescriptor() != null) {
			finalize = KernelProperties.getDeploymentDescriptor().getTypeDefinitionFinalization();
		} else
			finalize = true;

		// prototypeCaller must be set before any doCall reaches a prototype.
		setPrototypeCaller();
	}
	/**
	 * Set by onZeroListeners and checked before the listener-count and finalizer paths call it
	 * again.
	 */
	protected boolean onZeroListenersCalled = false;

	@Override
	public void onZeroListeners() {
		onZeroListenersCalled = true;
	}

	/**
	 * Its finalize runs when the listener is collected, which follows the prototype becoming
	 * unreachable.
	 */
	static class TypeDefinitionPrototypeFinalizerListener {

		private TypeDefinitionPrototype tdp;

		public void setTypeDefinitionPrototype(TypeDefinitionPrototype tdp) {
			this.tdp = tdp;
		}

		@Override
		protected void finalize() throws Throwable {
			// Guard against notifying twice
			if (!tdp.onZeroListenersCalled) {
				tdp.onZeroListeners();
			}

			super.finalize();
		}

	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// The address goes ahead of the default fields, and readObject must read it first. The
		// transient constructor and type definition are not written.
		out.writeUTF(getTypeDefinitionAddress());// Field 1
		out.defaultWriteObject();
	}

	/**
	 * Inner class: it carries the evaluator of the prototype that made the stream, and readObject
	 * uses it to rebind.
	 */
	private class GtTypeObjectInputStream extends ObjectInputStream {

		public GtTypeObjectInputStream(InputStream is) throws IOException {
			super(is);
		}

		public GtEvaluator getEvaluator() {
			return (GtEvaluator) TypeDefinitionPrototype.this.getEvaluator();
		}
	}

	public ObjectInputStream getObjectInputStream(InputStream is) throws IOException {
		return new GtTypeObjectInputStream(is);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

		// Field 1, written ahead of the default fields by writeObject
		String serialisedTypeDefinitionAddress = in.readUTF();

		// A plain ObjectInputStream restores only the default fields; constructor and
		// typeDefinition stay null.
		in.defaultReadObject();
		if (in instanceof GtTypeObjectInputStream) {

			isSerialized = true;

			GtTypeObjectInputStream gtis = (GtTypeObjectInputStream) in;
			GtEvaluator eval = gtis.getEvaluator();
			if (serialisedTypeDefinitionAddress != null) {
				TypeDefinitionConstructor constructor;
				try {
					// typeDefinition must be set before getConstructor(eval), because that lookup
					// reads it. Any failure becomes a ClassNotFoundException.
					typeDefinition = Locator.getInstance().findQualifiedTypeDefinition(serialisedTypeDefinitionAddress);
					constructor = getConstructor(eval);
					this.setConstructor(constructor);

					// Setting context makes getESObjectContext return the rebound constructor.
					context = constructor;
				} catch (Exception e) {
					throw new ClassNotFoundException("Type not found in scope", e);
				}

			}

			if (finalize) {
				tdpfl = new TypeDefinitionPrototypeFinalizerListener();
				tdpfl.setTypeDefinitionPrototype(this);
			}
		}
	}

	/**
	 * Looks up the session type for this prototype's type definition.
	 * 
	 * @param evaluator the interpreter to look the type up in
	 * @return The constructor, or null when there is no type definition.
	 * @throws EcmaScriptException
	 */
	private TypeDefinitionConstructor getConstructor(IEcmascriptInterpreter evaluator) throws EcmaScriptException {

		// The session resolves the definition to its live type; without a definition no lookup is
		// made.
		if (typeDefinition == null) {
			return null;
		}

		return (TypeDefinitionConstructor) evaluator.lookupSessionType(typeDefinition);
	}

	public boolean isCompatible(TypeDefinition definition) {
		TypeDefinition thisDefinition = getTypeDefinition();
		if (thisDefinition == null) {
			return false;
		}
		// A null logical URL on this type counts as compatible with any definition. For example,
		// if B's prototype is A's prototype, B checked against A's definition fails on B's URL,
		// then matches on A's.
		if (thisDefinition.getLogicalUrl() == null || thisDefinition.getLogicalUrl().equals(definition.getLogicalUrl())) {
			return true;
		} else {
			if (!this.isCallAgainstMasterPrototype()) {
				return ((TypeDefinitionPrototype) this.getPrototype()).isCompatible(definition);
			} else {
				return false;
			}
		}
	}

	public boolean hasFunction(String functionName) throws EcmaScriptException {
		// Uses the full property lookup, and is true only when the resolved value is a
		// FunctionPrototype.
		ESValue value = this.getProperty(functionName, functionName.hashCode());
		return value instanceof FunctionPrototype;
	}

	@Override
	public void freeze() throws TypeError {
		// The constructor and context are cleared, but typeDefinition stays. getConstructor can
		// still look the type up, though setConstructor now throws.
		super.freeze();
		constructor = null;
		context = null;
	}

	@Override
	public ESObject getObject() {
		return this;
	}

	@Override
	public Object getESObjectContext() {

		// An explicit context, as set by readObject, wins over the constructor.
		if (null != context) {
			return context;
		} else {

			return getConstructor();

		}

	}

	/**
	 * Unlike setConstructor, this works on frozen objects and leaves the constructor as it is. The
	 * new definition affects lookups only while the constructor field is null.
	 */
	public void setTypeDefinition(TypeDefinition typeDefinition) {
		this.typeDefinition = typeDefinition;

	}

}
