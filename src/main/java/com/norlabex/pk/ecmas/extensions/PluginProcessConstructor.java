package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.PluginProcess;

/**
 * Constructor for PluginProcess types. Instances are PluginProcessPrototype objects tied to this
 * constructor.
 */
public class PluginProcessConstructor extends ProcessDefinitionConstructor
{

    private static final long serialVersionUID = 7460104843802281923L;

    /**
     * Constructor for the PluginProcessConstructor object
     *
     * @param functionPrototype      the function prototype to be used when calling the object
     * @param evaluator              the primary evaluator
     * @param pluginProcessPrototype the master prototype
     * @param pluginProcess          the object to be managed
     */
    public PluginProcessConstructor(ESObject functionPrototype, Evaluator evaluator, PluginProcessPrototype pluginProcessPrototype, PluginProcess pluginProcess)
    {
        super(functionPrototype, evaluator, pluginProcessPrototype, pluginProcess);
    }

    /**
     * Used when the type definition constructor first get created.
     *
     * @param objdef    the primary type definition
     * @param evaluator the primary evaluator
     * @return the PluginProcessConstructor
     */
    public static TypeDefinitionConstructor initializeConstructor(PluginProcess objdef, Evaluator evaluator)
    {
        ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
        PluginProcessPrototype userp = new PluginProcessPrototype(op, evaluator);
        return new PluginProcessConstructor(fp, evaluator, userp, objdef);
    }

    /**
     * creates a prototype object from the given arguments
     */
    @Override
    protected ObjectDefinitionPrototype createPrototype(ESValue arguments[], ESObject prototype) throws EcmaScriptException
    {
        return new PluginProcessPrototype(this, prototype, getEvaluator(), arguments);
    }

}
