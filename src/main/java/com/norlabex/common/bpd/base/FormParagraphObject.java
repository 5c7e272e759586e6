package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FormParagraphObject</code> of the business process model.
 */
public class FormParagraphObject extends Definition
{
	private int action;
	private int index;
	private FormParagraphObject.Locale locale;
	private int type;
	private String url;

	public class Locale
	{
		private String text;

		public String getText()
		{
			return text;
		}

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public FormParagraphObject.Locale matchFormParagraphObjectVariant(String locale)
		{
			return this;
		}
	}

	public int getAction()
	{
		return action;
	}

	public int getIndex()
	{
		return index;
	}

	public FormParagraphObject.Locale getLocale()
	{
		return locale;
	}

	public int getType()
	{
		return type;
	}

	public String getUrl()
	{
		return url;
	}
}
