package com.norlabex.pk.ecmas.extensions;

/**
 * To enable a caching scheme for already constructed 
 * objects representing bound-fields
 */
public interface IBoundFieldReferenceFactory {
	
	/**
	 * Returns a bound field reference for the named field
	 * @param behindName behind name of field
	 * @return the bound field reference
	 */
	public IBoundFieldReference createBoundFieldReference(String behindName);
}
