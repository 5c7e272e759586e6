/*
 * Script constructor for unit test process definitions. It reuses the process definition
 * constructor and differs only in the prototype type it produces and in exposing its definition as
 * a UnitTestProcess. initializeConstructor is the entry point: it builds a master prototype from
 * the evaluator's object prototype and passes it, with the function prototype, to the protected
 * constructor.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.UnitTestProcess;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

public class UnitTestProcessConstructor extends ProcessDefinitionConstructor {

    private static final long serialVersionUID = 1515076957607426639L;

    protected UnitTestProcessConstructor(ESObject functionPrototype,
            Evaluator evaluator, UnitTestProcessPrototype userp, UnitTestProcess pdef) {
        super(functionPrototype, evaluator, userp, pdef);
    }

    /** Creates a new UnitTestProcess prototype instance bound to this constructor */
    @Override
    protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) throws EcmaScriptException {
        return new UnitTestProcessPrototype(this, prototype, getEvaluator(), arguments);
    }

    public static TypeDefinitionConstructor initializeConstructor(UnitTestProcess objdef, Evaluator evaluator){
        // Both casts assume that the evaluator's standard prototypes are these concrete types.
        ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();
        UnitTestProcessPrototype userp  = new UnitTestProcessPrototype(op, evaluator);
        return new UnitTestProcessConstructor(fp, evaluator, userp, objdef);
    }

    public final UnitTestProcess getUnitTestProcess(){
        // The constructor accepts only a UnitTestProcess as its definition, and this cast relies
        // on that.
        return (UnitTestProcess)this.getTypeDefinition();
    }
}
