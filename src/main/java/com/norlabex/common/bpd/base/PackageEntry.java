/*
 * Ties one type definition to its place in a package, together with the import declarations it
 * uses and its kernel package. Setting the type also points the type back at this entry.
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Definition element <code>PackageEntry</code> of the business process model.
 */
public class PackageEntry extends Definition
{
	private ImportDeclaration[] importedTypes;
	private KernelPackage kernelPackage;
	private TypeDefinition typeDefinition;

	public PackageEntry()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public PackageEntry(Node node, Converter converter)
	{
		super(node, converter);
	}

	public void addImportedType(ImportDeclaration value)
	{
		ImportDeclaration[] grown = new ImportDeclaration[importedTypes == null ? 1 : importedTypes.length + 1];
		if (importedTypes != null)
		{
			System.arraycopy(importedTypes, 0, grown, 0, importedTypes.length);
		}
		grown[grown.length - 1] = value;
		importedTypes = grown;
	}

	public ImportDeclaration[] getImportedTypes()
	{
		return importedTypes;
	}

	public KernelPackage getKernelPackage()
	{
		return kernelPackage;
	}

	public <T extends TypeDefinition> T getTypeDefinition()
	{
		// The cast is unchecked, so asking for the wrong T fails with ClassCastException where the
		// caller assigns the result, not here.
		return (T) typeDefinition;
	}

	public void setKernelPackage(KernelPackage value)
	{
		this.kernelPackage = value;
	}

	public void setTypeDefinition(TypeDefinition value)
	{
		this.typeDefinition = value;
		// A null value skips the back link.
		if (value != null)
		{
			value.setContainingEntry(this);
		}
	}
}
