/*
 * Script constructor for query definitions. initializeConstructor wraps a CommonQueryDefinition
 * with the evaluator's function prototype and a null third argument. createPrototype gives each
 * new script object a CommonQueryDefinitionPrototype tied to this constructor and its definition.
 */
package com.norlabex.pk.ecmas.extensions.workflow;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.CommonQueryDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

public class CommonQueryDefinitionConstructor extends TypeDefinitionConstructor
{
    private static final long serialVersionUID = -7176786671253649754L;
    CommonQueryDefinitionPrototype masterPrototype = null;
    
    public CommonQueryDefinitionConstructor(ESObject functionPrototype, Evaluator evaluator, ESObject userp, TypeDefinition odef)
    {
        super(functionPrototype, evaluator, userp, odef);
    }
    
    protected TypeDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) throws EcmaScriptException
    {
        // The cast assumes the stored TypeDefinition is a CommonQueryDefinition.
        // initializeConstructor guarantees this, but the public constructor accepts any
        // TypeDefinition, and another kind would throw ClassCastException here.
        return new CommonQueryDefinitionPrototype(this, prototype, getEvaluator(), (CommonQueryDefinition)getTypeDefinition());
    }
    
    public static TypeDefinitionConstructor initializeConstructor(CommonQueryDefinition objdef, Evaluator evaluator)
    {
        // The cast throws ClassCastException if the evaluator's function prototype is of another
        // type.
        FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype(); 
        return new CommonQueryDefinitionConstructor(fp, evaluator, null, objdef);
    }
}
