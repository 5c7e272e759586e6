/*
 * Exposes a CookieDefinition to the script engine as a constructor function. initializeConstructor
 * builds a template prototype under the evaluator's Object prototype. It binds that template and
 * the definition to a new constructor whose own prototype is the evaluator's Function prototype.
 * Each script-level construction then yields a fresh CookieDefinitionPrototype tied to this
 * constructor, and every such object reads and writes the one CookieDefinition held here.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.CookieDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

/**
 * @see TypeDefinitionConstructor
 * @see CookieDefinition
 */
 public class CookieDefinitionConstructor extends TypeDefinitionConstructor
{
    private static final long serialVersionUID = 551651700912868455L;

    protected CookieDefinitionConstructor(ESObject functionPrototype,
                                       Evaluator evaluator,
                                       CookieDefinitionPrototype userp,
                                       CookieDefinition pdef)
    {
        super(functionPrototype, evaluator, userp, pdef);
    }

    /**
     * Both the arguments and the prototype passed in are ignored. The new object always takes the
     * master prototype from the base class rather than the caller's prototype.
     */
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments,
                                ESObject prototype)
        throws EcmaScriptException
    {
        //No arguments allowed to this constructor. ==> no check ;o)
        return new CookieDefinitionPrototype(this, getMasterPrototype(), getEvaluator());
    }

    public static TypeDefinitionConstructor initializeConstructor(CookieDefinition objdef, Evaluator evaluator)
    {
        ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();

        CookieDefinitionPrototype userp = new CookieDefinitionPrototype(op, evaluator);
        return new CookieDefinitionConstructor(fp, evaluator, userp, objdef);
    }
}
