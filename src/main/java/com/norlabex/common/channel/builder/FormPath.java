package com.norlabex.common.channel.builder;

import com.norlabex.common.channel.ISessionState;

/**
 * Names components uniquely on a page that holds several forms: a component of form 1 named "btn"
 * becomes "f1_btn"; a component of an inner form takes the prefixes of the forms holding it, outer
 * first.
 */
public class FormPath
{
	private final ISessionState sessionState;

	public FormPath(ISessionState sessionState)
	{
		this.sessionState = sessionState;
	}

	/**
	 * @return the prefix of the form's component names
	 */
	public String getComponentNamePrefix(int formID)
	{
		int parent = sessionState == null || !sessionState.isInnerForm(formID) ? -1 : sessionState.getParentFormID(Integer.valueOf(formID));
		return (parent < 0 || parent == formID ? "" : getComponentNamePrefix(parent)) + "f" + formID + "_";
	}
}
