/*
 * Ties the generic page prototype to the connect-failed page type. createPage supplies the
 * MultiClientConnectFailedPageDefinition that each instance edits, and the typed getter returns
 * getPage() downcast.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.MultiClientConnectFailedPageDefinition;
import com.norlabex.common.bpd.base.StandardPageDefinition;

public class MultiClientConnectFailedPageDefinitionPrototype extends StandardPageDefinitionPrototype {

	private static final long serialVersionUID = -5109620520300445279L;

	public MultiClientConnectFailedPageDefinitionPrototype(StandardPageDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator) {
		super(constructor, prototype, evaluator);
	}

	public MultiClientConnectFailedPageDefinitionPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}

	@Override
	StandardPageDefinition createPage() {
		return new MultiClientConnectFailedPageDefinition();
	}

	/**
	 * The cast holds only while the constructor's definition is also a
	 * MultiClientConnectFailedPageDefinition, since getPage may return that definition instead of
	 * the local page.
	 */
	public MultiClientConnectFailedPageDefinition getMultiClientConnectFailedPage() {
		return (MultiClientConnectFailedPageDefinition)getPage();
	}

}
