/*
 * Skills are value objects compared by name; createSkillString and parseSkillString turn a set of
 * them into a comma-separated list of names and back.
 */
package com.norlabex.common.routing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * A skill an agent offers or a call requires. A set of skills travels as
 * their names separated by commas.
 */
public class GTSkill implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;

	public GTSkill(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public static String getTypeName()
	{
		return "GTSkill";
	}

	public static String createSkillString(Set skills)
	{
		StringBuilder sb = new StringBuilder();
		for (Object skill : skills)
		{
			// An empty first name leaves the buffer empty, so the next name gets no comma before
			// it.
			sb.append(sb.length() > 0 ? "," : "").append(((GTSkill) skill).getName());
		}
		return sb.toString();
	}

	public static Collection parseSkillString(String skills)
	{
		Collection<GTSkill> result = new ArrayList<GTSkill>();
		for (String name : skills.split(","))
		{
			// Names are trimmed and blank ones skipped, so " a, ,b" gives skills a and b.
			if (name.trim().length() > 0)
			{
				result.add(new GTSkill(name.trim()));
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object other)
	{
		// String.valueOf turns a null name into "null", so two null-named skills are equal and
		// hashing does not throw.
		return other instanceof GTSkill && String.valueOf(name).equals(String.valueOf(((GTSkill) other).name));
	}

	@Override
	public int hashCode()
	{
		return String.valueOf(name).hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
