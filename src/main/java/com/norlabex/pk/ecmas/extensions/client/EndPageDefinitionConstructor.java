/*
 * Exposes an EndPageDefinition to scripts by reusing the standard page constructor base.
 * initializeConstructor pairs a template EndPageDefinitionPrototype, parented to the evaluator's
 * Object prototype, with the given definition under the Function prototype. createPrototype then
 * makes each new object an EndPageDefinitionPrototype bound to this constructor.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.EndPageDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

/**
 * @see StandardPageDefinitionConstructor
 * @see EndPageDefinition
 */
 public class EndPageDefinitionConstructor extends StandardPageDefinitionConstructor
{
    private static final long serialVersionUID = 6074291673043212699L;

    protected EndPageDefinitionConstructor(ESObject functionPrototype,
                                       Evaluator evaluator,
                                       EndPageDefinitionPrototype userp,
                                       EndPageDefinition pdef)
    {
        super(functionPrototype, evaluator, userp, pdef);
    }

    /**
     * Constructed objects are EndPageDefinitionPrototype instances, so their createPage yields an
     * EndPageDefinition rather than a plain standard page. The arguments are not examined.
     */
    protected TypeDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) throws EcmaScriptException
    {
        return new EndPageDefinitionPrototype(this, prototype, getEvaluator());
    }

    public static TypeDefinitionConstructor initializeConstructor(EndPageDefinition objdef, Evaluator evaluator)
    {
        ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();

        EndPageDefinitionPrototype userp = new EndPageDefinitionPrototype(op, evaluator);
        return new EndPageDefinitionConstructor(fp, evaluator, userp, objdef);
    }
}
