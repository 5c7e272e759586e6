/*
 * FESI prototype for bean objects whose constructors all pass straight through to
 * ObjectDefinitionPrototype. It refuses freezing and has its own static ObjectTranslator, separate
 * from the one in BeanObjectConstructor.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.BeanObject;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

@SuppressWarnings("deprecation")
class BeanObjectPrototype extends ObjectDefinitionPrototype 
{
	private static final long serialVersionUID = -1341324814274490101L;
	private final static ObjectTranslator objectTranslator = new ObjectTranslator() ;

	public BeanObjectPrototype(BeanObjectConstructor constructor, ESObject functionPrototype, Evaluator evaluator,
			ESValue[] arguments) throws EcmaScriptException 
	{
		super(constructor, functionPrototype, evaluator,arguments) ;
	}

	public BeanObjectPrototype(BeanObjectConstructor constructor, ESObject functionPrototype, Evaluator evaluator,
			BeanObject objdef) throws EcmaScriptException 
	{
		super(constructor, functionPrototype, evaluator);
	}


	public BeanObjectPrototype(ESObject prototype, Evaluator evaluator) 
	{
		super(prototype, evaluator) ;
	}

	/**
	 * Hands the call to ExceptionService instead of freezing the object.
	 */
	@Override
	public void freeze() throws TypeError 
	{
		ExceptionService.throwCannotBeFrozen() ;
	}

	public ObjectTranslator getObjectTranslator() 
	{
		return objectTranslator ;
	}

}
