package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StyleDefinition</code> of the business process model.
 */
public class StyleDefinition extends Definition
{
	private FontTagReference fontRef;
	private Boolean naturalSizeTabImage;

	public FontTagReference getFontRef()
	{
		return fontRef;
	}

	public Boolean getNaturalSizeTabImage()
	{
		return naturalSizeTabImage;
	}
}
