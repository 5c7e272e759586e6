package com.norlabex.common.bpd.base;

/**
 * Definition element <code>LocaleDefinition</code> of the business process model.
 */
public class LocaleDefinition extends Definition
{
	private LocaleDefinition[] localeDefinitions;

	public LocaleDefinition[] getLocaleDefinitions()
	{
		return localeDefinitions;
	}
}
