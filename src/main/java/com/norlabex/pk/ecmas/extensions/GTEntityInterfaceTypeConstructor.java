package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.EntityInterfaceDefinition;
import com.norlabex.common.bpd.base.GTEntityInterfaceType;
import com.norlabex.common.bpd.base.ObjectDefinition;

/**
 * Constructor for GTEntityInterfaceType script objects.
 */
public class GTEntityInterfaceTypeConstructor extends
		GTInterfaceDefinitionTypeConstructor {
	/**
	 * Serial version of this class
	 */
	private static final long serialVersionUID = 1L;
	
	public GTEntityInterfaceTypeConstructor(ESObject functionPrototype,
			Evaluator evaluator, ESObject userp, ObjectDefinition odef) {
		super(functionPrototype, evaluator, userp, odef);
	}
	
	/**
	 * Builds an instance for a given interface definition; the overload below builds one without a
	 * definition.
	 */
	public GTEntityInterfaceTypePrototype doConstruct(EntityInterfaceDefinition interfaceDef) throws EcmaScriptException {
		return new GTEntityInterfaceTypePrototype(this, getMasterPrototype(), getEvaluator(),
				interfaceDef);
	}
	
	public ESObject doConstruct() throws EcmaScriptException {
		return new GTEntityInterfaceTypePrototype(this, getMasterPrototype(), getEvaluator());
	}
	
	public static boolean matchesTypename(String propertyName, int hash) {
		// The cheap hash compare runs first; equals decides.
		return
		GTEntityInterfaceType.getESClassname().hashCode() == hash &&
		GTEntityInterfaceType.getESClassname().equals(propertyName);
	}
	
	/**
	 * Initialize the GTEntityInterface constructor
	 * @param eval the evaluator that will reference the constructor
	 * @param eop The Object prototype for this constructor
	 *
	 * @return the newly create GTEntityInterface constructor
	 */
	public static ESValue initializeConstructor(GtEvaluator eval, ESObject eop) {
		// Every call makes a new master prototype and a new GTEntityInterfaceType as its object
		// definition.
		return new GTEntityInterfaceTypeConstructor(eval.getFunctionPrototype(), eval, 
				new GTEntityInterfaceTypePrototype(eop, eval), new GTEntityInterfaceType());
	}

	/**
	 * No constructor is created for an ObjectPrototype.
	 * @return always null
	 */
	public static GTEntityInterfaceTypeConstructor initializeConstructor(GtEvaluator eval,
			ObjectPrototype eop) {
		// This overload builds nothing and returns null. Java picks between the two by the static
		// type of eop, so only an ESObject argument yields a constructor.
		return null;
	}

}
