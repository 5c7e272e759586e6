/*
 * Creates the fetch lists and records that FetchCutStatement fills: a fetch from a fetch name and
 * a record from a record definition, both within the given context, and either may raise
 * EcmaScriptException.
 */
package com.norlabex.pk.tpl.functions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.interfaces.ITplContext;

public interface IFetchFactory {

	RecordDefinitionPrototype createRecordFromDefinition(ITplContext context, RecordDefinition recordDefinition) throws EcmaScriptException;

	FetchPrototype createFetchPrototype(ITplContext context, String fetchName) throws EcmaScriptException;

}
