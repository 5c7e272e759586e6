/*
 * Acts as the prototype behind campaign process objects in scripts and keeps the values that a
 * child process last reported. setResults stores those values before it delegates to the
 * superclass, and getResults returns them. Until the first setResults call, getResults yields a
 * one-element array holding an empty string. handlePlaceHolders expands placeholders in string
 * values through the evaluator; other values pass through unchanged.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.CampaignProcess;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;

class CampaignProcessPrototype extends ProcessDefinitionPrototype {

	private static final long serialVersionUID = 7611648327937882369L;

	public CampaignProcessPrototype(CampaignProcessConstructor constructor, ESObject prototype, Evaluator evaluator,
			ESValue[] arguments) throws EcmaScriptException {
		super(constructor, prototype, evaluator, arguments);
	}

	public CampaignProcessPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}

	public final CampaignProcess getCampaignProcess() {
		return (CampaignProcess) getTypeDefinition();
	}

	private static ESString emptyString = new ESString("");
	private ESValue[] lastResultsFromChild = { emptyString };

	@Override
	public ESValue[] getResults() {
		return lastResultsFromChild;
	}

	@Override
	public void setResults(Result[] results, ESValue[] values) throws EcmaScriptException {
		// The array reference is stored as given, so getResults returns the caller's array itself,
		// or null if null was passed.
		lastResultsFromChild = values;
		super.setResults(results, values);
	}

	@Override
	protected ESValue handlePlaceHolders(ESValue value, TypeDefinitionPrototype target) {
		if (value instanceof ESString) {
			// Both casts are unchecked: an evaluator that is not a GtEvaluator, or a target that
			// is not an IEcmascriptObject, raises ClassCastException.
			return new ESString(
					((GtEvaluator) getEvaluator()).expandPlaceholders(value.toString(), (IEcmascriptObject) target));
		} else {
			return value;
		}
	}

}
