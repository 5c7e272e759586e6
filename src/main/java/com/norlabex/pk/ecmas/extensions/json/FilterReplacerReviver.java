package com.norlabex.pk.ecmas.extensions.json;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import java.util.Set;

/**
 * Ein Replacer-Reviver, welcher in einem bestehenden Replacer einige Felder ausschließen kann.
 */
public class FilterReplacerReviver implements IReplacerReviver {

	/**
	 * A whitelist on top of a ReplacerReviver: a name must be in namesAllowed and also be allowed
	 * by the wrapped replacer.
	 */
	private final Set<String> namesAllowed;
	private final ReplacerReviver replacer;
	
	public FilterReplacerReviver(ReplacerReviver replacer, Set<String> namesAllowed) {
		this.replacer = replacer;
		this.namesAllowed = namesAllowed;
	}

	@Override
	public boolean allows(String instanceFieldName) {
		if(namesAllowed.contains(instanceFieldName)) {
			return replacer.allows(instanceFieldName);
		} else {
			// Die Namen, die nicht in der Whitelist stehen, dürfen nicht im zu erzeugenden 
			// JSON-Text erscheinen:
			return false;
		}
	}

	@Override
	public boolean disallows(String instanceFieldName) {
		// Not restricted by the whitelist, so a name outside namesAllowed is not allowed, yet is
		// still not disallowed. The list-marker checks in the converter depend on that difference.
		return replacer.disallows(instanceFieldName);
	}

	@Override
	public ESValue remapValue(String instanceFieldName, ESValue property,
			String prefix, ESObject object) throws EcmaScriptException {
		return replacer.remapValue(instanceFieldName, property, prefix, object);
	}

	@Override
	public IReplacerReviver getRelevantReplacer(IReplacerReviver newReplacerTemplate,
			ESObject nestedObject) {
		// Hands back the template and does not consult the wrapped replacer.
		return newReplacerTemplate;
	}
}
