package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TextLabel</code> of the business process model.
 */
public class TextLabel extends FormComponent
{
	private String labelFor;
	private TextLabel.Locale textLabelLocale;

	public class Locale extends FormComponent.Locale
	{
		private int height;
		private String label;
		private int width;

		public int getHeight()
		{
			return height;
		}

		public String getLabel()
		{
			return label;
		}

		public int getWidth()
		{
			return width;
		}

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public TextLabel.Locale matchTextLabelVariant(String locale)
		{
			return this;
		}

		public void setHeight(int value)
		{
			this.height = value;
		}

		public void setLabel(String value)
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

	public TextLabel.Locale getTextLabelLocale()
	{
		return textLabelLocale;
	}

	public void setLabelFor(String value)
	{
		this.labelFor = value;
	}
}
