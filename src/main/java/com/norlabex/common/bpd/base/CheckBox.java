package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CheckBox</code> of the business process model.
 */
public class CheckBox extends DataComponent
{
	private CheckBox.Locale ICheckBoxLocale;

	public class Locale extends FormComponent.Locale
	{
		private String label;

		public String getLabel()
		{
			return label;
		}

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public CheckBox.Locale matchCheckBoxVariant(String locale)
		{
			return this;
		}
	}

	public CheckBox.Locale getICheckBoxLocale()
	{
		return ICheckBoxLocale;
	}
}
