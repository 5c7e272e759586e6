/*
 * Exposes an ObjectViewLayoutModifier through the view item descriptor interface, adding read
 * access to its type.
 */
package com.norlabex.pk.ecmas.extensions.util;

import com.norlabex.common.auto.IObjectViewLayoutModifier;
import com.norlabex.common.bpd.base.ObjectViewItem;
import com.norlabex.common.bpd.base.ObjectViewLayoutModifier;

public class ObjectViewLayModDesc extends ObjectViewItemDescriptor implements
		IObjectViewLayoutModifier {

	ObjectViewLayoutModifier layoutMod;
	
	public ObjectViewLayModDesc(ObjectViewLayoutModifier item) {
		layoutMod = item;
	}
	
	public int getType() {
		return layoutMod.getType();
	}

	@Override
	protected ObjectViewItem getObjectViewItem() {
		return layoutMod;
	}
}
