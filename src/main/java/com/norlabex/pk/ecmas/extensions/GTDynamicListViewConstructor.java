/*
 * Builds the script constructor for dynamic list views. initializeConstructor creates one master
 * GTDynamicListViewPrototype and the constructor that holds it. Each later script construction
 * makes a new prototype whose prototype object is that master. matchesTypename tells whether a
 * type name refers to this type.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTDynamicListView;

public class GTDynamicListViewConstructor extends BuiltinFunctionObject
{
	/** 
	 * Serial version.
	 */
	private static final long serialVersionUID = 4186551980381946044L;

	/**
	 * Set once by the constructor; every object made by doConstruct inherits from it.
	 */
	private GTDynamicListViewPrototype masterPrototype = null;
	
	/** 
	 * Construct an object of this type. 
	 */
	protected GTDynamicListViewConstructor(
		ESObject functionPrototype,
		GTDynamicListViewPrototype prototype,
		Evaluator evaluator)
	{
		super(functionPrototype, evaluator, "GTDynamicListViewConstructor", 0);
		this.masterPrototype = prototype;		
	}	
	
	/**
	 * @param parent
	 * @param op
	 * @return GTDynamicListView constructor
	 */
	public static GTDynamicListViewConstructor initializeConstructor(
		Evaluator parent,
		ObjectPrototype op)
	{
		// Create the prototypes
		GTDynamicListViewPrototype prototype =
			new GTDynamicListViewPrototype(op, parent);
		
		// Create the associated constructors
		return new GTDynamicListViewConstructor(op, prototype, parent);
	}
	
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
	{
		// The arguments are ignored, so new with any arguments yields a view that starts with its
		// own fresh view definition.
		return new GTDynamicListViewPrototype(masterPrototype, getEvaluator());
	}

	public static boolean matchesTypename(String typeName, int hash)
	{
		// The cheap hash is compared first, and the full string only when the hashes agree.
		if (hash == GTDynamicListView.getESClassname().hashCode())
		{
			if (GTDynamicListView.getESClassname().equals(typeName))
			{
				return true;
			}
		}
		return false;
	}
}
