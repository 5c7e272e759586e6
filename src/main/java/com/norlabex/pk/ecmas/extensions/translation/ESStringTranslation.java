/*
 * Wraps a single string translation as a FESI script object whose translation property returns the
 * translated text. Every other property name falls back to the ordinary object lookup.
 */
package com.norlabex.pk.ecmas.extensions.translation;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.translation.GTStringTranslation;
import com.norlabex.common.translation.IStringTranslation;

public class ESStringTranslation extends ESObject
{
	private static final long serialVersionUID = 4271518554883517203L;

	private IStringTranslation translation;
	public ESStringTranslation(Evaluator evaluator, IStringTranslation translation)
	{
		super(evaluator.getObjectPrototype(), evaluator);
		this.translation = translation;
	}
	
	public ESValue getPropertyIfAvailable(String propertyName, int propertyHash) throws EcmaScriptException
	{
		// Name and precomputed hash must both match. The value is fetched from the wrapped
		// translation on every read.
		if (propertyName.equals("translation") && propertyHash == GTStringTranslation.esIFtranslationHash)
		{
			return new ESString(translation.getStringValue());
		}
		else
			return super.getPropertyIfAvailable(propertyName, propertyHash);
	}
}
