package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StringField</code> of the business process model.
 */
public class StringField extends FieldDefinition
{
	private String stringFieldLocale;

	public String getStringFieldLocale()
	{
		return stringFieldLocale;
	}
}
