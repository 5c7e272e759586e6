/*
 * Script constructor for GTFloatHolder objects. initializeConstructor makes one master prototype
 * whose parent is the given object prototype and stores it in the constructor. Every doConstruct
 * call then creates a new holder on that master, passing the call's arguments along when there are
 * any.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/* package */
class GTFloatHolderConstructor extends GTBuiltInConstructor

{

	private static final long serialVersionUID = -9140603953592137780L;
	
	private GTFloatHolderPrototype masterPrototype = null; 
	
	
	private static final String esClassname = "GTFloatHolder".intern();
	/**
	 * The name is interned and its hash precomputed, so matchesTypename can reject most names with
	 * one int comparison before comparing strings.
	 */
	private static final int esClassnameHash = GTFloatHolderConstructor.esClassname.hashCode(); 
	
	@Override
	public String getESClassName()
	{
		return esClassname;
	}
	
	public static boolean matchesTypename(String name, int hash)
	{
		return hash == esClassnameHash && esClassname.equals(name);
	}
	
	
	
	protected GTFloatHolderConstructor(ESObject functionPrototype, GTFloatHolderPrototype prototype, Evaluator evaluator)
	{
		super(functionPrototype, evaluator, "GTFloatHolder", 2); // name , length of args 
		
		masterPrototype = prototype;
	}

	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
	{   
		// A null argument array counts as zero arguments, which gives the no-argument holder.
		final int numberOfArgs = (arguments == null) ?  0 : arguments.length ;
		
		if (numberOfArgs > 0)
		{
			return new GTFloatHolderPrototype(masterPrototype, getEvaluator(),arguments);
		} 
		
		return new GTFloatHolderPrototype(masterPrototype, getEvaluator());
	}
	
	/**
	 * The ObjectPrototype is the master prototype's parent, and the Function prototype is the
	 * constructor's function prototype.
	 */
	public static GTFloatHolderConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op)
	{	
		GTFloatHolderPrototype prototype = new GTFloatHolderPrototype(op, evaluator);
		return new GTFloatHolderConstructor(evaluator.getFunctionPrototype(),prototype,evaluator);
	}
	
	/**
	 * @return the esClassname
	 */
	public static String getTypename()
	{
		return esClassname;
	}
	
		
}
