package com.norlabex.common.bpd.base;

/**
 * A named element of the business process model that other elements and scripts refer to by
 * name. The name hash is kept with the name so that lookups can compare hashes first.
 */
public class Referenceable extends XMLWriter
{
	private String name;
	private transient int nameHash;
	private transient boolean loaded;
	private transient boolean deleted;
	private transient boolean deprecated;

	public String getName()
	{
		return name;
	}

	/**
	 * Sets the name and its hash.
	 */
	public void setName(String name)
	{
		this.name = name;
		this.nameHash = name == null ? 0 : name.hashCode();
	}

	/**
	 * @return the hash of the name; it is worked out from the name when it was read with no hash set
	 */
	public int getNameHash()
	{
		if (nameHash == 0 && name != null)
		{
			nameHash = name.hashCode();
		}
		return nameHash;
	}

	public void setNameHash(int nameHash)
	{
		this.nameHash = nameHash;
	}

	/**
	 * @return true when the given name is this element's name
	 */
	public boolean referenceMatches(String reference)
	{
		return reference != null && reference.hashCode() == getNameHash() && reference.equals(name);
	}

	public boolean getLoaded()
	{
		return loaded;
	}

	public void setLoaded(boolean loaded)
	{
		this.loaded = loaded;
	}

	public boolean getDeleted()
	{
		return deleted;
	}

	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}

	public boolean getDeprecated()
	{
		return deprecated;
	}

	public void setDeprecated(boolean deprecated)
	{
		this.deprecated = deprecated;
	}

	/**
	 * Copies the name, the state flags and the fields this element shares with the other one.
	 * Parts are shared, not copied.
	 */
	public void copyFrom(Object object)
	{
		Referenceable source = (Referenceable) object;
		Definition.copyFields(source, this);
		name = source.name;
		nameHash = source.nameHash;
		loaded = source.loaded;
		deleted = source.deleted;
		deprecated = source.deprecated;
	}

	public String toString()
	{
		return getTypeName() + "[" + name + "]";
	}
}
