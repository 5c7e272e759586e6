/*
 * Makes the script constructor of an entity interface hand its work to a factory object, which it
 * finds through the system property Kernel.eva.factory. Construction calls the factory's
 * createInstanceByEntityDefinitionName with the interface's ENTITY_DEFINITION_NAME property and
 * the call's arguments packed into one list. It then checks that the result implements this
 * interface. Static calls for which hasClassProcedureSignature gives a non-null answer go to a
 * constructor obtained from the factory's getConstructorByEntityDefinitionName. Every other static
 * call goes to the superclass.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.InterfaceDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.systemProperties.SystemProperties;

/**
 * This class represents a Javascript function prototype for an entity interface
 */
public class EntityInterfaceDefinitionConstructor extends InterfaceDefinitionConstructor {

	private static final long serialVersionUID = 5755019091653149113L;
	private static final String CREATE_INSTANCE_METHOD_NAME = "createInstanceByEntityDefinitionName";
	private static final String INVOKE_GET_CONSTRUCTOR_PROCEDURE_NAME = "getConstructorByEntityDefinitionName";
	/**
	 * Factory-supplied constructor for static procedure calls. It is filled on the first such call
	 * and reused only while Kernel.cache.cacheEntityConstructors is true; otherwise it is fetched
	 * again on every call.
	 */
	private TypeDefinitionConstructor actualConstructor;

	public EntityInterfaceDefinitionConstructor(ESObject functionPrototype, Evaluator evaluator, ESObject userp, ObjectDefinition odef) {
		super(functionPrototype, evaluator, userp, odef);
	}

	/**
	 * Creates an instance through the EVA factory using this interface's ENTITY_DEFINITION_NAME.
	 * If the instance does not implement this interface, this is logged or raised as an exception
	 * depending on the system property Session.log.incompatible.eva.object.
	 */
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments, ESObject prototype) throws EcmaScriptException {
		// A null optional value means the factory receives exactly two arguments: the entity name
		// and the argument list.
		ESValue instance = invokeFactoryMethod(CREATE_INSTANCE_METHOD_NAME, arguments, null);
		// When the check fails and the log mode is neither LOG nor EXCEPTION, the mismatch is
		// silent and the instance is still returned.
		if (!implementsInterface(instance))
			logIncompatibleInterface(getEntityDefinitionName(), instance);
		// The cast requires the factory's result to be an ESObject.
		return (ESObject) instance;
	}

	//
	// Invokes the given method on the EVA factory object, passing this interface's
	// ENTITY_DEFINITION_NAME, the optional value (if any) and the arguments as a list.
	//
	private ESValue invokeFactoryMethod(String methodName, ESValue[] arguments, ESValue optional) throws EcmaScriptException {
		// The factory is located again on every call, so the current value of Kernel.eva.factory
		// is always used.
		TypeDefinitionConstructor constructor = getEvaFactoryObject();
		ESValue entityDefinitionName = getEntityDefinitionName();
		// If the property lookup yields undefined, the call fails before the factory is invoked.
		if (entityDefinitionName == ESUndefined.theUndefined)
			throw new EcmaScriptException("Entity interface does not have String field named ENTITY_DEFINITION_NAME.");
		try {
			// Wrapping the arguments in a new GT list means the factory always gets one list
			// argument, whatever their number; no arguments give an empty list.
			ListDefinitionPrototype parameters = (ListDefinitionPrototype) getGtEvaluator().newGTList();
			for (ESValue value : arguments)
				parameters.add(value);
			// The factory constructor is also passed as the call's target. With a name "Order" and
			// an optional target T, the factory receives [Order, T, list].
			return constructor.doIndirectCall(getEvaluator(), constructor, methodName, getESValueArray(entityDefinitionName, optional, parameters));
		} catch (NoSuchMethodException e) {
			// A missing factory method becomes a script exception that names the method and the
			// factory's address.
			throw new EcmaScriptException("Could not invoke '" + methodName + "' on " + constructor.getTypeDefinitionAddress());
		}
	}
	
	private ESValue getEntityDefinitionName() throws EcmaScriptException {
		// The hash is computed from the same literal, so it always matches the key.
		return getProperty("ENTITY_DEFINITION_NAME", "ENTITY_DEFINITION_NAME".hashCode());
	}
	
	private void logIncompatibleInterface(ESValue entityDefinitionName, ESValue instance) throws EcmaScriptException {
		// Any value other than LOG or EXCEPTION, including an unset property, suppresses both the
		// warning and the exception.
		String logMode = SystemProperties.getValue("Session.log.incompatible.eva.object");
		String text = "Instance [" + getInstanceType(instance) + "] created for "
				+ getInterfaceDefinition().getLogicalUrl() + " does not implement this interface.\n"
				+ "Ensure that the interface's ENTITY_DEFINITION_NAME of '" + entityDefinitionName
				+ "' is correct" + " and that the logical object path is correct in the database.";
		if ("LOG".equals(logMode))
			ShipsLog.out.asWarning(text);
		else if ("EXCEPTION".equals(logMode))
			throw new EcmaScriptException(text);
	}

	private String getInstanceType(ESValue instance) {
		String instanceType;
		// Typed instances are described by their definition address, and any other value by its
		// Java class.
		if (instance instanceof TypeDefinitionPrototype) {
			TypeDefinitionPrototype tdp = (TypeDefinitionPrototype) instance;
			instanceType = tdp.getTypeDefinitionAddress();
		} else {
			instanceType = instance.getClass().toString();
		}
		return instanceType;
	}
	
	private boolean implementsInterface(ESValue instance) {
		// A value that is not an ObjectDefinitionPrototype counts as not implementing the
		// interface.
		return instance instanceof ObjectDefinitionPrototype && ((ObjectDefinitionPrototype) instance).implementsInterface(getInterfaceDefinition());
	}

	private ESValue[] getESValueArray(ESValue entityName, ESValue optional, RecordDefinitionPrototype parameters) {
		if (optional == null)
			return new ESValue[] { entityName, parameters };
		else
			return new ESValue[] { entityName, optional, parameters };
	}

	/**
	 * This method returns the constructor of the EVA factory object named in the system properties.
	 * 
	 * @return TypeDefinitionConstructor
	 * @throws EcmaScriptException if the factory object cannot be located or is invalid
	 */
	private TypeDefinitionConstructor getEvaFactoryObject() throws EcmaScriptException {
		String evaFactoryName = SystemProperties.getValue("Kernel.eva.factory");
		// The factory name must resolve to a TypeDefinition; a null lookup result is turned into a
		// script exception below.
		TypeDefinition evaFactoryObject = (TypeDefinition) Locator.getInstance().findQualifiedObject(evaFactoryName);
		if (evaFactoryObject == null)
			 throw new EcmaScriptException("Could not locate EVAFactory object @ " + evaFactoryName);
		// The definition is mapped to the session's script object for it, and only a
		// TypeDefinitionConstructor is accepted as the factory.
		ESValue object = getGtEvaluator().lookupSessionType(evaFactoryObject);
		if (!(object instanceof TypeDefinitionConstructor))
			throw new EcmaScriptException("Invalid EVAFactory object @ " + evaFactoryName);
		return (TypeDefinitionConstructor) object;
	}

	/**
	 * Initialize the constructor for this object
	 * 
	 * @param objdef - the definition that this is based on
	 * @param evaluator - the evaluator
	 * @return a TypeDefinitionConstructor
	 */
	public static TypeDefinitionConstructor initializeConstructor(InterfaceDefinition objdef, Evaluator evaluator) {
		ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
		return new EntityInterfaceDefinitionConstructor(fp, evaluator, op, objdef);
	}
	
	 @Override
	 public ESValue callStaticUserDefinedMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
		 // The result has three states: null means this name is not a class procedure here, while
		 // both true and false route the call to the factory's constructor.
		 Boolean hasClassProcedureSignature = hasClassProcedureSignature(functionName);
		 if (hasClassProcedureSignature != null) {
			 boolean cacheConstructors = SystemProperties.getValueAsBoolean("Kernel.cache.cacheEntityConstructors");
			 if (actualConstructor == null || !cacheConstructors)
				 actualConstructor = (TypeDefinitionConstructor) invokeFactoryMethod(INVOKE_GET_CONSTRUCTOR_PROCEDURE_NAME, ESValue.EMPTY_ARRAY, target);
			 // theThis is cleared for the length of the call and restored in the finally block, so
			 // even a failing call leaves the constructor's previous value in place.
			 ESObject oldTheThis = actualConstructor.setTheThis(null); // this 'sets' and 'unsets' the calling class. Kind of hack but it's actually ok.
			 try {
				 // The original target, not the factory constructor, is passed as the object of
				 // the call.
				 return actualConstructor.doIndirectCall(evaluator, target, functionName, arguments);
			 } catch (NoSuchMethodException e) {
				 throw new EcmaScriptException("Could not invoke '" + functionName + "' on " + target);
			 } finally {
				 actualConstructor.setTheThis(oldTheThis);
			 }
		 } else
			 return super.callStaticUserDefinedMethod(evaluator, target, functionName, hash, arguments);
	 }

	 @Override
	 public boolean hasStaticProcedure(String functionName) {
		 Boolean hasClassProcedureSignature = null;
		 try {
			 // A failed signature lookup is logged, and the procedure is treated as absent.
			 hasClassProcedureSignature = hasClassProcedureSignature(functionName);
		 } catch (EcmaScriptException e) {
			 ShipsLog.out.asError(e);
			ShipsLog.out.asError("Ignored exception and behaved like procedure " + functionName + " not defined  on " + getIdentifiableName());
		 }
		 // Only Boolean.TRUE gives true; null and false both report no static procedure.
		 return hasClassProcedureSignature != null && hasClassProcedureSignature;
	 }
}
