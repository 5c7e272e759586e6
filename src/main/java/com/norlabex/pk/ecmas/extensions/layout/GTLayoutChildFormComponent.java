/*
 * Wraps a layout form component and, optionally, the label component that belongs to it; the label
 * is null when none was given.
 */
package com.norlabex.pk.ecmas.extensions.layout;

import com.norlabex.common.bpd.base.LayoutChildFormComponent;

public class GTLayoutChildFormComponent extends GTOrderedLayoutChild {
	
	private final GTLayoutChildFormComponent label;

	public GTLayoutChildFormComponent(LayoutChildFormComponent component, GTLayoutChildFormComponent label) {
		super(component);
		this.label = label;
	}

	public GTLayoutChildFormComponent getLabel() {
		return label;
	}
}
