/*
 * Describes a unit-test process: it adds a target package to the process definition and fixes the
 * hash codes of the names that scripts use for its assertion procedures and its assertion count.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>UnitTestProcess</code> of the business process model.
 */
public class UnitTestProcess extends ProcessDefinition
{
	/**
	 * Each constant is the String.hashCode of its literal name, computed once at class load, so a
	 * name's hash can be compared with an int here instead of comparing strings; distinct names
	 * can share a hash, so a match alone does not prove the name.
	 */
	public static final int esIFnumberOfAssertionsHash = "numberOfAssertions".hashCode();
	public static final int esIMassertEqualsHash = "assertEquals".hashCode();
	public static final int esIMassertFalseHash = "assertFalse".hashCode();
	public static final int esIMassertHash = "assert".hashCode();
	public static final int esIMassertNotEqualsHash = "assertNotEquals".hashCode();
	public static final int esIMassertNotNullHash = "assertNotNull".hashCode();
	public static final int esIMassertNotNullOrUndefinedHash = "assertNotNullOrUndefined".hashCode();
	public static final int esIMassertNotObjectHash = "assertNotObject".hashCode();
	public static final int esIMassertNotUndefinedHash = "assertNotUndefined".hashCode();
	public static final int esIMassertNullHash = "assertNull".hashCode();
	public static final int esIMassertNullOrUndefinedHash = "assertNullOrUndefined".hashCode();
	public static final int esIMassertObjectHash = "assertObject".hashCode();
	public static final int esIMassertTrueHash = "assertTrue".hashCode();
	public static final int esIMassertUndefinedHash = "assertUndefined".hashCode();
	public static final int esIMfailHash = "fail".hashCode();

	/**
	 * Returned unchanged by getTargetPackage, and null when never assigned.
	 */
	private String targetPackage;

	public String getTargetPackage()
	{
		return targetPackage;
	}
}
