/*
 * Registers a DummyDataSet as a script constructor. initializeConstructor makes a template
 * DummyDataSetPrototype under the evaluator's Object prototype. It hands that template and the
 * data set to a constructor whose prototype is the Function prototype. createPrototype then
 * produces each new script object bound to this constructor.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.DummyDataSet;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

/**
 * @see TypeDefinitionConstructor
 * @see DummyDataSet
 */
public class DummyDataSetConstructor extends TypeDefinitionConstructor
{
	private static final long serialVersionUID = -2746726947249892428L;

	protected DummyDataSetConstructor(ESObject functionPrototype,
    								  Evaluator evaluator,
    								  DummyDataSetPrototype userp,
    								  DummyDataSet pdef)
    {
		super(functionPrototype, evaluator, userp, pdef);
	}

    /**
     * The arguments are ignored. The prototype supplied by the caller becomes the new object's
     * parent and is passed on unchanged.
     */
    protected TypeDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) throws EcmaScriptException
    {
        return new DummyDataSetPrototype(this, prototype, getEvaluator());
    }

    public static TypeDefinitionConstructor initializeConstructor(DummyDataSet objdef, Evaluator evaluator)
    {
        ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();

        DummyDataSetPrototype userp = new DummyDataSetPrototype(op, evaluator);
        return new DummyDataSetConstructor(fp, evaluator, userp, objdef);
    }
}
