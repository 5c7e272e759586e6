/*
 * Constructor for objects built from an ObjectDefinition that hands out a single static
 * ObjectTranslator shared by all its instances.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ObjectDefinition;

@SuppressWarnings("deprecation")
public class BeanObjectConstructor extends ObjectDefinitionConstructor 
{
	private static final long serialVersionUID = 8311516030989970474L;
	private final static ObjectTranslator objectTranslator = new ObjectTranslator();

	public BeanObjectConstructor(ESObject functionPrototype, Evaluator evaluator, 
			ESObject userp, ObjectDefinition odef) 
	{
		super(functionPrototype, evaluator, userp, odef);
	}

	protected ObjectTranslator getObjectTranslator() 
	{
		return objectTranslator ;
	}
}
