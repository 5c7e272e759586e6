package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RadioButton</code> of the business process model.
 */
public class RadioButton extends DataComponent
{
	private String groupName;
	private String radioButtonLocale;

	public class Locale extends FormComponent.Locale
	{
		private String label;

		public String getLabel()
		{
			return label;
		}

		public RadioButton.Locale matchRadioButtonVariant(String value)
		{
			return null;
		}
	}

	public String getGroupName()
	{
		return groupName;
	}

	public String getRadioButtonLocale()
	{
		return radioButtonLocale;
	}
}
