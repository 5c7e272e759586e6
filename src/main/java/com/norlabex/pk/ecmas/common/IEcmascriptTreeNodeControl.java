/*
 * Read-only tree node type: form, object, node and parent ids, text, image and flags.
 */
package com.norlabex.pk.ecmas.common;

public interface IEcmascriptTreeNodeControl extends IEcmascriptType {

	int getFormID();

	int getObjectID();

	int getNodeID();

	int getParentID();

	String getText();

	int getImageID();
	
	int getFlags();
}
