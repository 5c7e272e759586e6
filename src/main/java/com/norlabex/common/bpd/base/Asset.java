package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Asset</code> of the business process model.
 */
public class Asset extends TypeDefinition
{
	private Asset.Locale assetLocale;
	private AssetLink[] linkEntrys;

	public class Locale
	{
		private String markup;

		public String getMarkup()
		{
			return markup;
		}

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public Asset.Locale matchAssetVariant(String locale)
		{
			return this;
		}
	}

	public Asset.Locale getAssetLocale()
	{
		return assetLocale;
	}

	public AssetLink getLinkEntry(int index)
	{
		return linkEntrys[index];
	}

	public int getNumberLinkEntrys()
	{
		return linkEntrys == null ? 0 : linkEntrys.length;
	}
}
