/*
 * Exposes a script constructor named GTParagraphContent, with declared length 0, that builds
 * paragraph-content objects. initializeConstructor makes one master prototype on top of the object
 * prototype. Each later construct call returns a new GTParagraphContentPrototype that inherits
 * from that master and ignores all arguments.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTParagraphContent;

class GTParagraphContentConstructor extends BuiltinFunctionObject {

	private static final long serialVersionUID = -3223090789646243063L;
	private GTParagraphContentPrototype masterPrototype = null;

	protected GTParagraphContentConstructor(ESObject functionPrototype, GTParagraphContentPrototype prototype,
			Evaluator evaluator) {
		super(functionPrototype, evaluator, "GTParagraphContent", 0);
		this.masterPrototype = prototype;
	}

	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) {
		return new GTParagraphContentPrototype(masterPrototype, getEvaluator());
	}

	public static GTParagraphContentConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op) {
		GTParagraphContentPrototype prototype = new GTParagraphContentPrototype(op, evaluator);
		return new GTParagraphContentConstructor(op, prototype, evaluator);
	}
	
	public static boolean matchesTypename(String name, int nameHash) {
		// The cheap hash comparison runs first, so most mismatches skip the string equality test;
		// both conditions must hold.
		return ((nameHash == GTParagraphContent.getESClassname().hashCode()) && GTParagraphContent.getESClassname().equals(name));
	}

}
