/*
 * Records one import: the name of the package it draws from and a reference to an entry in that
 * package. This class has a setter only for the entry reference.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ImportDeclaration</code> of the business process model.
 */
public class ImportDeclaration extends Definition
{
	private PackageEntryReference entryReference;
	private String packageName;

	public PackageEntryReference getEntryReference()
	{
		return entryReference;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setEntryReference(PackageEntryReference value)
	{
		this.entryReference = value;
	}
}
