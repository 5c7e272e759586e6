package com.norlabex.pk.comms;

import java.io.Serializable;

/**
 * Component used as a key for looking up a UIDescriptor from a map using an id number
 * from the DB and a locale.
 * 
 */
public class IdLocaleKey implements Serializable {

	public int id;
	public int locale;

	/**
	 * Reuses one key for several lookups. A key must not be changed while it is held in a map,
	 * because its hash changes with id.
	 */
	public void setValues(int id, int locale) {
		this.id = id;
		this.locale = locale;
	}

	public IdLocaleKey(int id, int locale) {
		this.id = id;
		this.locale = locale;
	}

	/**
	 * A locale of -1 matches any locale in equals.
	 */
	public IdLocaleKey() {
		this.setValues(-1, -1);
	}

	private static final long serialVersionUID = 3534089405380338334L;

	public boolean equals(Object object) {

		if (object == null) {
			return false;
		}
		IdLocaleKey other = (IdLocaleKey) object;
		// The wildcard lets (5, -1) equal (5, 1033); this works in hash maps only because hashCode
		// uses id alone.
		return (this.id == other.id)
				&& (locale == -1 || other.locale == -1 || locale == other.locale);
	}

	public int hashCode() {
		return this.id;
	}

}
