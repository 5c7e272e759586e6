package com.norlabex.pk.ecmas.extensions.json;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

/**
 * Replacers and revivers to use during {@link ESToJSONConverter} and
 * {@link JSONToESConverter} operations.
 * 
 */
public interface IReplacerReviver {

	/**
	 * Test whether a value should be included.
	 * 
	 * @param name
	 *            name of value
	 * @return true if name should be included, false otherwise
	 */
	boolean allows(String name);

	/**
	 * Test whether a value must not be included.
	 * 
	 * @param name
	 *            name of value
	 * @return true only if name must not be included, false otherwise
	 */
	boolean disallows(String name);

	/**
	 * Replace a value.
	 * 
	 * @param name
	 *            name of value
	 * @param value
	 *            value of value
	 * @param parentName
	 *            name of parent property
	 * @param parent
	 *            parent object
	 * @return new value
	 * @throws EcmaScriptException
	 *             for unrecoverable errors
	 */
	ESValue remapValue(final String name, ESValue value, String parentName,
			ESObject parent) throws EcmaScriptException;

	/**
	 * Get the relevant replacer/reviver for a contained property.
	 * 
	 * @param parentReplacer
	 *            parent replacer/reviver
	 * @param reln
	 *            object the replacer/reviver is looked up for
	 * @return relevant replacer/reviver
	 * @throws EcmaScriptException
	 *             for unrecoverable errors
	 */
	IReplacerReviver getRelevantReplacer(IReplacerReviver parentReplacer,
			ESObject reln) throws EcmaScriptException;
}
