/*
 * Holds the extra settings of a dialogue: alternative view definitions, a locale part that carries
 * its prompts, and the name of a look-ahead fetch procedure, all exposed through read accessors.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IDialogueExtension;

/**
 * Definition element <code>DialogueExtension</code> of the business process model.
 */
public class DialogueExtension extends Definition implements IDialogueExtension
{
	private ViewDefinitionReference[] alternativeViewDefs;
	private DialogueExtension.Locale locale;
	private String lookAheadFetchProcedure;

	/**
	 * A non-static inner class, so each Locale instance is tied to an enclosing DialogueExtension;
	 * its prompts are the only member in this file with a setter.
	 */
	public class Locale
	{
		private AllPrompts allPrompts;

		public AllPrompts getAllPrompts()
		{
			return allPrompts;
		}

		public void setAllPrompts(AllPrompts value)
		{
			this.allPrompts = value;
		}
	}

	public ViewDefinitionReference[] getAlternativeViewDefs()
	{
		return alternativeViewDefs;
	}

	public DialogueExtension.Locale getLocale()
	{
		return locale;
	}

	public String getLookAheadFetchProcedure()
	{
		return lookAheadFetchProcedure;
	}
}
