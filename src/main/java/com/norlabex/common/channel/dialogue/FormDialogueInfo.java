package com.norlabex.common.channel.dialogue;

import com.norlabex.common.bpd.base.Form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A form of the dialogue: the prompts it plays, the values its fields hold, the list items a caller
 * can say, and the form holders it holds.
 */
public class FormDialogueInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final transient Form form;
	private final List dynamicPrompts;
	private final HashMap fieldValues;
	private final int formID;
	private final boolean lookAhead;
	private final HashMap listItemMaps;
	private final List formHolderInfos;

	public FormDialogueInfo(Form form, List dynamicPrompts, HashMap fieldValues, int formID, boolean lookAhead, HashMap listItemMaps,
		List formHolderInfos)
	{
		this.form = form;
		this.dynamicPrompts = dynamicPrompts;
		this.fieldValues = fieldValues;
		this.formID = formID;
		this.lookAhead = lookAhead;
		this.listItemMaps = listItemMaps;
		this.formHolderInfos = formHolderInfos;
	}

	/**
	 * A form looked ahead to, which holds no values yet.
	 */
	public FormDialogueInfo(Form form, List dynamicPrompts, int formID, boolean lookAhead, HashMap listItemMaps)
	{
		this(form, dynamicPrompts, null, formID, lookAhead, listItemMaps, null);
	}

	public Form getForm()
	{
		return form;
	}

	public List getDynamicPrompts()
	{
		return dynamicPrompts;
	}

	public HashMap getFieldValues()
	{
		return fieldValues;
	}

	public int getFormID()
	{
		return formID;
	}

	public boolean isLookAhead()
	{
		return lookAhead;
	}

	public HashMap getListItemMaps()
	{
		return listItemMaps;
	}

	public List getFormHolderInfos()
	{
		return formHolderInfos;
	}
}
