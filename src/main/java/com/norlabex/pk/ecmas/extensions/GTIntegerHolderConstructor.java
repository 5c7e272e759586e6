/*
 * Builds the script-side constructor for integer holders. initializeConstructor creates one master
 * prototype whose parent is the given object prototype, then wraps it in a constructor whose
 * function prototype is the evaluator's. Each script construction call makes a new holder whose
 * prototype is that master, filled from the arguments when any are given. matchesTypename and
 * getTypename let callers recognise the type by its class name.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

class GTIntegerHolderConstructor extends GTBuiltInConstructor
{

    private static final long serialVersionUID = 3034864826132128658L;

    /**
     * Shared parent of every holder this constructor builds; set once in the constructor and only
     * read afterwards.
     */
    private GTIntegerHolderPrototype masterPrototype = null;

    // The class name is static to avoid repeating the construction.
    private static final String esClassname = "GTIntegerHolder".intern(); //$NON-NLS-1$
    /**
     * Cached so matchesTypename can reject most names with one int comparison before the string
     * equals.
     */
    private static final int esClassnameHash = esClassname.hashCode();

    @Override
    public String getESClassName()
    {
        return esClassname;
    }

    public static boolean matchesTypename(final String name, final int hash)
    {
        return (hash == esClassnameHash) && esClassname.equals(name);
    }

    protected GTIntegerHolderConstructor(final ESObject functionPrototype, final GTIntegerHolderPrototype prototype,
            final Evaluator evaluator)
    {
        super(functionPrototype, evaluator, "GTIntegerHolder", 5); //$NON-NLS-1$
        this.masterPrototype = prototype;
    }

    @Override
    public ESObject doConstruct(final ESObject thisObject, final ESValue[] arguments) throws EcmaScriptException
    {
        // A null argument array counts as zero arguments, so it takes the value-less path below,
        // where the holder may start at 0 depending on a system property.
        final int numberOfArgs = (arguments == null) ? 0 : arguments.length;
        if (numberOfArgs > 0)
        {
            return new GTIntegerHolderPrototype(this.masterPrototype, this.getEvaluator(), arguments);
        }
        return new GTIntegerHolderPrototype(this.masterPrototype, this.getEvaluator());
    }

    public static GTIntegerHolderConstructor initializeConstructor(final Evaluator evaluator, final ObjectPrototype op)
    {
        // The object prototype is the parent of the master prototype, and the Function prototype is
        // the constructor's function prototype.
        final GTIntegerHolderPrototype prototype = new GTIntegerHolderPrototype(op, evaluator);
        return new GTIntegerHolderConstructor(evaluator.getFunctionPrototype(), prototype, evaluator);
    }

    public static String getTypename()
    {
        return esClassname;
    }

}
