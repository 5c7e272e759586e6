/*
 * Holds the behaviour shared by the standard page prototypes. Each instance owns a page object
 * from the subclass's createPage, and scripts use setMarkupText and getMarkupText on it. Writes
 * always go to the local page. Reads go through getPage, which prefers the local page once it has
 * markup and otherwise falls back to the type definition held by the constructor.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.StandardPageDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

public abstract class StandardPageDefinitionPrototype extends TypeDefinitionPrototype {

	private static final long serialVersionUID = -4848226312547109190L;

	/**
	 * Runs after the superclass constructor returns, calling the subclass override, which in the
	 * shown subclasses only constructs a new definition.
	 */
	private StandardPageDefinition page = createPage();

	public StandardPageDefinitionPrototype(StandardPageDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator) {
		super(constructor, prototype, evaluator);
	}

	public StandardPageDefinitionPrototype(ESObject prototype, Evaluator evaluator) {
		super((StandardPageDefinitionConstructor)null, prototype, evaluator);
	}

	abstract StandardPageDefinition createPage();

	public StandardPageDefinition getPage() {
		StandardPageDefinition myPage;
		// Until this instance's page holds non-null markup, reads come from the constructor's
		// shared definition; after setMarkupText stores a value, the local page is used.
		if (page.getMarkupText() != null)
			myPage = page;
		else
			myPage = (StandardPageDefinition)getConstructor().getTypeDefinition();
		return myPage;
	}

	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionname, int functionhash, ESValue[] arguments) throws EcmaScriptException {
		ESValue toreturn = null;
		if (functionhash == StandardPageDefinition.esIMsetMarkupTextHash && functionname.equals("setMarkupText")) {
			int argsLength = arguments.length;
			if ( argsLength != 1 )
				throw new EcmaScriptException("Wrong number of arguments for java constructor "
						+ StandardPageDefinition.getESClassname());
			ESValue esMarkupText = arguments[0];
			// Any argument whose getTypeOf is not 5 is rejected, and the error message gives its
			// typeof string.
			if (esMarkupText.getTypeOf() != 5)
				throw new EcmaScriptException("Cannot use " + esMarkupText.getTypeofString()
						+ " as parameter for java constructor " + StandardPageDefinition.getESClassname());
			// toreturn stays null in this branch, so the call returns null.
			page.setMarkupText(esMarkupText.toString());
		} else if (functionhash == StandardPageDefinition.esIMgetMarkupTextHash && functionname.equals("getMarkupText")) {
			toreturn = new ESString(getPage().getMarkupText());
		} else {
			toreturn = super.callInstanceBuiltInMethod(evaluator, target, functionname, functionhash, arguments);
		}
		return toreturn;
	}

}
