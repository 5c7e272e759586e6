package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RadioButton</code> of the business process model.
 */
public class RadioButton extends DataComponent
{
	private String groupName;
	private RadioButton.Locale radioButtonLocale;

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
		public RadioButton.Locale matchRadioButtonVariant(String locale)
		{
			return this;
		}
	}

	public String getGroupName()
	{
		return groupName;
	}

	public RadioButton.Locale getRadioButtonLocale()
	{
		return radioButtonLocale;
	}
}
