/*
 * Wraps a form item translation as a FESI script object with four read-only string properties,
 * hintText, label, mnemonic and scriptText, each read from the wrapped translation on every
 * access. Any other property name falls through to the ordinary object lookup.
 */
package com.norlabex.pk.ecmas.extensions.translation;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.translation.GTFormItemTranslation;
import com.norlabex.common.translation.IFormItemTranslation;

public class ESFormItemTranslation extends ESObject
{
	private static final long serialVersionUID = -4034705824776178418L;

	private IFormItemTranslation translation;
	public ESFormItemTranslation(Evaluator evaluator, IFormItemTranslation translation)
	{
		super(evaluator.getObjectPrototype(), evaluator);
		this.translation = translation;
	}
	
	public ESValue getPropertyIfAvailable(String propertyName, int propertyHash) throws EcmaScriptException
	{
		// A property matches only if both the name and the precomputed hash from
		// GTFormItemTranslation agree. If the name matches but the hash does not, lookup goes to
		// the superclass.
		if (propertyName.equals("hintText") && propertyHash == GTFormItemTranslation.esIFhintTextHash)
		{
			// A new ESString is built on every read, so scripts see the translation's current
			// value rather than a cached copy.
			return new ESString(translation.getHintText());
		}
		else if (propertyName.equals("label") && propertyHash == GTFormItemTranslation.esIFlabelHash)
		{
			return new ESString(translation.getLabel());
		}
		else if (propertyName.equals("mnemonic") && propertyHash == GTFormItemTranslation.esIFmnemonicHash)
		{
			return new ESString(translation.getMnemonic());
		}
		else if (propertyName.equals("scriptText") && propertyHash == GTFormItemTranslation.esIFscriptTextHash)
		{
			return new ESString(translation.getScriptText());
		}
		else
			return super.getPropertyIfAvailable(propertyName, propertyHash);
	}
}
