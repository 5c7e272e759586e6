package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CheckBox</code> of the business process model.
 */
public class CheckBox extends DataComponent
{
	private String ICheckBoxLocale;

	public class Locale extends FormComponent.Locale
	{
		private String label;

		public String getLabel()
		{
			return label;
		}

		public CheckBox.Locale matchCheckBoxVariant(String value)
		{
			return null;
		}
	}

	public String getICheckBoxLocale()
	{
		return ICheckBoxLocale;
	}
}
