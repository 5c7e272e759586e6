package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IStyleObjectReference;

/**
 * Definition element <code>StyleObjectReference</code> of the business process model.
 */
public class StyleObjectReference extends ReferenceByScope implements IStyleObjectReference
{
	private StyleObject styleObject;

	public StyleObject getStyleObject()
	{
		return styleObject;
	}
}
