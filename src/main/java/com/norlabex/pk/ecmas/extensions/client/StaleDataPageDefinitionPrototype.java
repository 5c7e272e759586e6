/*
 * Binds the generic page prototype to the stale-data page type. createPage gives each instance its
 * own StaleDataPageDefinition, and the typed getter downcasts getPage().
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.StaleDataPageDefinition;
import com.norlabex.common.bpd.base.StandardPageDefinition;

public class StaleDataPageDefinitionPrototype extends StandardPageDefinitionPrototype {

	private static final long serialVersionUID = -3968456919603468626L;

	public StaleDataPageDefinitionPrototype(StaleDataPageDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator) {
		super(constructor, prototype, evaluator);
	}

	public StaleDataPageDefinitionPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}

	@Override
	StandardPageDefinition createPage() {
		return new StaleDataPageDefinition();
	}

	/**
	 * The cast holds only while the constructor's definition is also a StaleDataPageDefinition.
	 */
	public StaleDataPageDefinition getStaleDataPage() {
		return (StaleDataPageDefinition)getPage();
	}

}
