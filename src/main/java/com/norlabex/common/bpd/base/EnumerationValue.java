package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EnumerationValue</code> of the business process model.
 */
public class EnumerationValue extends Definition
{
	private TranslationCatalogueKey translationKey;
	private String value;

	public TranslationCatalogueKey getTranslationKey()
	{
		return translationKey;
	}

	public String getValue()
	{
		return value;
	}
}
