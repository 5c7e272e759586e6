package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FormParagraphObject</code> of the business process model.
 */
public class FormParagraphObject extends Definition
{
	private Object action;
	private Object index;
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

		public FormParagraphObject.Locale matchFormParagraphObjectVariant(String value)
		{
			return null;
		}
	}

	public Object getAction()
	{
		return action;
	}

	public Object getIndex()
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
