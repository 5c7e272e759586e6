/*
 * Exposes the line type of an ObjectViewGraphicsLine on top of the general graphics component
 * descriptor.
 */
package com.norlabex.pk.ecmas.extensions.util;

import com.norlabex.common.auto.IObjectViewGraphicsLine;
import com.norlabex.common.bpd.base.ObjectViewGraphicsLine;

public class ObjectViewGraphicsLineDesc extends ObjectViewGraphicsCompDesc
		implements IObjectViewGraphicsLine {
	
	public static final int SEPERATOR = 0;
	public static final int DIVIDER = 1;
	

	public ObjectViewGraphicsLineDesc(ObjectViewGraphicsLine graphicsComponent) {
		super(graphicsComponent);
	}

	
	public int getType() {
		// The cast holds because the constructor only accepts an ObjectViewGraphicsLine.
		return ((ObjectViewGraphicsLine)graphicsComponent).getType();
	}

	
	public void setType(int type) {
		((ObjectViewGraphicsLine)graphicsComponent).setType(type);
	}
}
