package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ImageResourceDescriptorReference</code> of the business process model.
 */
public class ImageResourceDescriptorReference extends ReferenceByScope
{
	private ImageResourceDescriptor imageResourceDescriptor;

	public ImageResourceDescriptor getImageResourceDescriptor()
	{
		return imageResourceDescriptor;
	}
}
