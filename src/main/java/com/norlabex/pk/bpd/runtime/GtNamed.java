package com.norlabex.pk.bpd.runtime;

import com.norlabex.common.bpd.base.Referenceable;

/**
 * This class contains common methods which are useful in interacting with GtNamed objects
 * 
 */
public class GtNamed
{
	/**
	 * Sets the specified GtNamed object with the given name
	 * 
	 * @param n GtNamed object
	 * @param s name to be set
	 * @return updated GtNamed object
	 */
	public static Referenceable set(Referenceable n, String s)
	{
		n.setName(s);
		// The hash is always String.hashCode of the new name, which keeps name and hash in step. A
		// null name throws NullPointerException here, after setName has already run.
		n.setNameHash(s.hashCode());
		return n;
	}
        /**
	 * Copies the name and name hash into the target GtNamed object
	 * 
	 * @param target GtNamed object to be updated
	 * @param source Source of GtNamed properties
	 * @return updated GtNamed object
	 */
	public static Referenceable copy(Referenceable target, Referenceable source)
	{
		target.setName(source.getName());
		// The hash is copied, not recomputed, so the target keeps whatever hash the source holds.
		target.setNameHash(source.getNameHash());
		return target;
	}
}
