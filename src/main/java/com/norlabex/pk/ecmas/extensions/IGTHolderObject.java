package com.norlabex.pk.ecmas.extensions;

import FESI.Exceptions.EcmaScriptException;

/***
 * An IGTHolderObject is a java object that holds a value. Implementations
 * might accept an "external" java object in setValue and convert it to the
 * correct internal value.
 */
public interface IGTHolderObject {
	/**
	 * Implementations convert the external object to their internal value and may reject it.
	 */
	public void setValue(Object toValue) throws EcmaScriptException;
}
