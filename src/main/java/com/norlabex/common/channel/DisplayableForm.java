package com.norlabex.common.channel;

import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.client.locale.LocalisedItem;

/**
 * A form in one locale, as a client displays it.
 */
public abstract class DisplayableForm extends LocalisedItem
{
	private static final long serialVersionUID = 1L;

	public DisplayableForm(int formId, int localeId)
	{
		super(formId, localeId);
	}

	/** The form definition shown. */
	public abstract Form getForm();
}
