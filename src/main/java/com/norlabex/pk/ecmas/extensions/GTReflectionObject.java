/*
 * Script-facing reflection over repository type definitions, exposed as a single global object
 * whose builtin functions are registered in its constructor along with six type-name string
 * constants. The functions look up a type's constructor by repository path, create instances from
 * a path or from a constructor, derive an object constructor with a superclass, call static
 * methods on a constructor, and wrap a type definition in a type-description object. Most
 * functions first run the shared argument checks on the outer object. They then either resolve a
 * path through Locator and the interpreter's session types in getConstructor, or use a constructor
 * passed in by the script. Script lists are flattened into ESValue arrays by convertToArray before
 * reaching doConstruct or doIndirectCall, and failures surface as script exceptions built by
 * ExceptionService.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.EntityInterfaceDefinition;
import com.norlabex.common.bpd.base.GTEntityInterfaceType;
import com.norlabex.common.bpd.base.GTInterfaceDefinitionType;
import com.norlabex.common.bpd.base.GTObjectType;
import com.norlabex.common.bpd.base.GTProcessType;
import com.norlabex.common.bpd.base.GTRecordType;
import com.norlabex.common.bpd.base.GTReflection;
import com.norlabex.common.bpd.base.GTVerbSignatureType;
import com.norlabex.common.bpd.base.InterfaceDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.VerbSignature;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

/**
 * GTReflection
 * 
 * The GTReflectionObject class serves as the constructor for the GTReflection
 * global object as well as the global object itself.
 */

public class GTReflectionObject extends ObjectPrototype {

	private static final long serialVersionUID = 1L;

	/**
	 * Values published on the global as OBJECT_TYPE, RECORD_TYPE and the rest; being static, the
	 * same ESString instances are shared by every GTReflectionObject.
	 */
	public final static ESString OBJECT_TYPE_STRING = new ESString("ObjectType");
	public final static ESString RECORD_TYPE_STRING = new ESString("RecordType");
	public final static ESString VERB_SIGNATURE_TYPE_STRING = new ESString(
			"VerbSignatureType");
	public final static ESString PROCESS_TYPE_STRING = new ESString(
			"ProcessType");
	public final static ESString INTERFACE_TYPE_STRING = new ESString(
			"InterfaceType");
	public final static ESString ENTITY_INTERFACE_TYPE_STRING = new ESString(
			"EntityInterfaceType");

	/**
	 * Each builtin receives the prototype and evaluator given here. The property name under which
	 * it is stored is read back from the function object, so the name passed to its constructor is
	 * the name scripts call it by.
	 */
	public GTReflectionObject(ESObject prototype, Evaluator evaluator)
			throws EcmaScriptException {
		super(prototype, evaluator);

		CreateInstanceMethod createInstance = new CreateInstanceMethod(
				prototype, "createInstance", evaluator);
		InvokeStaticMethod invokeStaticMethod = new InvokeStaticMethod(
				prototype, "invokeStaticMethod", evaluator);
		GetTypeMethod getTypeMethod = new GetTypeMethod(prototype, "getType",
				evaluator);
		GetConstructorMethod getConstructorMethod = new GetConstructorMethod(
				prototype, "getConstructor", evaluator);
		CreateInstanceFromConstructorMethod createInstanceFromConstructorMethod = new CreateInstanceFromConstructorMethod(
				prototype, "createInstanceFromConstructor", evaluator);

		// Functions are stored with putHiddenProperty, while the type constants below go through
		// putProperty with a hash supplied by GTReflection for each property name.
		putHiddenProperty(createInstance.getFunctionName(), createInstance);
		putHiddenProperty(invokeStaticMethod.getFunctionName(),
				invokeStaticMethod);
		putHiddenProperty(getTypeMethod.getFunctionName(), getTypeMethod);
		putHiddenProperty(getConstructorMethod.getFunctionName(),
				getConstructorMethod);
		putHiddenProperty(createInstanceFromConstructorMethod
				.getFunctionName(), createInstanceFromConstructorMethod);

		putProperty("OBJECT_TYPE", OBJECT_TYPE_STRING,
				GTReflection.esCFOBJECT_TYPEHash);
		putProperty("RECORD_TYPE", RECORD_TYPE_STRING,
				GTReflection.esCFRECORD_TYPEHash);
		putProperty("VERB_SIGNATURE_TYPE", VERB_SIGNATURE_TYPE_STRING,
				GTReflection.esCFVERB_SIGNATURE_TYPEHash);
		putProperty("PROCESS_TYPE", PROCESS_TYPE_STRING,
				GTReflection.esCFPROCESS_TYPEHash);
		putProperty("INTERFACE_TYPE", INTERFACE_TYPE_STRING,
				GTReflection.esCFINTERFACE_TYPEHash);
		putProperty("ENTITY_INTERFACE_TYPE", ENTITY_INTERFACE_TYPE_STRING,
				GTReflection.esCFENTITY_INTERFACE_TYPEHash);
	}

	// *******************************************************************
	// Class Methods
	// *******************************************************************
	private class CreateInstanceMethod extends BuiltinFunctionObject {

		private static final long serialVersionUID = 1L;

		/**
		 * The declared length passed to the superclass is 0 even though one to three arguments are
		 * accepted.
		 */
		protected CreateInstanceMethod(ESObject objectPrototype,
				String functionName, Evaluator evaluator) {
			super(objectPrototype, evaluator, functionName, 0);
		}

		/**
		 * Called from script as createInstance(path, argsList, recordPrototype), where only the
		 * path is required. For example, a path with a two-element List constructs the type with a
		 * two-element array and a null prototype.
		 */
		public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
				throws EcmaScriptException {

			validateArgs(arguments);

			// The path was validated as a string, so its Java toString gives the path text.
			String repositoryPath = ((Object) arguments[0]).toString();
			// The optional arguments are checked before the path is resolved, so a bad list or
			// prototype is reported even when the type does not exist.
			ESObject prototype = getPrototype(arguments);
			ESValue[] argumentsArray = getArguments(arguments);

			// getConstructor throws when the path is unknown or differs in spelling from the
			// definition's logical URL.
			ESValue constructor = getConstructor(repositoryPath);
			ESValue retVal = ((TypeDefinitionConstructor) constructor)
					.doConstruct(this, argumentsArray, prototype);
			// A null result from doConstruct is turned into a script InstantiationException naming
			// the requested path.
			if (retVal == null) {
				String reason = "Could not instantiate type " + repositoryPath;
				throw ExceptionService.createException(
						"InstantiationException", reason,
						(GtEvaluator) getEvaluator(), null);
			}
			return retVal;
		}

		private ESValue[] getArguments(ESValue[] arguments)
				throws EcmaScriptException {
			// Index 1 is the second script argument. With one argument, length 1 is less than 2,
			// so an empty array is used; null or undefined gives the same result.
			int argumentsArgumentIndex = 1;
			ESValue[] argumentsArray;
			if (arguments.length >= argumentsArgumentIndex + 1
					&& !nullOrUndefined(arguments[argumentsArgumentIndex])) {
				// Positions in messages are one-based, so this reports "Argument 2".
				if (!(arguments[argumentsArgumentIndex] instanceof ListDefinitionPrototype)) {
					throw new EcmaScriptException("Argument "
							+ (argumentsArgumentIndex + 1)
							+ " is not of type List");
				}
				argumentsArray = convertToArray((ListDefinitionPrototype) arguments[argumentsArgumentIndex]);
			} else {
				argumentsArray = new ESValue[] {};
			}
			return argumentsArray;
		}

		private ESObject getPrototype(ESValue[] arguments)
				throws EcmaScriptException {
			// Index 2 is the third script argument. When it is absent, null or undefined,
			// doConstruct receives a null prototype.
			int prototypeArgumentIndex = 2;
			ESObject prototype;
			if (arguments.length >= prototypeArgumentIndex + 1
					&& !nullOrUndefined(arguments[prototypeArgumentIndex])) {
				if (!(arguments[prototypeArgumentIndex] instanceof RecordDefinitionPrototype)) {
					throw new EcmaScriptException("Argument "
							+ (prototypeArgumentIndex + 1)
							+ " is not of type RecordDefinitionPrototype");
				}
				prototype = (ESObject) arguments[prototypeArgumentIndex];
			} else {
				prototype = null;
			}
			return prototype;
		}

		private void validateArgs(ESValue[] arguments) throws EcmaScriptException {
			checkArgumentsNotNull(arguments);
			// The bounds are inclusive: one to three arguments. The count check runs first, so
			// index 0 exists when the string check reads it.
			checkNumberOfArguments(arguments, 1, 3);
			checkStringArgument(arguments, 0);
		}

	}

	private class GetConstructorMethod extends BuiltinFunctionObject {

		private static final long serialVersionUID = 1L;

		protected GetConstructorMethod(ESObject objectPrototype,
				String functionName, Evaluator evaluator) {
			super(objectPrototype, evaluator, functionName, 0);
		}

		/**
		 * getConstructor(path, superConstructor) returns the session constructor for the path.
		 * When a superclass constructor is given, it instead returns a new
		 * ObjectDefinitionConstructor built from the same ObjectDefinition with that superclass.
		 */
		public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
				throws EcmaScriptException {

			validateArgs(arguments);

			String repositoryPath = ((Object) arguments[0]).toString();
			// A null or undefined second argument yields null here, so the call behaves like the
			// one-argument form.
			ESObject superConstructor = arguments.length > 1 ? getSuperConstructor(arguments[1])
					: null;

			// The path is resolved even when a superclass is given, because the ObjectDefinition
			// is taken from this default constructor.
			TypeDefinitionConstructor defaultConstructor = getConstructor(repositoryPath);
			ESValue retval;

			if (superConstructor != null) {
				// Only a default constructor whose class is exactly ObjectDefinitionConstructor
				// can take a superclass; any other type raises IllegalArgumentException.
				if (isTypeSupportingSuperclass(defaultConstructor)) {
					ObjectDefinition typeDefinition = ((ObjectDefinitionConstructor) defaultConstructor)
							.getObjdef();
					ObjectDefinitionConstructor constructor = (ObjectDefinitionConstructor) ObjectDefinitionConstructor
							.initializeConstructor(typeDefinition,
									getEvaluator(), superConstructor);
					// The new constructor is flagged as dynamically created and completed before
					// it is returned. The code here does not register it as the session type for
					// the path.
					constructor.setDynamicallyCreated(true);
					finishConstruction(constructor);
					retval = constructor;
				} else {
					String reason = "Cannot create constructor of types other than ObjectDefinition with a superclass: "
							+ defaultConstructor.getTypeDefinitionAddress();
					throw ExceptionService.createException(
							"IllegalArgumentException", reason,
							(GtEvaluator) getEvaluator(), null);
				}
			} else {
				retval = defaultConstructor;
			}
			return retval;
		}

		/**
		 * The comparison is on the exact runtime class, so subclasses of
		 * ObjectDefinitionConstructor do not qualify.
		 */
		private boolean isTypeSupportingSuperclass(ESValue value) {
			return ObjectDefinitionConstructor.class.equals(((Object) value)
					.getClass());
		}

		private void finishConstruction(ObjectDefinitionConstructor constructor) {
			constructor.completeConstruction();
		}

		/**
		 * Returns the value itself for an exact ObjectDefinitionConstructor and null for script
		 * null or undefined; anything else throws.
		 */
		private ESObject getSuperConstructor(ESValue value) {
			ESObject constructor = null;
			if (isTypeSupportingSuperclass(value)) {
				constructor = (ESObject) value;
			} else if (value != ESUndefined.theUndefined
					&& value != ESNull.theNull) {
				throwExceptionForIllegalSuperclass(value);
			}
			return constructor;
		}

		private void throwExceptionForIllegalSuperclass(ESValue value)
				throws GTXException {
			String valueType;
			// The message names the type address for other TypeDefinitionConstructors and the Java
			// class name for any other value.
			if (value instanceof TypeDefinitionConstructor) {
				valueType = ((TypeDefinitionConstructor) value)
						.getTypeDefinitionAddress();
			} else {
				valueType = ((Object) value).getClass().getName();
			}

			String reason = "Invalid superclass when creating constructor, type ["
					+ valueType + "] is not supported as a superclass";
			throw ExceptionService.createException("IllegalArgumentException",
					reason, (GtEvaluator) getEvaluator(), null);
		}

		private void validateArgs(ESValue[] arguments) throws EcmaScriptException {
			checkArgumentsNotNull(arguments);
			checkNumberOfArguments(arguments, 1, 2);
			checkStringArgument(arguments, 0);
			// Any value at index 1 that is not null or undefined has already been required to be a
			// TypeDefinitionConstructor. The illegal-superclass path is therefore reached by
			// constructors that are not exactly ObjectDefinitionConstructor.
			checkTypeDefinitionConstructorArgument(arguments, 1);
		}
	}

	private class InvokeStaticMethod extends BuiltinFunctionObject {

		private static final long serialVersionUID = 1L;

		protected InvokeStaticMethod(ESObject objectPrototype,
				String functionName, Evaluator evaluator) {
			super(objectPrototype, evaluator, functionName, 0);
		}

		/**
		 * Called from script as invokeStaticMethod(constructor, methodName, argsList), where the
		 * list is optional.
		 */
		public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
				throws EcmaScriptException {

			validateArgs(arguments);

			TypeDefinitionConstructor constructor = (TypeDefinitionConstructor) arguments[0];
			String methodName = ((Object) arguments[1]).toString();
			ESValue[] argumentsArray;

			// Two arguments, or a null or undefined third argument, mean the method is called with
			// no arguments; otherwise the List was already type-checked by validateArgs.
			if (arguments.length == 2
					|| (arguments.length > 2 && nullOrUndefined(arguments[2]))) {
				argumentsArray = new ESValue[] {};
			} else {
				argumentsArray = convertToArray((ListDefinitionPrototype) arguments[2]);
			}

			return invokeMethod(constructor, methodName,
					argumentsArray);
		}

		private ESValue invokeMethod(
				TypeDefinitionConstructor constructor,
				String methodName,
				ESValue[] arguments)
				throws EcmaScriptException {
			try {
				// The constructor is passed both as the object dispatched on and as the receiver
				// of the call. A missing method becomes a script NoSuchMethodException naming the
				// method and the type address.
				return constructor.doIndirectCall(getEvaluator(),
						constructor, methodName, arguments);
			} catch (NoSuchMethodException e) {
				String reason = "The method " + methodName
						+ " does not exist on the object "
						+ constructor.getTypeDefinitionAddress();
				throw ExceptionService.createException("NoSuchMethodException",
						reason, (GtEvaluator) getEvaluator(), null);
			}
		}

		private void validateArgs(ESValue[] arguments) throws EcmaScriptException {
			checkArgumentsNotNull(arguments);
			checkNumberOfArguments(arguments, 2, 4);
			checkTypeDefinitionConstructorArgument(arguments, 0);
			checkStringArgument(arguments, 1);
			checkListArgument(arguments, 2);
		}

	}

	private class CreateInstanceFromConstructorMethod extends BuiltinFunctionObject {

		private static final long serialVersionUID = 1L;

		protected CreateInstanceFromConstructorMethod(ESObject objectPrototype,
				String functionName, Evaluator evaluator) {
			super(objectPrototype, evaluator, functionName, 0);
		}

		/**
		 * Called from script as createInstanceFromConstructor(constructor, argsList), where the
		 * list is optional. It uses a constructor object obtained earlier instead of resolving a
		 * path.
		 */
		public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
				throws EcmaScriptException {

			validateArgs(arguments);

			TypeDefinitionConstructor constructor = (TypeDefinitionConstructor) arguments[0];
			ESValue[] argumentsArray;

			// One argument, or a null or undefined second argument, means construction with an
			// empty argument array.
			if (arguments.length == 1
					|| (arguments.length > 1 && nullOrUndefined(arguments[1]))) {
				argumentsArray = new ESValue[] {};
			} else {
				argumentsArray = convertToArray((ListDefinitionPrototype) arguments[1]);
			}

			return constructInstance(constructor, argumentsArray);
		}

		/**
		 * Builds the prototype chain first by recursion. If the constructor's prototype is a
		 * RecordDefinitionConstructor, an instance of that is constructed with the same argument
		 * array and used as the prototype. With three chained record constructors, three objects
		 * are built, innermost first, and each level receives the same arguments.
		 */
		private ESObject constructInstance(
				TypeDefinitionConstructor constructor,
				ESValue[] argumentsArray)
				throws EcmaScriptException {

			ESObject superConstructor = constructor.getPrototype();
			ESObject prototype = null;
			if (superConstructor instanceof RecordDefinitionConstructor) {
				prototype = constructInstance(
						(RecordDefinitionConstructor) superConstructor,
						argumentsArray);
			}

			ESObject instance = constructor.doConstruct(this, argumentsArray, prototype);
			// A null result at any level throws, naming the logical URL of that level's type
			// definition.
			if (instance == null) {
				String reason = "Could not instantiate type "
						+ constructor.getTypeDefinition().getLogicalUrl();
				throw ExceptionService.createException(
						"InstantiationException", reason,
						(GtEvaluator) getEvaluator(), null);
			}
			return instance;
		}

		private void validateArgs(ESValue[] arguments) throws EcmaScriptException {
			checkArgumentsNotNull(arguments);
			checkNumberOfArguments(arguments, 1, 2);
			checkTypeDefinitionConstructorArgument(arguments, 0);
			checkListArgument(arguments, 1);
		}

	}

	private static class GetTypeMethod extends BuiltinFunctionObject {
		private static final long serialVersionUID = 1L;

		protected GetTypeMethod(ESObject objectPrototype, String functionName,
				Evaluator evaluator) {
			super(objectPrototype, evaluator, functionName, 0);
		}

		/**
		 * Being a static nested class, this has no access to the outer argument checks. Its only
		 * check is for zero arguments, which returns null.
		 */
		public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
				throws EcmaScriptException {
			GtEvaluator ev;
			// Undefined is returned when the path resolves to nothing or to a definition matching
			// none of the branches below.
			ESValue retval = ESUndefined.theUndefined;

			if (arguments.length == 0) {
				return ESNull.theNull;
			}

			// Any value is accepted and converted with toString, not only strings.
			String path = ((Object) arguments[0]).toString();
			TypeDefinition typeDefinition = Locator.getInstance()
					.findQualifiedTypeDefinition(path);

			// The branches are tested in this order and the first match wins. A definition that is
			// an instance of several of these types is therefore wrapped by the earliest matching
			// branch.
			if (typeDefinition instanceof EntityInterfaceDefinition) {
				ev = (GtEvaluator) getEvaluator();
				// Each type constructor is fetched as an interpreter global by its ES class name,
				// with that name's String hashCode as the hash.
				GTEntityInterfaceTypeConstructor constructor = (GTEntityInterfaceTypeConstructor) ev
						.lookupGlobal(GTEntityInterfaceType.getESClassname(),
								GTEntityInterfaceType.getESClassname().hashCode());
				retval = constructor.doConstruct((EntityInterfaceDefinition) typeDefinition);
			} else if (typeDefinition instanceof InterfaceDefinition) {
				ev = (GtEvaluator) getEvaluator();
				GTInterfaceDefinitionTypeConstructor constructor = (GTInterfaceDefinitionTypeConstructor) ev.lookupGlobal(
						GTInterfaceDefinitionType.getESClassname(),
						GTInterfaceDefinitionType.getESClassname().hashCode());
				retval = constructor.doConstruct((InterfaceDefinition) typeDefinition);
			} else if (typeDefinition instanceof VerbSignature) {
				ev = (GtEvaluator) getEvaluator();
				GTVerbSignatureTypeConstructor constructor = (GTVerbSignatureTypeConstructor) ev.lookupGlobal(
						GTVerbSignatureType.getESClassname(),
						GTVerbSignatureType.getESClassname().hashCode());
				retval = constructor.doConstruct((VerbSignature) typeDefinition);
			} else if (typeDefinition instanceof ProcessDefinition) {
				ev = (GtEvaluator) getEvaluator();
				GTProcessTypeConstructor constructor = (GTProcessTypeConstructor) ev.lookupGlobal(
						GTProcessType.getESClassname(),
						GTProcessType.getESClassname().hashCode());
				retval = constructor.doConstruct((ProcessDefinition) typeDefinition);
			} else if (typeDefinition instanceof ObjectDefinition) {
				ev = (GtEvaluator) getEvaluator();
				GTObjectTypeConstructor constructor = (GTObjectTypeConstructor) ev.lookupGlobal(
						GTObjectType.getESClassname(),
						GTObjectType.getESClassname().hashCode());
				retval = constructor.doConstruct((ObjectDefinition) typeDefinition);
			} else if (typeDefinition instanceof RecordDefinition) {
				ev = (GtEvaluator) getEvaluator();
				GTRecordTypeConstructor constructor = (GTRecordTypeConstructor) ev.lookupGlobal(
						GTRecordType.getESClassname(),
						GTRecordType.getESClassname().hashCode());
				retval = constructor.doConstruct((RecordDefinition) typeDefinition);
			}

			return retval;
		}

	}

	/**
	 * Script null and undefined both count as an omitted optional argument.
	 */
	private boolean nullOrUndefined(ESValue value) {
		return value instanceof ESNull || value instanceof ESUndefined;
	}

	private void checkArgumentsNotNull(ESValue[] arguments)
			throws EcmaScriptException {
		if (arguments == null) {
			throw new EcmaScriptException("Arguments are null");
		}
	}

	/**
	 * The bounds are inclusive; for example, min 1 and max 3 accept one, two or three arguments.
	 */
	private void checkNumberOfArguments(ESValue[] arguments, int min, int max)
			throws EcmaScriptException {
		if (arguments.length < min || arguments.length > max) {
			throw new EcmaScriptException("Wrong number of arguments.");
		}
	}

	/**
	 * The index must be within the array; every caller runs the count check first with a minimum
	 * above the index.
	 */
	private void checkStringArgument(ESValue[] arguments, int index) throws EcmaScriptException {
		if (!arguments[index].isStringValue()) {
			throw new EcmaScriptException("Argument " + (index + 1) + " is not of type String");
		}
	}

	/**
	 * An index past the end passes, as does null or undefined. Only a present value that is not a
	 * ListDefinitionPrototype fails.
	 */
	private void checkListArgument(ESValue[] arguments, int index) throws EcmaScriptException {
		if ((arguments.length > index)
				&& !nullOrUndefined(arguments[index])
				&& !(arguments[index] instanceof ListDefinitionPrototype)) {
			throw new EcmaScriptException("Argument " + (index + 1) + " is not of type List");
		}
	}

	/**
	 * Same rule as the list check: only a present value that is neither null, undefined nor a
	 * TypeDefinitionConstructor fails.
	 */
	private void checkTypeDefinitionConstructorArgument(ESValue[] arguments, int index)
			throws EcmaScriptException {
		if ((arguments.length > index)
				&& !nullOrUndefined(arguments[index])
				&& !(arguments[index] instanceof TypeDefinitionConstructor)) {
			throw new EcmaScriptException("Argument " + (index + 1)
					+ " is not of type TypeDefinitionConstructor");
		}
	}

	/**
	 * Resolves a path to the interpreter's session constructor. A definition whose logical URL
	 * does not equal the requested path exactly is refused. For example, asking for "a/Foo" and
	 * finding "a/foo" raises TypeNotFoundException rather than returning that type.
	 */
	private TypeDefinitionConstructor getConstructor(String repositoryPath)
			throws EcmaScriptException {
		TypeDefinition typeDefinition = Locator.getInstance()
				.findQualifiedTypeDefinition(repositoryPath);

		if (typeDefinition == null) {
			String reason = "Type " + repositoryPath + " does not exist";
			throw ExceptionService.createException("TypeNotFoundException",
					reason, (GtEvaluator) getEvaluator(), null);
		} else if (!typeDefinition.getLogicalUrl().equals(repositoryPath)) {
			String reason = "Type "
					+ repositoryPath
					+ " was found but has a problem with its repository path. Most likely there is a discrepancy in the case of the path which should be fixed";
			throw ExceptionService.createException("TypeNotFoundException",
					reason, (GtEvaluator) getEvaluator(), null);
		}
		// The session type is looked up on the evaluator cast to IEcmascriptInterpreter and
		// returned cast to TypeDefinitionConstructor.
		ESValue sessionType = ((IEcmascriptInterpreter) getEvaluator())
				.lookupSessionType(typeDefinition);
		return (TypeDefinitionConstructor) sessionType;
	}

	/**
	 * Copies items at indexes 0 to size minus 1 in order; an empty list gives a zero-length array.
	 */
	private ESValue[] convertToArray(ListDefinitionPrototype argumentsList) {
		ESValue[] argumentsArray;
		argumentsArray = new ESValue[argumentsList.size()];
		for (int i = 0; i < argumentsArray.length; i++) {
			argumentsArray[i] = argumentsList.getItem(i);
		}
		return argumentsArray;
	}

	/**
	 * Factory that prints the stack trace of any EcmaScriptException from construction and
	 * rethrows it as a ProgrammingError, so callers need no checked-exception handling.
	 */
	public static GTReflectionObject constructGTReflectionObject(Evaluator evaluator,
			ESObject prototype) {
		GTReflectionObject ro;
		try {
			ro = new GTReflectionObject(prototype, evaluator);
		} catch (EcmaScriptException e) {
			e.printStackTrace();
			throw new ProgrammingError(e.getMessage());
		}
		return ro;
	}

}
