/*
 * Script constructor for plugin structure records: it creates a PluginStructurePrototype for each
 * new instance and adds a runPlugin call on top of the record definition behaviour.
 * initializeConstructor wires a new master prototype, built on the evaluator's object prototype,
 * together with the evaluator's function prototype and the PluginStructure definition. Indirect
 * calls named runPlugin expect a tree control and a plugin name and forward them to the tree; any
 * other call goes to the superclass.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.PluginStructure;
import com.norlabex.common.bpd.base.RecordDefinition;

public class PluginStructureConstructor extends RecordDefinitionConstructor
{
    private static final long serialVersionUID = -7068742275062518496L;

    public PluginStructureConstructor(ESObject functionPrototype, Evaluator evaluator, PluginStructurePrototype masterProto, RecordDefinition odef)
    {
        super(functionPrototype, evaluator, masterProto, odef);
    }

    public static TypeDefinitionConstructor initializeConstructor(PluginStructure objdef, FESI.Interpreter.Evaluator evaluator)
    {
        ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
        PluginStructurePrototype masterProto = new PluginStructurePrototype(op, evaluator);
        FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
        return new PluginStructureConstructor(fp, evaluator, masterProto, objdef);
    }

    @Override
    protected RecordDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) throws EcmaScriptException
    {
        // Each construction gets its own prototype, linked to this constructor, the given
        // prototype and the constructor's evaluator.
        return new PluginStructurePrototype(this, prototype, getEvaluator(), arguments);
    }
    
    @Override
    public ESValue doIndirectCall(FESI.Interpreter.Evaluator evaluator, ESObject target, String functionName, FESI.Data.ESValue []arguments) throws EcmaScriptException, NoSuchMethodException 
    {
        ESValue retval = ESUndefined.theUndefined;
        
        int functionHash = functionName.hashCode();
        // The precomputed hash is checked first as a cheap filter, and the full name then confirms
        // the match; runPlugin always yields undefined to the script.
        if (functionHash == PluginStructure.esCMrunPluginHash &&
            functionName.equals("runPlugin"))
        {
            runPlugin(arguments);
        } 
        else 
        {
            retval = super.doIndirectCall(evaluator, target, functionName, arguments);
        }
        
        return retval;
    }
    
    private void runPlugin(FESI.Data.ESValue []arguments) throws EcmaScriptException
    {
        // Checks run in order: exactly two arguments, then a GTTreeControl first, then a string
        // second, and the first failing check throws an EcmaScriptException naming it. For
        // example, runPlugin(tree, 5) passes the count and tree checks but fails on the second
        // argument.
        if (arguments != null && arguments.length == 2)
        {
            GTTreeControl tree = null;
            String pluginName = null;
            
            if (arguments[0] instanceof GTTreeControl)
            {
                tree = (GTTreeControl) arguments[0];
                
                if (arguments[1].isStringValue())
                {
                    pluginName = arguments[1].toString();

                    tree.runPlugin(pluginName);
                } 
                else
                {
                    throw new EcmaScriptException("Argument at position 1 is not of type String");
                }
            } 
            else 
            {
                throw new EcmaScriptException("Argument at position 0 is not of type GTTreeControl");
            }
        }
        else
        {
            throw new EcmaScriptException("Wrong number of arguments supplied");
        }
    }
}
