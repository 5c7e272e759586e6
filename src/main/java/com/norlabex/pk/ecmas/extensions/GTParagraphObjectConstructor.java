/*
 * Supplies the script constructor for GTParagraphObject. initializeConstructor builds one master
 * prototype, and each script construction returns a new GTParagraphObjectPrototype built from that
 * master, the evaluator and the call's arguments. The constructor also exposes read-only numeric
 * constants for paragraph object types and actions. These are matched by hash and then by name,
 * writes to them throw, and all other properties use the normal function object handling.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTParagraphObject;

public class GTParagraphObjectConstructor extends BuiltinFunctionObject {

	private static final long serialVersionUID = -7076749279462482818L;
	/**
	 * The master prototype passed to every object this constructor creates.
	 */
	private GTParagraphObjectPrototype masterPrototype = null;

	protected GTParagraphObjectConstructor(ESObject functionPrototype,
			GTParagraphObjectPrototype prototype, Evaluator evaluator) {
		super(functionPrototype, evaluator, "GTParagraphObject", 5);
		masterPrototype = prototype;
	}

	/**
	 * thisObject is ignored; the arguments go unchanged to the new prototype's constructor.
	 */
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
			throws EcmaScriptException {
		return new GTParagraphObjectPrototype(masterPrototype, getEvaluator(),
				arguments);
	}

	public static GTParagraphObjectConstructor initializeConstructor(
			Evaluator evaluator, ObjectPrototype objectPrototype) {

		GTParagraphObjectPrototype prototype = new GTParagraphObjectPrototype(
				evaluator);
		return new GTParagraphObjectConstructor(
				objectPrototype, prototype, evaluator);
	}

	/**
	 * True only when the name equals the class name GTParagraphObject reports, checking the hash
	 * first and then the full string.
	 */
	public static boolean matchesTypename(String name, int nameHash) {
		return (nameHash == GTParagraphObject.getESClassname().hashCode() && GTParagraphObject
				.getESClassname().equals(name));
	}

	/**
	 * Type and action values overlap: TYPE_TEXT and ACTION_DONOTHING are both 0, and TYPE_IMAGE
	 * and ACTION_LISTSELECT are both 1, so a number alone doesn't show which set it came from.
	 */
	public ESValue getPropertyIfAvailable(String name, int nameHash)
			throws EcmaScriptException {
		if (nameHash == GTParagraphObject.esCFTYPE_TEXTHash
				&& name.equals("TYPE_TEXT")) {
			return ESNumber.valueOf(0L);
		} else if (nameHash == GTParagraphObject.esCFTYPE_IMAGEHash
				&& name.equals("TYPE_IMAGE")) {
			return ESNumber.valueOf(1L);
		} else if (nameHash == GTParagraphObject.esCFACTION_DONOTHINGHash
				&& name.equals("ACTION_DONOTHING")) {
			return ESNumber.valueOf(0L);
		} else if (nameHash == GTParagraphObject.esCFACTION_LISTSELECTHash
				&& name.equals("ACTION_LISTSELECT")) {
			return ESNumber.valueOf(1L);
		} else if (nameHash == GTParagraphObject.esCFACTION_HYPERLINKHash
				&& name.equals("ACTION_HYPERLINK")) {
			return ESNumber.valueOf(2L);
		} else {
			return super.getPropertyIfAvailable(name, nameHash);
		}
	}

	/**
	 * Writing any of the five constant names throws, so a script cannot change the values
	 * getPropertyIfAvailable returns. Because && binds tighter than ||, each hash check pairs with
	 * its own name check.
	 */
	public void putProperty(String name, ESValue value, int nameHash)
			throws EcmaScriptException {
		if (nameHash == GTParagraphObject.esCFTYPE_TEXTHash
				&& name.equals("TYPE_TEXT")
				|| nameHash == GTParagraphObject.esCFTYPE_IMAGEHash
				&& name.equals("TYPE_IMAGE")
				|| nameHash == GTParagraphObject.esCFACTION_DONOTHINGHash
				&& name.equals("ACTION_DONOTHING")
				|| nameHash == GTParagraphObject.esCFACTION_LISTSELECTHash
				&& name.equals("ACTION_LISTSELECT")
				|| nameHash == GTParagraphObject.esCFACTION_HYPERLINKHash
				&& name.equals("ACTION_HYPERLINK")) {

			throw new EcmaScriptException("Cannot put on a final property");
		} else {
			super.putProperty(name, value, nameHash);
		}
	}

}
