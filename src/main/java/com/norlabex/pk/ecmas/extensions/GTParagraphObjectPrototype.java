package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import com.norlabex.common.bpd.base.GTParagraphObject;

/**
 * The script object of a paragraph object: a piece of text or an image in a paragraph, with its
 * link (URL), type, action, locale and HTML tag. Made with
 * <code>new GTParagraphObject(text, url, type, action, locale, tag)</code>.
 */
public class GTParagraphObjectPrototype extends ObjectPrototype {

	private static final long serialVersionUID = 1L;

	private final GTParagraphObject paragraphObject = new GTParagraphObject();

	/** The prototype of the paragraph objects. */
	public GTParagraphObjectPrototype(Evaluator evaluator) {
		super(evaluator.getObjectPrototype(), evaluator);
	}

	public GTParagraphObjectPrototype(GTParagraphObjectPrototype prototype, Evaluator evaluator, ESValue[] arguments)
			throws EcmaScriptException {
		super(prototype, evaluator);
		GTParagraphObject.Locale locale = paragraphObject.getGTParagraphObjectLocale();
		if (arguments.length > 0) {
			locale.setText(arguments[0].toString());
		}
		if (arguments.length > 1) {
			locale.setUrl(arguments[1].toString());
		}
		if (arguments.length > 2) {
			paragraphObject.setType(arguments[2].toInt32());
		}
		if (arguments.length > 3) {
			paragraphObject.setAction(arguments[3].toInt32());
		}
		if (arguments.length > 4) {
			locale.setLocale(arguments[4].toString());
		}
		if (arguments.length > 5) {
			locale.setTag(arguments[5].toString());
		}
	}

	/** @return the paragraph object of the model this script object stands for */
	public GTParagraphObject getGTParagraphObject() {
		return paragraphObject;
	}
}
