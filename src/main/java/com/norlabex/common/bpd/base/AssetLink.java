package com.norlabex.common.bpd.base;

/**
 * Definition element <code>AssetLink</code> of the business process model.
 */
public class AssetLink extends Definition
{
	private int action;
	private int id;
	private AssetLink.Locale locale;
	private int type;

	public class Locale
	{
		private String tag;
		private String text;
		private String url;

		public String getTag()
		{
			return tag;
		}

		public String getText()
		{
			return text;
		}

		public String getUrl()
		{
			return url;
		}

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public AssetLink.Locale matchAssetLinkVariant(String locale)
		{
			return this;
		}
	}

	public int getAction()
	{
		return action;
	}

	public int getId()
	{
		return id;
	}

	public AssetLink.Locale getLocale()
	{
		return locale;
	}

	public int getType()
	{
		return type;
	}
}
