/*
 * Captures a component's main view definition reference and, when the component has a dialogue
 * extension, that extension's alternative view definitions and look-ahead fetch procedure. The two
 * constructors do the same work for a combo and for a list component.
 */
package com.norlabex.pk.ecmas.extensions.dialogue;

import com.norlabex.common.bpd.base.Combo;
import com.norlabex.common.bpd.base.DialogueExtension;
import com.norlabex.common.bpd.base.ListComponent;
import com.norlabex.common.bpd.base.ViewDefinitionReference;

/**
 * Allows wrapping default and (optionally) alternative view definitions
 */
public class ViewDefinitionsWrapper {
	private ViewDefinitionReference viewDefinition;
	/**
	 * Stays null, like the look-ahead procedure, when the component has no dialogue extension, so
	 * callers must test it, as the list item map builder does.
	 */
	private ViewDefinitionReference[] alternatives;
	private String lookAheadFetchProcedure;

	public ViewDefinitionsWrapper(Combo combo) {
		viewDefinition = combo.getViewDefinition();
		DialogueExtension ext = combo.getDialogueExtension();
		if (ext != null) {
			alternatives = ext.getAlternativeViewDefs();
			lookAheadFetchProcedure = ext.getLookAheadFetchProcedure();
		}
	}
	
	public ViewDefinitionsWrapper(ListComponent component) {
		viewDefinition = component.getViewDefinition();
		DialogueExtension ext = component.getDialogueExtension();
		if (ext != null) {
			alternatives = ext.getAlternativeViewDefs();
			lookAheadFetchProcedure = ext.getLookAheadFetchProcedure();
		}
	}
	
	public ViewDefinitionReference getViewDefinition() {
		return viewDefinition;
	}
	
	public ViewDefinitionReference[] getAlternativeViewDefinitions() {
		// Returns the stored array itself, so changes to its elements are visible through this
		// wrapper.
		return alternatives;
	}

	public String getLookAheadFetchProcedure() {
		return lookAheadFetchProcedure;
	}

}
