package com.norlabex.common.channel;

import com.norlabex.common.client.locale.LocalisedItem;

/**
 * A form in one locale, as a client displays it.
 */
public class DisplayableForm extends LocalisedItem
{
	private static final long serialVersionUID = 1L;

	public DisplayableForm(int formId, int localeId)
	{
		super(formId, localeId);
	}
}
