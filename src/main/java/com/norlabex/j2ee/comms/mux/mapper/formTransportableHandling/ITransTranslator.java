package com.norlabex.j2ee.comms.mux.mapper.formTransportableHandling;

import com.norlabex.common.client.grasp.Transportable;

/**
 * Implementations in this package change the transportable they were built with and return that
 * same object. -1 is the shared "no form ID" value.
 */
public interface ITransTranslator
{
	/**
	 * gets the mapped transportable, create a subclass if you want to customize it
	 *
	 * @return the transportabe, and the internal transportable
	 */
	public Transportable mapTransportable();
	/**
	 * gets the unmapped transportable, create a subclass if you want to customize it
	 *
	 * @return the transportabe, and the internal transportable
	 */
	public Transportable unmapTansportable();
	/**
	 * Sets a form ID. Sublcass if you have a mapped ID which is not found in a standard field
	 *
	 * @param t
	 * @param translatedID
	 *
	 * @return false if it cannot be set or true it can be set
	 */
	public boolean setFormID(Transportable t, int translatedID);
	/**
	 * Get a form ID, override it if you have a custom mapped ID in a transportable
	 *
	 * @param t
	 *
	 * @return the formID or -1 if none of the normal fields are found
	 */
	public int getFormID(Transportable t);
}
