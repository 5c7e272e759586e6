/*
 * Holds one view definition as a localised data list whose item ID is the definition's constructor
 * index, and builds one LocalisedView per locale on request. It also offers an identity check
 * between two views and a static helper that derives a short unique view name.
 */
package com.norlabex.pk.bpd.grasp;

import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.bpd.interfaces.IViewDefinition;
import com.norlabex.common.client.locale.LocalisedItem;
import com.norlabex.pk.bpd.common.LocalisedDataList;
import com.norlabex.pk.ecmas.common.IClientViewType;

/**
 * This class represents a view definition for transmission across GRASP,
 * localised per locale.
 */
public class GraspView extends LocalisedDataList implements IClientViewType {

	private static final long serialVersionUID = 5687375244597314529L;

	private ViewDefinition viewDefinition;

	public GraspView(String platform, ViewDefinition viewDefinition) {
		super(platform, viewDefinition.getConstructorIndex());
		this.viewDefinition = viewDefinition;
	}

	@Override
	public LocalisedItem newItem(int localeId, String locale) {
		return new LocalisedView(this, getItemId(), localeId, locale);
	}

	public ViewDefinition getViewDefinition() {
		return viewDefinition;
	}

	/**
	 * Two views match only when both the constructor index (compared with equals, so it must be
	 * non-null here) and the modify index are the same. A differing modify index makes them
	 * distinct even if the constructor index agrees.
	 */
	public boolean referencesSameDefinitionAs(GraspView otherView) {
		return viewDefinition.getConstructorIndex().equals(
				otherView.viewDefinition.getConstructorIndex())
				&& viewDefinition.getModifyIndex() == otherView.viewDefinition
						.getModifyIndex();
	}

	// The unique view name is truncated to 30 characters.
	public static String getUniqueViewname(IViewDefinition vd) {
		// The empty-string prefix forces string concatenation; for example, index 12 and name
		// "Orders" give "12@Orders", and anything longer than 30 characters keeps only its first
		// 30.
		String name = "" + vd.getConstructorIndex() + "@" + vd.getName();
		if (name.length() > 30)
			return name.substring(0, 30);
		else
			return name;
	}

}
