package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MainScreenProcess</code> of the business process model.
 */
public class MainScreenProcess extends ProcessDefinition
{
	private MainScreenProcess.Locale mainScreenProcessLocale;

	public class Locale
	{
		private String brief;
		private ColourDefinitionReference briefColour;

		public String getBrief()
		{
			return brief;
		}

		public ColourDefinitionReference getBriefColour()
		{
			return briefColour;
		}

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public MainScreenProcess.Locale matchMainScreenProcessVariant(String locale)
		{
			return this;
		}
	}

	public MainScreenProcess.Locale getMainScreenProcessLocale()
	{
		return mainScreenProcessLocale;
	}
}
