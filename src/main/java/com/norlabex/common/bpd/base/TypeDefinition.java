package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.bpd.base.initialise.Initialiser;
import com.norlabex.common.bpd.interfaces.ITypeDefinition;
import org.w3c.dom.Node;

/**
 * Definition element <code>TypeDefinition</code> of the business process model.
 */
public class TypeDefinition extends Definition implements ITypeDefinition
{
	public static final int esIMgetFullyQualifiedNameHash = "getFullyQualifiedName".hashCode();
	public static final int esIMgetTypeNameHash = "getTypeName".hashCode();

	private Integer constructorIndex;
	private PackageEntry containingEntry;
	private TypeDefinition containingObject;
	private String logicalUrl;
	private long timestamp;

	public TypeDefinition()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public TypeDefinition(Node node, Converter converter)
	{
		super(node, converter);
	}

	/**
	 * @return whether scripts can call an instance procedure of that name; a type without procedures has none
	 */
	public boolean esHasInstanceMethod(String name)
	{
		return false;
	}

	public Integer getConstructorIndex()
	{
		return constructorIndex;
	}

	public PackageEntry getContainingEntry()
	{
		return containingEntry;
	}

	public ObjectDefinition getContainingObject()
	{
		return (ObjectDefinition) containingObject;
	}

	public String getLogicalUrl()
	{
		return logicalUrl;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	/**
	 * Makes the definition ready for use after it was read or changed, with the initialiser of its
	 * kind.
	 * @throws InitialisationException when something it names cannot be found
	 */
	public void initialise() throws InitialisationException
	{
		new Initialiser().initialise(this);
	}

	public void setConstructorIndex(Integer value)
	{
		this.constructorIndex = value;
	}

	public void setContainingEntry(PackageEntry value)
	{
		this.containingEntry = value;
	}

	public void setContainingObject(TypeDefinition value)
	{
		this.containingObject = value;
	}

	public void setLogicalUrl(String value)
	{
		this.logicalUrl = value;
	}

	public void setTimestamp(long value)
	{
		this.timestamp = value;
	}
}
