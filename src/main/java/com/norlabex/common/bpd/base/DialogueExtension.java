package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IDialogueExtension;

/**
 * Definition element <code>DialogueExtension</code> of the business process model.
 */
public class DialogueExtension extends Definition implements IDialogueExtension
{
	private ViewDefinitionReference[] alternativeViewDefs;
	private String locale;
	private String lookAheadFetchProcedure;

	public ViewDefinitionReference[] getAlternativeViewDefs()
	{
		return alternativeViewDefs;
	}

	public String getLocale()
	{
		return locale;
	}

	public String getLookAheadFetchProcedure()
	{
		return lookAheadFetchProcedure;
	}
}
