/*
 * Wraps a form translation as a FESI script object with read-only title and shortTitle string
 * properties, each read from the wrapped translation on every access. Other property names go to
 * the normal object lookup.
 */
package com.norlabex.pk.ecmas.extensions.translation;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.translation.GTFormTranslation;
import com.norlabex.common.translation.IFormTranslation;

public class ESFormTranslation extends ESObject
{
	private static final long serialVersionUID = 2767363001815607985L;

	private IFormTranslation translation;

	public ESFormTranslation(Evaluator evaluator, IFormTranslation translation)
	{
		// The object prototype is the parent, so ordinary object behaviour comes from there.
		super(evaluator.getObjectPrototype(), evaluator);
		this.translation = translation;
	}
	
	public ESValue getPropertyIfAvailable(String propertyName, int propertyHash) throws EcmaScriptException
	{
		// Name and precomputed hash must both match, as in the other translation wrappers.
		if (propertyName.equals("shortTitle") && propertyHash == GTFormTranslation.esIFshortTitleHash)
		{
			return new ESString(translation.getShortTitle());
		}
		else if (propertyName.equals("title") && propertyHash == GTFormTranslation.esIFtitleHash)
		{
			return new ESString(translation.getTitle());
		}
		else
			return super.getPropertyIfAvailable(propertyName, propertyHash);
	}
}
