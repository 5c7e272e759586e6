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

		public TextField.Locale matchTextFieldVariant(String value)
		{
			return null;
		}
	}

	public TextField.Locale getTextFieldLocale()
	{
		return textFieldLocale;
	}

	public TextField setReadOnly(boolean value)
	{
		this.readOnly = value;
	}
}
