/*
 * Identifies a translation catalogue entry by a namespace and a key. Both are plain strings with
 * getters and setters and no checks, so either may be null or empty.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.ITranslationCatalogueKey;

/**
 * Definition element <code>TranslationCatalogueKey</code> of the business process model.
 */
public class TranslationCatalogueKey extends Definition implements ITranslationCatalogueKey
{
	private String key;
	private String namespace;

	public String getKey()
	{
		return key;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public void setKey(String value)
	{
		this.key = value;
	}

	public void setNamespace(String value)
	{
		this.namespace = value;
	}
}
