/*
 * Keeps, for each locale of an image label form component, the image source string and the label
 * text. Both are plain fields read and written through the inner Locale class.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ImageLabel</code> of the business process model.
 */
public class ImageLabel extends FormComponent
{

	public class Locale extends FormComponent.Locale
	{
		private String imageSource;
		private String label;

		public String getImageSource()
		{
			return imageSource;
		}

		public String getLabel()
		{
			return label;
		}

		public void setImageSource(String value)
		{
			this.imageSource = value;
		}

		public void setLabel(String value)
		{
			this.label = value;
		}
	}
}
