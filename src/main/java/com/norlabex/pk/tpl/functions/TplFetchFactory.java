package com.norlabex.pk.tpl.functions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchConstructor;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.ecmas.Finder;
import com.norlabex.pk.tpl.interfaces.ITplContext;

/**
 *	Describes a Tripoli Fetch factory. 
 *  Used to create the FetchPrototype objects that statements need.
 */
public class TplFetchFactory implements IFetchFactory {

	public TplFetchFactory() {
		super();
	}
	
	/**
	 * Creates a FetchPrototype using the given context to look up
	 * the type definition for the given type name.
	 */
	@Override
	public FetchPrototype createFetchPrototype(ITplContext context, String typeName)
		throws EcmaScriptException {

		Fetch definition = (Fetch) Finder.getTypeInCurrentScope(context, typeName);

		FetchConstructor constructor = (FetchConstructor) context.getEvaluator().lookupSessionType(definition);
		return constructor.doTplConstructNoFetch();
	}

	/**
	 * Creates a record prototype for the given record definition.
	 */
	@Override
	public RecordDefinitionPrototype createRecordFromDefinition(ITplContext context, RecordDefinition definition)
		throws EcmaScriptException {

		RecordDefinitionConstructor constructor = (RecordDefinitionConstructor) context.getEvaluator().lookupSessionType(definition);
		return (RecordDefinitionPrototype) constructor.doConstruct(null, null);

	}
}
