package com.norlabex.common.util.dialogue;

import com.norlabex.common.bpd.base.DialogueExtension;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormComponent;

/**
 * Finds the dialogue extension (prompts and grammars for voice channels) of a form or of one of
 * its components.
 */
public final class ExternalDialoguePropertiesUtil {

	private ExternalDialoguePropertiesUtil() {
	}

	public static DialogueExtension getDialogueExtension(Form form) {
		return form != null ? form.getDialogueExtension() : null;
	}

	public static DialogueExtension getDialogueExtension(FormComponent component, Form form) {
		return component != null ? component.getDialogueExtension() : null;
	}
}
