/*
 * Builds the script-side constructor for a classic script definition: initializeConstructor
 * creates a template ClassicScriptPrototype and a ClassicScriptConstructor around it, then links
 * the two. Instances cannot be made with new, because doConstruct yields null, so scripts reach
 * the definition only through the constructor and its shared prototype.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ClassicScript;
import com.norlabex.common.util.logging.ShipsLog;

class ClassicScriptConstructor extends RemoteObjectConstructor
{
	private static final long serialVersionUID = -1919004057037045991L;

	protected ClassicScriptConstructor(ESObject functionPrototype, Evaluator evaluator, ClassicScriptPrototype userp, ClassicScript pdef)
	{
		super(functionPrototype, evaluator, userp, pdef);
	}

	/**
	 * The new operator is not supported for classic scripts; always returns null.
	 */
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments, ESObject prototype) throws EcmaScriptException
	{
		return null;
	}

	public static TypeDefinitionConstructor initializeConstructor(ClassicScript objdef, Evaluator evaluator) throws EcmaScriptException
	{
		ShipsLog.out.asDebug("Entered ClassicScriptConstructor.initializeConstructor");
		
		ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
		ClassicScriptPrototype userp = new ClassicScriptPrototype(op, evaluator);
		ClassicScriptConstructor constructor = new ClassicScriptConstructor(fp, evaluator, userp, objdef);
		// The prototype exists before its constructor, so the back-link can only be set after both
		// objects are built.
		userp.setConstructor(constructor);
		return constructor;
	}
}
