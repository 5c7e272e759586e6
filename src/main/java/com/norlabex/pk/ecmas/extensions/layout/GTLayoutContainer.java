/*
 * Builds a layout tree by creating layout objects, appending them to the wrapped container, and
 * returning wrappers so calls can be chained. Each added component gets a reference named after
 * the given name plus a fixed suffix. Groups are wrapped as containers, so fields can be nested
 * inside them.
 */
package com.norlabex.pk.ecmas.extensions.layout;

import com.norlabex.common.bpd.base.FormComponentReference;
import com.norlabex.common.bpd.base.LayoutChildFormComponent;
import com.norlabex.common.bpd.base.LayoutContainer;
import com.norlabex.common.bpd.base.LayoutGroup;

public class GTLayoutContainer extends GTOrderedLayoutChild {

    /****************************************
    STATIC METHODS 
    ******************************************/
	
	public static String getTypeName()
	{
		return LayoutContainer.getESClassname();
	}

    /****************************************
    Instance Data Members 
    *****************************************/
	LayoutContainer layoutPane;

    /**
    Public Constructor
    **/
	public GTLayoutContainer(LayoutContainer layoutPane) 
	{
		super(layoutPane);
		this.layoutPane = layoutPane;
	}

	/**
     * Add a LayoutGroup with the given name to this LayoutContainer
     */
	public GTLayoutContainer addLayoutGroup(String name) {
		LayoutGroup group = new LayoutGroup();
		group.setName(name);
		layoutPane.addChildren(group);
		// The group is attached to this pane before it is wrapped, so anything added through the
		// returned wrapper lands inside the group.
		return new GTLayoutContainer(group);
	}

	public GTOrderedLayoutChild setLayoutManager(String layoutManagerName) {
		layoutPane.setLayoutManagerObjectReference(layoutManagerName);
		// Returns this for chaining.
		return this;
	}

	/**
	 * Add a field to this {@link LayoutContainer}
	 * 
	 * @param name
	 *            name of the field
	 * @return the field component, holding its label component
	 */
	public GTLayoutChildFormComponent addField(String name) {
		// Example: "age" adds "age_lbl_1" first, then "age_2", which holds the label, so the label
		// comes before its field.
		GTLayoutChildFormComponent label = add(name, "_lbl_1", null);
		return add(name, "_2", label);
	}

	public GTLayoutChildFormComponent addButton(String name) {
		// Buttons use the same "_sc" suffix as plain components.
		return addComponent(name);
	}

	public GTLayoutChildFormComponent addComponent(String name) {
		return add(name, "_sc", null);
	}

	private GTLayoutChildFormComponent add(String name, String suffix, GTLayoutChildFormComponent label) {
		LayoutChildFormComponent layoutComponent = new LayoutChildFormComponent();
		FormComponentReference component = new FormComponentReference();
		component.setName(name + suffix);
		layoutComponent.setComponent(component);
		// Children are appended, so the order of calls sets the layout order.
		layoutPane.addChildren(layoutComponent);
		return new GTLayoutChildFormComponent(layoutComponent, label);
	}
}
