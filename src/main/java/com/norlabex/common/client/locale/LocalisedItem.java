package com.norlabex.common.client.locale;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One client item (a form, a question, a view...) in one locale. Two localised items are equal
 * when they hold the same item in the same locale, whatever their kind.
 */
public class LocalisedItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected int itemId;
	protected int localeId;

	public LocalisedItem(int itemId, int localeId)
	{
		this.itemId = itemId;
		this.localeId = localeId;
	}

	public int getId()
	{
		return itemId;
	}

	public int getLocaleId()
	{
		return localeId;
	}

	/**
	 * @return the transportables that send the item to a client; none for a plain item
	 */
	public List getData()
	{
		return new ArrayList();
	}

	public boolean equals(Object other)
	{
		return other instanceof LocalisedItem && ((LocalisedItem) other).itemId == itemId && ((LocalisedItem) other).localeId == localeId;
	}

	public int hashCode()
	{
		return itemId * 31 + localeId;
	}
}
