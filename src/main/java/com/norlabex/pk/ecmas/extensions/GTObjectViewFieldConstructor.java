package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ObjectViewField;

/**
 * Allows to build Dynamic Object Views at run time.
 */
public class GTObjectViewFieldConstructor extends GTBuiltInConstructor {

    private static final long serialVersionUID = -6904205300659978379L;
    
    /**
     * Stays null when created through initializeConstructor. Instances then get a null prototype.
     */
    private GTObjectViewFieldPrototype masterPrototype = null;
    
    protected GTObjectViewFieldConstructor(ESObject functionPrototype,
            GTObjectViewFieldPrototype prototype, Evaluator evaluator) {
        super(functionPrototype, evaluator, ObjectViewField.getESClassname(), 0);
        this.masterPrototype = prototype;
    }
    
    /**
     * Creates and returns the Base object for our new instance
     *
     * @param thisObject "This" instance for constructor
     * @param arguments  Call arguments on function
     * @return New instance object
     * @exception EcmaScriptException Reported script error
     */
    @Override
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
            throws EcmaScriptException {

        // The arguments are passed on unchanged, so checking them is left to
        // GTObjectViewFieldPrototype.
        return new GTObjectViewFieldPrototype(this.masterPrototype, getEvaluator(), arguments);
    }

    /**
     * Determines if the providedtype name specified in the parameters matches
     * this type of object.
     */
    public static boolean matchesTypename(String name, int nameHash) {
        // The hash is compared first as a cheap filter before the string comparison.
        return ObjectViewField.getESClassname().hashCode() == nameHash &&
        	   ObjectViewField.getESClassname().equals(name);
    }
    
    /**
     * Create and initialize a constructor for this type. No master prototype
     * is provided to the constructor.
     *
     * @param evaluator Evaluator instance of the interpreter
     * @param objectPrototype Standard object prototype
     * @return the new constructor
     */
    public static GTObjectViewFieldConstructor initializeConstructor(
            GtEvaluator evaluator, ObjectPrototype objectPrototype) {

        // No master prototype is supplied. Every object this constructor builds is created with a
        // null prototype.
        return new GTObjectViewFieldConstructor(
                objectPrototype, null, evaluator);
    }
    
}
