package com.norlabex.common.bpd.base;

/**
 * Definition element <code>LocaleTable</code> of the business process model.
 */
public class LocaleTable extends Definition
{
	private LocaleDefinition[] localeDefinitions;

	public LocaleDefinition[] getLocaleDefinitions()
	{
		return localeDefinitions;
	}
}
