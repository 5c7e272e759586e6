/*
 * Adds script-side construction for list types described by a ListDefinition.
 * initializeConstructor builds the user prototype and this constructor from the evaluator's base
 * prototypes. The constructor installs a hidden asList function that makes a fresh list through
 * doConstruct and adds each call argument to it. Each new list is a ListDefinitionPrototype on the
 * master prototype, and doConstruct calls it once with no arguments before handing it out.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

public class ListDefinitionConstructor extends ObjectDefinitionConstructor {

	private static final long serialVersionUID = 4407742937456152411L;
	private static final String AS_LIST_NAME = "asList";

	/**
	 * @param functionPrototype
	 * @param evaluator
	 * @param userp
	 * @param odef
	 * @throws EcmaScriptException
	 */
	public ListDefinitionConstructor(ESObject functionPrototype, Evaluator evaluator, ListDefinitionPrototype userp, ListDefinition odef) throws EcmaScriptException {
		super(functionPrototype, evaluator, userp, odef);

		// Registered as a hidden property, so asList is stored on the constructor but kept apart
		// from its normal properties; the 1 is its declared argument count.
		putHiddenProperty(AS_LIST_NAME, new BuiltinFunctionObject(evaluator.getFunctionPrototype(), evaluator, AS_LIST_NAME, 1) {

			private static final long serialVersionUID = 6615259583605004257L;

			@Override
			public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
				// thisObject is ignored, so asList gives the same result however it is invoked.
				// Each call starts from a new empty list, so calling asList(a, b) twice yields two
				// separate lists, each with a then b added in argument order.
				ListDefinitionPrototype list = (ListDefinitionPrototype)ListDefinitionConstructor.this.doConstruct();
				for(ESValue argument : arguments) {
					list.add(argument);
				}
				return list;
			}

		});

	}

	/**
	 * Used for the arguments-taking construction path; the arguments go straight to the new
	 * prototype's constructor.
	 */
	protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) throws EcmaScriptException {
		return new ListDefinitionPrototype(this, prototype, this.getEvaluator(), arguments);
	}

    public ESObject doConstruct() throws EcmaScriptException {
        ListDefinitionPrototype theUD = new ListDefinitionPrototype(this, getMasterPrototype(),this.getEvaluator());
        // The new list is called on itself with an empty argument array before it is returned, so
        // callers always get an object that has already gone through that call.
        theUD.callFunction(theUD, new ESObject[0]);
        return theUD;    
    }
    
	/**
	 * Initialize the ListDefinition constructor.
	 * @param objdef ListDefinition that defines this constructor.
	 * @param evaluator The evaluator that handles this object's scope.
	 * @return the new constructor
	 * @throws EcmaScriptException
	 */
	public static TypeDefinitionConstructor initializeConstructor(ListDefinition objdef, Evaluator evaluator) throws EcmaScriptException {
		// Both casts assume the evaluator hands out FESI's standard prototype classes; any other
		// type fails here with ClassCastException before anything is built.
		ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();
		ListDefinitionPrototype userp = new ListDefinitionPrototype(op, evaluator);
		return new ListDefinitionConstructor(fp,evaluator,userp,objdef);
	}

}
