package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTParagraphObject</code> of the business process model.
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
	private Object action;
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

		public GTParagraphObject.Locale matchGTParagraphObjectVariant(String value)
		{
			return null;
		}
	}

	public Object getAction()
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
}
