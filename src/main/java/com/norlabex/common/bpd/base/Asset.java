package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Asset</code> of the business process model.
 */
public class Asset extends TypeDefinition
{
	private String assetLocale;
	private AssetLink[] linkEntries;
	private int numberLinkEntrys;

	public class Locale
	{
		private String markup;

		public String getMarkup()
		{
			return markup;
		}
	}

	public String getAssetLocale()
	{
		return assetLocale;
	}

	public AssetLink getLinkEntry(int index)
	{
		return linkEntries[index];
	}

	public int getNumberLinkEntrys()
	{
		return numberLinkEntrys;
	}
}
