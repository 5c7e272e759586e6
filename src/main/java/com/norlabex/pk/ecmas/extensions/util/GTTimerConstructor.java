package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTTimer;

public class GTTimerConstructor extends BuiltinFunctionObject
{
	private static final long serialVersionUID = 8110309586584056745L;

	/** Prototype to assign to any new objects **/
    private GTTimerPrototype masterPrototype = null;

    /**
     * Protected Constructor.
     */
    protected GTTimerConstructor(ESObject functionPrototype, GTTimerPrototype prototype, Evaluator evaluator)
    {
        // Registered under the name "GTTimerConstructor" with a declared length of 0.
        super(functionPrototype, evaluator, "GTTimerConstructor", 0);
        this.masterPrototype = prototype;
    }

    @Override
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        // Arguments are ignored; every new timer gets the single prototype created in
        // initializeConstructor as its prototype.
        return new GTTimerPrototype(masterPrototype, this.getEvaluator());
    }

    /**
     * Initialize the function, returning its function object.
     */
    static public GTTimerConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op)
    {
        // This prototype's own prototype is the evaluator's object prototype; op only becomes the
        // constructor function's prototype.
        GTTimerPrototype prototype = new GTTimerPrototype(evaluator);
        GTTimerConstructor constructor;
        constructor = new GTTimerConstructor(op, prototype, evaluator);
        return constructor;
    }

    /**
     * Essentially does this represent a GTTimer class?
     * @param name the type name
     * @param nameHash hash code of the type name
     * @return true if the name matches
     */
    public static boolean matchesTypename(String name, int nameHash)
    {
        // The hash is checked first as a cheap filter, then equals rules out collisions.
        return GTTimer.getESClassname().hashCode() == nameHash && GTTimer.getESClassname().equals(name);
    }
}
