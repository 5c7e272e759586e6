package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StyleDefinition</code> of the business process model.
 */
public class StyleDefinition extends Definition
{
	private String fontRef;
	private Boolean naturalSizeTabImage;

	public String getFontRef()
	{
		return fontRef;
	}

	public Boolean getNaturalSizeTabImage()
	{
		return naturalSizeTabImage;
	}
}
