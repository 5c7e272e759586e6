package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TextField</code> of the business process model.
 */
public class TextField extends DataComponent
{
	private boolean readOnly;
	private TextField.Locale textFieldLocale;

	public class Locale extends FormComponent.Locale
	{
		private Format format;

		public Format getFormat()
		{
			return format;
		}

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public TextField.Locale matchTextFieldVariant(String locale)
		{
			return this;
		}
	}

	public TextField.Locale getTextFieldLocale()
	{
		return textFieldLocale;
	}

	public void setReadOnly(boolean value)
	{
		this.readOnly = value;
	}
}
