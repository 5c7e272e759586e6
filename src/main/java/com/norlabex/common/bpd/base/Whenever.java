package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Whenever</code> of the business process model.
 */
public class Whenever extends Definition
{
	private boolean disabled;
	private boolean hidden;
	private boolean separatorBefore;
	private Whenever.Locale wheneverLocale;

	public class Locale
	{
		private String accel;
		private String hintText;
		private String imageSource;

		public String getAccel()
		{
			return accel;
		}

		public String getHintText()
		{
			return hintText;
		}

		public String getImageSource()
		{
			return imageSource;
		}

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public Whenever.Locale matchWheneverVariant(String locale)
		{
			return this;
		}
	}

	public boolean getDisabled()
	{
		return disabled;
	}

	public boolean getHidden()
	{
		return hidden;
	}

	public boolean getSeparatorBefore()
	{
		return separatorBefore;
	}

	public Whenever.Locale getWheneverLocale()
	{
		return wheneverLocale;
	}
}
