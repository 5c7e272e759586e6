/*
 * Exposes a LeftTopDecoration to scripts as a constructor function. initializeConstructor builds a
 * template LeftTopDecorationPrototype with no constructor under the evaluator's Object prototype.
 * It binds that template and the decoration to a new constructor under the Function prototype.
 * createPrototype then gives each script-built object this constructor, through which the object
 * reads the shared decoration's markup.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.LeftTopDecoration;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

/**
 * @see TypeDefinitionConstructor
 * @see LeftTopDecoration
 */
 public class LeftTopDecorationConstructor extends TypeDefinitionConstructor
{
    private static final long serialVersionUID = 6644358973756178627L;

    protected LeftTopDecorationConstructor(ESObject functionPrototype,
                                       Evaluator evaluator,
                                       LeftTopDecorationPrototype userp,
                                       LeftTopDecoration pdef)
    {
        super(functionPrototype, evaluator, userp, pdef);
    }

    protected TypeDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) throws EcmaScriptException
    {
        return new LeftTopDecorationPrototype(this, prototype, getEvaluator());
    }

    public static TypeDefinitionConstructor initializeConstructor(LeftTopDecoration objdef, Evaluator evaluator)
    {
        ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();

        // LeftTopDecorationPrototype has only the three-argument constructor, so the missing
        // constructor is passed as an explicit null.
        LeftTopDecorationPrototype userp = new LeftTopDecorationPrototype(null, op, evaluator);
        return new LeftTopDecorationConstructor(fp, evaluator, userp, objdef);
    }
}
