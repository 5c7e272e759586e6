package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.GTBuiltInConstructor;

/**
 * Script constructor for GTResultSetHolder objects.
 */
public class GTResultSetHolderConstructor  extends GTBuiltInConstructor {

	private static final long serialVersionUID = 8259507838551479695L;
	
    private GTResultSetHolderPrototype masterPrototype = null;

    //	 Typename matching
    private static final String esClassname = "GTResultSetHolder".intern();
	private static final int esClassnameHash = esClassname.hashCode();
    public String getESClassName() {
	return esClassname;
    }

 	@SuppressWarnings("unused")
 	public static boolean matchesTypename(String name, int hash) {
 		return (hash == esClassnameHash && esClassname.equals(name));
 	}

    protected GTResultSetHolderConstructor(ESObject functionPrototype, GTResultSetHolderPrototype prototype, Evaluator evaluator) {
        super(functionPrototype, evaluator, "GTResultSetHolder", 5);
        masterPrototype = prototype;
    }
    
    /**
     * Creates a new GTResultSetHolder, initialized from the arguments when any are given.
     */
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
        // A null argument array counts as no arguments.
        int numberOfArgs = arguments == null ? 0 : arguments.length;
        if (numberOfArgs > 0) {

        	// We have an argument, use it to initialize a new fully formed GTResultSetHolder
        	return new GTResultSetHolderPrototype(masterPrototype, getEvaluator(), arguments);
        }
        // Without arguments the holder starts empty.
        return new GTResultSetHolderPrototype(masterPrototype, getEvaluator());
    }


    /**
     * The shared prototype hangs off op, and the constructor off the Function prototype. Every
     * instance built later uses that prototype as its parent.
     */
    public static GTResultSetHolderConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op) {
        GTResultSetHolderPrototype prototype = new GTResultSetHolderPrototype(op, evaluator);
        return new GTResultSetHolderConstructor(evaluator.getFunctionPrototype(), prototype, evaluator);
    }
    
    public static String getTypename() {
	return esClassname;
    }
}
