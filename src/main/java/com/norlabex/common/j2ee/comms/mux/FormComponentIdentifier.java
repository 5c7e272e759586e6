/*
 * Identifies a form component by its parent form ID, its own ID and its name. Instances are
 * compared on all three, so they can serve as keys in hash-based collections.
 */
package com.norlabex.common.j2ee.comms.mux;

import java.io.Serializable;

/**
 * Identifies a component of a form: the ID of the form it is on, its own ID and its name.
 */
public class FormComponentIdentifier implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int parentFormID;

	private final int formComponentID;

	private final String name;

	public FormComponentIdentifier(int parentFormID, int formComponentID, String name)
	{
		this.parentFormID = parentFormID;
		this.formComponentID = formComponentID;
		this.name = name;
	}

	public int getParentFormID()
	{
		return parentFormID;
	}

	public int getFormComponentID()
	{
		return formComponentID;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof FormComponentIdentifier))
		{
			return false;
		}
		FormComponentIdentifier other = (FormComponentIdentifier) obj;
		// Equality needs both IDs to match and the names to be equal, with two null names counting
		// as equal.
		return parentFormID == other.parentFormID && formComponentID == other.formComponentID
				&& (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode()
	{
		// Only the two IDs are hashed, which stays consistent with equals because equal objects
		// have equal IDs. For example, parent 2 and component 5 give 2*31+5 = 67, whatever the
		// name. Overflow wraps silently.
		return parentFormID * 31 + formComponentID;
	}

	@Override
	public String toString()
	{
		return "FormComponentIdentifier[" + parentFormID + ", " + formComponentID + ", " + name + "]";
	}
}
