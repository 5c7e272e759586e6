/*
 * Describes a compound component backed by a CompoundComponent definition element: an indexed
 * group of form component descriptors, an optional label descriptor with its label text, a layout
 * policy and a type.
 */
package com.norlabex.common.auto;

import com.norlabex.common.bpd.base.CompoundComponent;
import com.norlabex.common.bpd.base.FormItem;
import java.util.Collection;

public interface ICommonCompComponentDescriptor
{
	ICommonFormCompDescriptor getComponentAt(int index);

	int getComponentCount();

	Collection getComponents();

	CompoundComponent getCompoundComponent();

	ICommonFormCompDescriptor getLabel();

	String getLabelText();

	int getLayoutPolicy();

	String getType();

	/**
	 * The components can be replaced one at an index, or all at once from FormItem definition
	 * elements given as an array or as a collection.
	 */
	void setComponentAt(int index, ICommonFormCompDescriptor formComp);

	void setComponents(FormItem comps[]);

	void setComponents(Collection<FormItem> formComps);

	void setLabel(ICommonFormCompDescriptor formComp);

	void setLabelText(String labelText);

	void setLayoutPolicy(int layoutPolicy);

	void setType(String type);
}
