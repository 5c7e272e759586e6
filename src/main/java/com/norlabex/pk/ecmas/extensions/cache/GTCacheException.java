/*
 * Script-side exception for cache errors, carrying only a message through the EcmaScript exception
 * type.
 */
package com.norlabex.pk.ecmas.extensions.cache;

import FESI.Exceptions.EcmaScriptException;

public class GTCacheException extends EcmaScriptException {

	private static final long serialVersionUID = 7577378675169405284L;

	public GTCacheException( String reason ) {
		super( reason );
	}
}
