/*
 * Holds one form holder: the form and holder item it sits in, and the id, name and thread of the
 * process it displays. All values are fixed at construction.
 */
package com.norlabex.common.channel.dialogue;

import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormItem;

import java.io.Serializable;

/**
 * A form holder of a form and the process it displays.
 */
public class FormHolderComponentDialogueInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The form and holder are transient. After serialization they are read back as null, while the
	 * process id, name and thread identifier survive.
	 */
	private final transient Form form;
	private final transient FormItem formHolder;
	private final int displayedProcessID;
	private final String displayedProcessName;
	private final ThreadIdentifier displayedProcessThreadID;

	public FormHolderComponentDialogueInfo(Form form, FormItem formHolder, int displayedProcessID, String displayedProcessName,
		ThreadIdentifier displayedProcessThreadID)
	{
		this.form = form;
		this.formHolder = formHolder;
		this.displayedProcessID = displayedProcessID;
		this.displayedProcessName = displayedProcessName;
		this.displayedProcessThreadID = displayedProcessThreadID;
	}

	public Form getForm()
	{
		return form;
	}

	public FormItem getFormHolder()
	{
		return formHolder;
	}

	public int getDisplayedProcessID()
	{
		return displayedProcessID;
	}

	public String getDisplayedProcessName()
	{
		return displayedProcessName;
	}

	public ThreadIdentifier getDisplayedProcessThreadID()
	{
		return displayedProcessThreadID;
	}
}
