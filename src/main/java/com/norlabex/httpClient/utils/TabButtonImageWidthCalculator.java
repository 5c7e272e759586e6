package com.norlabex.httpClient.utils;

/**
 * Works out how much wider a form becomes when it is shown on a tab button.
 */
public class TabButtonImageWidthCalculator
{
	/** The width, in pixels, a tab button image of no natural size takes beside the form. */
	public static final int TAB_BUTTON_WIDTH = 20;

	private static final TabButtonImageWidthCalculator INSTANCE = new TabButtonImageWidthCalculator();

	public static TabButtonImageWidthCalculator getInstance()
	{
		return INSTANCE;
	}

	/**
	 * @param useTabButton whether the form is shown on a tab button
	 * @param naturalImage whether the tab button image keeps its natural size, which then lies
	 *            inside the form's own width
	 * @return the width to add to the form's width
	 */
	public int getTabButtonWidth(Object useTabButton, boolean naturalImage)
	{
		boolean tabButton = useTabButton instanceof Boolean ? ((Boolean) useTabButton).booleanValue() : "true".equals(String.valueOf(useTabButton));
		return tabButton && !naturalImage ? TAB_BUTTON_WIDTH : 0;
	}
}
