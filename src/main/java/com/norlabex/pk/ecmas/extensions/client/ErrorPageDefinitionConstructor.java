/*
 * Exposes an ErrorPageDefinition to scripts through the standard page constructor base.
 * initializeConstructor pairs a template ErrorPageDefinitionPrototype, parented to the evaluator's
 * Object prototype, with the given definition under the Function prototype. createPrototype then
 * makes every later script object an ErrorPageDefinitionPrototype bound to this constructor and to
 * the prototype passed in.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ErrorPageDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

/**
 * @see StandardPageDefinitionConstructor
 * @see ErrorPageDefinition
 */
 public class ErrorPageDefinitionConstructor extends StandardPageDefinitionConstructor
{
    private static final long serialVersionUID = -5121004104464124040L;

    protected ErrorPageDefinitionConstructor(ESObject functionPrototype,
                                       Evaluator evaluator,
                                       ErrorPageDefinitionPrototype userp,
                                       ErrorPageDefinition pdef)
    {
        super(functionPrototype, evaluator, userp, pdef);
    }

    /**
     * The arguments are not examined. The resulting object's createPage produces an
     * ErrorPageDefinition rather than a plain standard page.
     */
    protected TypeDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) throws EcmaScriptException
    {
        return new ErrorPageDefinitionPrototype(this, prototype, getEvaluator());
    }

    public static TypeDefinitionConstructor initializeConstructor(ErrorPageDefinition objdef, Evaluator evaluator)
    {
        ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();

        ErrorPageDefinitionPrototype userp = new ErrorPageDefinitionPrototype(op, evaluator);
        return new ErrorPageDefinitionConstructor(fp, evaluator, userp, objdef);
    }
}
