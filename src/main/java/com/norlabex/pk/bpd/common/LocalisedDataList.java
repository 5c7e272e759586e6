package com.norlabex.pk.bpd.common;

import com.norlabex.common.client.locale.LocalisedItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An abstract base class for holding a list of localised items for a client
 * entity (such as a form, question etc).
 * 
 * One abstract method, newItem, must be implemented by subclasses to construct
 * new items for the list.
 * 
 * @see LocalisedItem
 * @see #newItem(int, String)
 * 
 */
public abstract class LocalisedDataList implements Serializable {
	private static final long serialVersionUID = -756919132520478916L;

	/**
	 * Holds at most one LocalisedItem per locale, in the order the locales were first requested.
	 */
	private List itemList = new ArrayList();

	private String targetPlatform = null;

	private int itemId;

	public LocalisedDataList(String targetPlatform, int itemId) {
		this.itemId = itemId;
		this.targetPlatform = targetPlatform;
	}

	/**
	 * The target platform of this list.
	 * 
	 * @return
	 */
	public String getTargetPlatform() {
		return targetPlatform;
	}

	public int getItemId() {
		return itemId;
	}

	/**
	 * 
	 * @Returns True if a LocalisedItem is present with the given localeId.
	 */
	public boolean containsLocalisedItem(int localeId) {
		// Lookup depends on LocalisedItem equality: a probe built from this list's item id and the
		// locale id must equal the stored item.
		LocalisedItem localisedItem = new LocalisedItem(itemId, localeId);
		int index = itemList.indexOf(localisedItem);
		return index != -1;

	}

	/**
	 * 
	 * @return The local ID of the first item in the list
	 */
	public int getFirstLocaleId() {
		// Throws if no item has been created yet. Otherwise this is the locale that was requested
		// first.
		return ((LocalisedItem) itemList.get(0)).getLocaleId();
	}

	/**
	 * Gets the localised item for the given locale id, creating it and adding
	 * to the list of one does not already exist.
	 * 
	 * @param localeId
	 *            The locale id
	 * @return An appropriate LocalisedItem object.
	 */
	public LocalisedItem getLocalisedItem(int localeId, String channel) {
		// An existing item is reused. Otherwise newItem builds one and it is kept, so each locale
		// is built only once.
		LocalisedItem localisedItem = new LocalisedItem(itemId, localeId);
		int index = itemList.indexOf(localisedItem);
		if (index != -1) {
			localisedItem = (LocalisedItem) itemList.get(index);
		} else {
			localisedItem = newItem(localeId, channel);
			itemList.add(localisedItem);
		}
		return localisedItem;
	}

	/**
	 * Implemented by subclasses to create appropriate newItem objects, e.g. one
	 * that compiles the data from a Grasp message etc.
	 * 
	 * @param localeId
	 *            The local id
	 * @param channel
	 *            The target platform.
	 * @return
	 */
	public abstract LocalisedItem newItem(int localeId, String channel);
}
