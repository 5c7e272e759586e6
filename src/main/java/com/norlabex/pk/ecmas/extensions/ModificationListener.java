/*
 * Receives notice when a watched value changes, and supplies the interpreter whose modification
 * counter stamps the change.
 */
package com.norlabex.pk.ecmas.extensions;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

public interface ModificationListener {
	public void updateModificationNumber(Object object);
	public IEcmascriptInterpreter getGtEvaluator();
}
