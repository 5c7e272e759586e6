/*
 * Supplies the script constructor for list columns. initializeConstructor makes a master prototype
 * parented by the given object prototype, and a constructor that also uses that object prototype
 * as its function prototype. Every construction ignores its arguments and returns a new column
 * prototype whose parent is the master. matchesTypename recognises the type by ListColumn's class
 * name, comparing hashes before strings.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ListColumn;

public class GTListColumnConstructor extends BuiltinFunctionObject
{

    private static final long serialVersionUID = 4186551980381946044L;

    /**
     * Set once in the constructor and used as the parent of every column built by doConstruct.
     */
    private GTListColumnPrototype masterPrototype = null;

    protected GTListColumnConstructor(final ESObject functionPrototype, final GTListColumnPrototype prototype,
            final Evaluator evaluator) {
        super(functionPrototype, evaluator, "GTListColumnConstructor", 0);
        this.masterPrototype = prototype;
    }

    public static GTListColumnConstructor initializeConstructor(final Evaluator evaluator, final ObjectPrototype op)
    {
        final GTListColumnPrototype prototype = new GTListColumnPrototype(op, evaluator);
        // The object prototype itself serves as the function prototype here, instead of the
        // evaluator's function prototype.
        return new GTListColumnConstructor(op, prototype, evaluator);
    }

    @Override
    public ESObject doConstruct(final ESObject thisObject, final ESValue[] arguments) throws EcmaScriptException
    {
        // Arguments and thisObject are not used, so every call yields a column prototype that
        // starts the same way.
        return new GTListColumnPrototype(this.masterPrototype, this.getEvaluator());
    }

    public static boolean matchesTypename(final String propertyName, final int hash)
    {
        return ((hash == ListColumn.getESClassname().hashCode()) && ListColumn.getESClassname().equals(propertyName));
    }
}
