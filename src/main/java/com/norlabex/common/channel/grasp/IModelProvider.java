/*
 * Lets a page builder fetch representations, either by name or by form item and platform, and the
 * dialogue extensions of the form and of each component. The implementation decides what an
 * unknown name or component returns.
 */
package com.norlabex.common.channel.grasp;

import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.interfaces.IDialogueExtension;
import com.norlabex.common.bpd.interfaces.IFormComponent;
import com.norlabex.common.bpd.interfaces.IRepresentation;

/**
 * Provides a form's representations and dialogue extensions to a page builder.
 */
public interface IModelProvider
{
	IRepresentation getRepresentation(String name);

	IRepresentation getRepresentationForPlatform(FormItem formItem, String platform);

	IDialogueExtension getDialogueExtensionForForm();

	IDialogueExtension getDialogueExtensionForComponent(IFormComponent formComponent);
}
