package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.PluginContext;

/**
 * The PluginContextConstructor class is used for constructing the objects that compose an inheritance
 * chain in a PluginContext.
 *
 */
public class PluginContextConstructor extends RecordDefinitionConstructor
{

    private static final long serialVersionUID = -8475058407824141880L;

    /**
     * @param functionPrototype the Function prototype
     * @param evaluator         the primary evaluator
     * @param masterProto       the master prototype
     * @param odef              the primary type definition
     */
    protected PluginContextConstructor(ESObject functionPrototype, Evaluator evaluator, PluginContextPrototype masterProto, PluginContext odef)
    {
        super(functionPrototype, evaluator, masterProto, odef);
    }

    /**
     * Used when the type definition constructor first get created.
     *
     * @param objdef    the primary type definition
     * @param evaluator the primary evaluator
     * @return the PluginContextConstructor
     */
    public static TypeDefinitionConstructor initializeConstructor(PluginContext objdef, Evaluator evaluator)
    {
        ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
        PluginContextPrototype masterProto = new PluginContextPrototype(op, evaluator);
        FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();

        return new PluginContextConstructor(fp, evaluator, masterProto, objdef);
    }

    /**
     * Constructs a context linked to the given super instance.
     *
     * @param superInstance the context of the superclass, may be null
     */
    public ESObject doConstruct(PluginContextPrototype superInstance) throws EcmaScriptException
    {
        return new PluginContextPrototype(this, getMasterPrototype(), getEvaluator(), new ESValue[0], superInstance);
    }

}
