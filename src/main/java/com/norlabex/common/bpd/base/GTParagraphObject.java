package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTParagraphObject</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTParagraphObject
{
	private static final String esClassname = "GTParagraphObject";
	public static final int esCFACTION_DONOTHINGHash = "ACTION_DONOTHING".hashCode();
	public static final int esCFACTION_HYPERLINKHash = "ACTION_HYPERLINK".hashCode();
	public static final int esCFACTION_LISTSELECTHash = "ACTION_LISTSELECT".hashCode();
	public static final int esCFTYPE_IMAGEHash = "TYPE_IMAGE".hashCode();
	public static final int esCFTYPE_TEXTHash = "TYPE_TEXT".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private GTParagraphObject.Locale GTParagraphObjectLocale;
	private int action;
	private int type;

	public class Locale
	{
		private String locale;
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
		public GTParagraphObject.Locale matchGTParagraphObjectVariant(String locale)
		{
			return this;
		}

		public void setLocale(String value)
		{
			this.locale = value;
		}

		public void setTag(String value)
		{
			this.tag = value;
		}

		public void setText(String value)
		{
			this.text = value;
		}

		public void setUrl(String value)
		{
			this.url = value;
		}
	}

	public int getAction()
	{
		return action;
	}

	public GTParagraphObject.Locale getGTParagraphObjectLocale()
	{
		return GTParagraphObjectLocale;
	}

	public int getType()
	{
		return type;
	}

	public void setAction(int value)
	{
		this.action = value;
	}

	public void setType(int value)
	{
		this.type = value;
	}
}
