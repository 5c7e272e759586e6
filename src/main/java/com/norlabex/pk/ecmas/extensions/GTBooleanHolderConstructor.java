package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

class GTBooleanHolderConstructor extends GTBuiltInConstructor {
    private static final long serialVersionUID = -6589619911090721456L;
    private GTBooleanHolderPrototype masterPrototype = null;
    /**
     * Interned so the name is the canonical String instance.
     */
    private static final String esClassname = "GTBooleanHolder".intern();
    private static final int esClassnameHash = esClassname.hashCode();


	/**
	 * Overriden in objects that need a different global name
	 * to understand what type of object they manipulate
	 */
	@Override
	public String getESClassName() {
		return esClassname;
	}

	/**
	 * Check the type of an object stored in the interpreter
	 * @param classname	the classname we want to check
	 * @param classnameHash	the hash corresponding to this classname
	 * @return	true if the typename represented by the hash corresponds
	 * 			to the classname
	 */
	public static boolean matchesTypename(String classname, int classnameHash) {
		// The int hash comparison rejects most names cheaply before the string equals runs.
		return (classnameHash==esClassnameHash) && esClassname.equals(classname);
	}
	
	/**
	 * Constructor
	 */	
    protected GTBooleanHolderConstructor(ESObject functionPrototype, GTBooleanHolderPrototype prototype, Evaluator evaluator) {
        super(functionPrototype, evaluator, "GTBooleanHolder", 5);
        this.masterPrototype = prototype;
    }
    
    /**
     * Constructor of objects
     */
    @Override
    public ESObject doConstruct(ESObject thisObject, ESValue args[]) throws EcmaScriptException {
        int numberOfArgs = (args == null ? 0 : args.length);
        if (numberOfArgs > 0) {
            // Arguments go to the prototype only when at least one is given; null and empty arrays
            // both take the no-argument form.
            return new GTBooleanHolderPrototype(masterPrototype, getEvaluator(), args);
        } else {
    		return new GTBooleanHolderPrototype(masterPrototype, getEvaluator());
        }
    }
    
    /**
     * Initializer for the constructor
     * @param evaluator	The evaluator
     * @return 			The new constructor
     */
    public static GTBooleanHolderConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op) {        
    	// op is the prototype's parent; the Function prototype is the constructor's function prototype.
    	GTBooleanHolderPrototype prototype = new GTBooleanHolderPrototype(op, evaluator);
        return new GTBooleanHolderConstructor(evaluator.getFunctionPrototype(), prototype, evaluator);
    }

    public static String getTypename() {
       return esClassname;
    }
}
