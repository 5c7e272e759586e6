package com.norlabex.common.bpd.base;

/**
 * Definition element <code>AssetLink</code> of the business process model.
 */
public class AssetLink extends Definition
{
	private Object action;
	private int id;
	private String locale;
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
	}

	public Object getAction()
	{
		return action;
	}

	public int getId()
	{
		return id;
	}

	public String getLocale()
	{
		return locale;
	}

	public int getType()
	{
		return type;
	}
}
