/*
 * Binds the generic page prototype to the multi-client end page type. createPage gives each
 * instance its own MultiClientEndPageDefinition, and the typed getter downcasts getPage().
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.MultiClientEndPageDefinition;
import com.norlabex.common.bpd.base.StandardPageDefinition;

public class MultiClientEndPageDefinitionPrototype extends StandardPageDefinitionPrototype {

	private static final long serialVersionUID = 6339359948012065523L;

	public MultiClientEndPageDefinitionPrototype(StandardPageDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator) {
		super(constructor, prototype, evaluator);
	}

	public MultiClientEndPageDefinitionPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}

	@Override
	StandardPageDefinition createPage() {
		return new MultiClientEndPageDefinition();
	}

	/**
	 * The cast holds only while the constructor's definition is also a
	 * MultiClientEndPageDefinition, because getPage may return it.
	 */
	public MultiClientEndPageDefinition getMultiClientEndPage() {
		return (MultiClientEndPageDefinition)getPage();
	}

}
