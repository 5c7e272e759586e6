package com.norlabex.common.bpd.base;

import com.norlabex.pk.ecmas.extensions.layout.GTLayoutContainer;

/**
 * Definition element <code>LayoutContainer</code> of the business process model. Scripts know the type
 * as <code>GTLayoutContainer</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class LayoutContainer extends OrderedLayoutChild
{
	private static final String esClassname = "GTLayoutContainer";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private OrderedLayoutChild[] childrens;
	private String layoutManagerObjectReference;

	public void addChildren(OrderedLayoutChild value)
	{
		OrderedLayoutChild[] grown = new OrderedLayoutChild[childrens == null ? 1 : childrens.length + 1];
		if (childrens != null)
		{
			System.arraycopy(childrens, 0, grown, 0, childrens.length);
		}
		grown[grown.length - 1] = value;
		childrens = grown;
	}

	public String getLayoutManagerObjectReference()
	{
		return layoutManagerObjectReference;
	}

	public void setLayoutManagerObjectReference(String value)
	{
		this.layoutManagerObjectReference = value;
	}
}
