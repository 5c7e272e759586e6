package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FormParagraph</code> of the business process model.
 */
public class FormParagraph extends DataComponent
{
	private FormParagraph.Locale formParagraphLocale;
	private FormParagraphObject[] objects;

	public class Locale extends FormComponent.Locale
	{
		private String text;

		public String getText()
		{
			return text;
		}

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public FormParagraph.Locale matchFormParagraphVariant(String locale)
		{
			return this;
		}
	}

	public FormParagraph.Locale getFormParagraphLocale()
	{
		return formParagraphLocale;
	}

	public FormParagraphObject[] getObjects()
	{
		return objects;
	}
}
