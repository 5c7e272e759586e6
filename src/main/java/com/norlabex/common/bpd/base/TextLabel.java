package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TextLabel</code> of the business process model.
 */
public class TextLabel extends FormComponent
{
	private String labelFor;
	private String textLabelLocale;

	public class Locale extends FormComponent.Locale
	{
		private int height;
		private String label;
		private int width;

		public String getLabel()
		{
			return label;
		}

		public TextLabel.Locale matchTextLabelVariant(String value)
		{
			return null;
		}

		public void setHeight(int value)
		{
			this.height = value;
		}

		public TextLabel.Locale setLabel(String value)
		{
			this.label = value;
		}

		public void setWidth(int value)
		{
			this.width = value;
		}
	}

	public String getLabelFor()
	{
		return labelFor;
	}

	public String getTextLabelLocale()
	{
		return textLabelLocale;
	}

	public TextLabel setLabelFor(String value)
	{
		this.labelFor = value;
	}
}
