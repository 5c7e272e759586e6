/*
 * Exposes a MetaDefinition to scripts as a constructor. initializeConstructor sets up a template
 * MetaDefinitionPrototype without a constructor under the evaluator's Object prototype. It binds
 * that template and the definition to a constructor whose prototype is the Function prototype.
 * createPrototype then makes each script-built object a MetaDefinitionPrototype whose setters
 * write into that one MetaDefinition.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.MetaDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

/**
 * @see TypeDefinitionConstructor
 * @see MetaDefinition
 */
 public class MetaDefinitionConstructor extends TypeDefinitionConstructor
{
    private static final long serialVersionUID = -2050082400700830781L;

    protected MetaDefinitionConstructor(ESObject functionPrototype,
                                       Evaluator evaluator,
                                       MetaDefinitionPrototype userp,
                                       MetaDefinition pdef)
    {
        super(functionPrototype, evaluator, userp, pdef);
    }

    /**
     * The arguments are ignored, and the caller-supplied prototype becomes the new object's
     * parent.
     */
    protected TypeDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) throws EcmaScriptException
    {
        return new MetaDefinitionPrototype(this, prototype, getEvaluator());
    }

    public static TypeDefinitionConstructor initializeConstructor(MetaDefinition objdef, Evaluator evaluator)
    {
        ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();

        MetaDefinitionPrototype userp = new MetaDefinitionPrototype(op, evaluator);
        return new MetaDefinitionConstructor(fp, evaluator, userp, objdef);
    }
}
