package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ReferenceByScope</code> of the business process model.
 */
public class ReferenceByScope extends Reference
{
	private RecordDefinition recordDefinition;
	private TypeDefinition scopingType;

	/**
	 * @return the record the reference was resolved to
	 */
	public RecordDefinition getRecordDefinition()
	{
		return object instanceof RecordDefinition ? (RecordDefinition) object : recordDefinition;
	}

	public TypeDefinition getScopingType()
	{
		return scopingType;
	}

	/**
	 * @return the type the reference names, found by the locator from its scoping type when it is
	 * not resolved yet; null when there is none in scope
	 */
	public <T extends TypeDefinition> T getTypeDefinition()
	{
		if (object instanceof TypeDefinition)
		{
			return (T) object;
		}
		return (T) Locator.getInstance().resolveReference(this, scopingType);
	}

	public void setScopingType(TypeDefinition value)
	{
		this.scopingType = value;
	}
}
