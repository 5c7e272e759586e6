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

		public MainScreenProcess.Locale matchMainScreenProcessVariant(String value)
		{
			return null;
		}
	}

	public MainScreenProcess.Locale getMainScreenProcessLocale()
	{
		return mainScreenProcessLocale;
	}
}
