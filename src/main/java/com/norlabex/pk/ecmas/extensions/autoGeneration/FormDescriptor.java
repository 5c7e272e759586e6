package com.norlabex.pk.ecmas.extensions.autoGeneration;

import com.norlabex.common.auto.ICommonFormDescriptor;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.StyleObject;
import com.norlabex.common.bpd.base.TypeDefinition;

/**
 * A form being generated for a type (a record's view or a form process), with the style it takes.
 */
public class FormDescriptor implements ICommonFormDescriptor {

	private final TypeDefinition containingObject;

	private final StyleObject style;

	private final Form form = new Form();

	public FormDescriptor(TypeDefinition containingObject, StyleObject style) {
		this.containingObject = containingObject;
		this.style = style;
	}

	public Form getForm() {
		return form;
	}

	public TypeDefinition getContainingObject() {
		return containingObject;
	}

	public StyleObject getStyle() {
		return style;
	}

	public boolean containsComponentNamed(String name) {
		for (int i = 0; i < form.getNumberItems(); i++) {
			if (name != null && name.equals(form.getItem(i).getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a component to the form, in the named pane.
	 */
	public void addItem(FormItem item, String paneName) {
		item.setPaneName(paneName);
		form.addItem(item);
	}

	/**
	 * Names a generated component and gives it its object id.
	 */
	public void setCommonComponentProperties(FormItem component, String name, int objectID) {
		component.setName(name);
		component.setObjectId(objectID);
	}
}
