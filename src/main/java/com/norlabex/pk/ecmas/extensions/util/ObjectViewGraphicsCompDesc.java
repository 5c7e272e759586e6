/*
 * Adapts an ObjectViewGraphicsComponent to IObjectViewGraphicsComponent, exposing its form
 * component through descriptor wrappers while the base class handles name, pane and fill settings.
 */
package com.norlabex.pk.ecmas.extensions.util;

import com.norlabex.common.auto.ICommonFormCompDescriptor;
import com.norlabex.common.auto.IObjectViewGraphicsComponent;
import com.norlabex.common.bpd.base.ObjectViewGraphicsComponent;
import com.norlabex.common.bpd.base.ObjectViewItem;

public class ObjectViewGraphicsCompDesc extends ObjectViewItemDescriptor
		implements IObjectViewGraphicsComponent {

	/**
	 * Package-visible so subclasses can cast it to their more specific component type.
	 */
	ObjectViewGraphicsComponent graphicsComponent;

	public ObjectViewGraphicsCompDesc(ObjectViewGraphicsComponent graphicsComponent) {
		this.graphicsComponent = graphicsComponent;
	}

	public ICommonFormCompDescriptor getFormComponent() {
		// Builds a new wrapper on each call, so two calls return different objects around the same
		// form component.
		return new FormComponentDescriptor(graphicsComponent.getFormComponent());
	}

	public void setFormComponent(ICommonFormCompDescriptor formComp) {
		// Accepts only a FormComponentDescriptor, whose wrapped form component is stored; any
		// other implementation fails the cast.
		graphicsComponent.setFormComponent(((FormComponentDescriptor) formComp).getFormComponent());
	}

	@Override
	protected ObjectViewItem getObjectViewItem() {
		return graphicsComponent;
	}
}
