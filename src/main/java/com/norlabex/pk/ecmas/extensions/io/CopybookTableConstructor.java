/*
 * Registers copybook tables as a script type. initializeConstructor builds a shared master
 * prototype and the constructor that wraps a CopybookTable definition. createPrototype then makes
 * one CopybookTablePrototype for each script construction and passes it the call arguments.
 * matchesTypename tests a type name against the table's script class name.
 */
package com.norlabex.pk.ecmas.extensions.io;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.CopybookTable;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionConstructor;

public class CopybookTableConstructor extends ListDefinitionConstructor {

	private static final long serialVersionUID = 7324316350260997127L;

	/**
	 * 
	 * @param functionPrototype
	 * @param evaluator
	 * @param userPrototype
	 * @param od
	 * @throws EcmaScriptException
	 */
	protected CopybookTableConstructor(ESObject functionPrototype, Evaluator evaluator,
			CopybookTablePrototype userPrototype, CopybookTable od) throws EcmaScriptException {
		super(functionPrototype, evaluator, userPrototype, od);
	}

	/**
	 * 
	 * @param arguments
	 * @param prototype
	 * @return
	 * @throws EcmaScriptException
	 */
	@Override
	protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) throws EcmaScriptException{
		// Called once per construction; the new instance is linked to this constructor and to the
		// given prototype, and receives the raw arguments without any checks here.
		return new CopybookTablePrototype(this, prototype, this.getEvaluator(), arguments);
	}

	/**
	 * 
	 * @param td
	 * @param evaluator
	 * @return
	 * @throws EcmaScriptException
	 */
	static public TypeDefinitionConstructor initializeConstructor(CopybookTable td, Evaluator evaluator) throws EcmaScriptException {

		// The master prototype hangs off the evaluator's Object prototype, while the constructor
		// takes the Function prototype; either cast throws ClassCastException if the evaluator
		// returns other types.
		ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
		CopybookTablePrototype userp = new CopybookTablePrototype(op, evaluator);

		return new CopybookTableConstructor(fp, evaluator, userp, td);
	}

	/**
	 * Computed once when the class loads, so matchesTypename can reject most names with one int
	 * compare before the string equals.
	 */
	private static int classNameHash = CopybookTable.getESClassname().hashCode();
	
	/**
	 * 
	 * @param name
	 * @param nameHash
	 * @return
	 */
	public static boolean matchesTypename(String name, int nameHash){

		return (classNameHash == nameHash) && CopybookTable.getESClassname().equals(name);
	}

}
