/*
 * Builds a minimal in-memory form holding one tree component and wraps it in script objects, so a
 * GTTreeControl can be created from it without a real form definition.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.TreeComponent;
import com.norlabex.common.bpd.implementation.Form;

public class GTTreeControlTestUtility {
	public static GTTreeControl createGTTreeControl(GtEvaluator evaluator) throws EcmaScriptException {
		// Each call builds a new form prototype, so controls from separate calls share no form
		// state.
		return new GTTreeControl(createFormPrototype(evaluator), 0); 
	}

	public static FormPrototype createFormPrototype(GtEvaluator evaluator) throws EcmaScriptException {
		TreeComponent treeComponent = new TreeComponent();
		treeComponent.setName("TheTreeControl");
		treeComponent.setObjectId(1);
		Form testForm = new Form();
		testForm.setName("TestForm");
		testForm.addItem(treeComponent);
		TypeDefinitionConstructor formConstructor = new TypeDefinitionConstructor(null, evaluator, null, testForm) {
			private static final long serialVersionUID = 1L;};
		FormPrototype formPrototype = new FormPrototype(null, null, evaluator);
		formPrototype.setConstructor(formConstructor);
		
		return formPrototype;
	}

}
