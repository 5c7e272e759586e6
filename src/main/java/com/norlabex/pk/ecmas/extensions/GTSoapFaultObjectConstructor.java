/*
 * Script constructor for SOAP fault objects. initializeConstructor(Evaluator) builds a template
 * fault prototype on the evaluator's object prototype and wraps it in this constructor.
 * doConstruct creates a separate fault object whose prototype is this constructor and passes it
 * the constructor arguments. matchesTypename lets callers recognise the fault class name when
 * resolving names.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTSoapFaultObject;

public class GTSoapFaultObjectConstructor extends ObjectDefinitionConstructor 
{
	private static final long serialVersionUID = -5999331987512122402L;
	
    public GTSoapFaultObjectConstructor(ESObject functionPrototype,
            Evaluator evaluator, GTSoapFaultObjectPrototype sfop) {
		super(functionPrototype, evaluator, sfop, null);
	}

	public static TypeDefinitionConstructor initializeConstructor(
            Evaluator evaluator) throws EcmaScriptException {
        ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
        GTSoapFaultObjectPrototype userp = new GTSoapFaultObjectPrototype(op, evaluator);
        return new GTSoapFaultObjectConstructor(fp, evaluator, userp);
	}

	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments, ESObject prototype) throws EcmaScriptException 
    {
        GTSoapFaultObjectPrototype edp = new 
            GTSoapFaultObjectPrototype(this, this.getEvaluator());
        // The constructor arguments are passed to the new object's callFunction before it is
        // returned.
        edp.callFunction(edp, arguments);
        return edp;
	}

    public static boolean matchesTypename(String propertyName, int hash) {
        // The hash is checked first as a cheap filter; string equality confirms the match.
        return hash == GTSoapFaultObject.getESClassname().hashCode() 
            && GTSoapFaultObject.getESClassname().equals(propertyName);
    }

    public static GTSoapFaultObjectConstructor initializeConstructor(
            GtEvaluator evaluator, ObjectPrototype prototype) {
        return null;
    }
	
	
}
