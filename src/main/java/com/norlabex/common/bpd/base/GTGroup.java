/*
 * Gathers the script-facing names of the group type as int hashes, split by prefix into constants
 * (esCF), static methods (esCM), instance fields (esIF) and instance methods (esIM), plus the
 * script name returned by getESClassname. Every hash is computed by String.hashCode when the class
 * is initialised, so the values are the same on every JVM but are not compile-time constants.
 */
package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTGroup</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTGroup
{
	private static final String esClassname = "GTGroup";
	/**
	 * Case matters in String.hashCode, so the constant DESCRIPTION and the field description get
	 * different hashes; for example "ID" hashes to 73*31 + 68 = 2331, while "groupID" gives
	 * another value.
	 */
	public static final int esCFDESCRIPTIONHash = "DESCRIPTION".hashCode();
	public static final int esCFIDHash = "ID".hashCode();
	public static final int esCFMASTERHash = "MASTER".hashCode();
	public static final int esCFNAMEHash = "NAME".hashCode();
	/**
	 * Because these fields are set by a method call, they are not constant expressions and cannot
	 * serve as case labels in a switch; code that matches them has to compare with if tests.
	 */
	public static final int esCMgetGroupByIDHash = "getGroupByID".hashCode();
	public static final int esCMgetGroupHash = "getGroup".hashCode();
	public static final int esCMlistAllGroupsHash = "listAllGroups".hashCode();
	public static final int esCMlistBaseGroupsByAttributeHash = "listBaseGroupsByAttribute".hashCode();
	public static final int esCMlistGroupsByAttributeHash = "listGroupsByAttribute".hashCode();
	public static final int esCMlistGroupsByAttributePagedHash = "listGroupsByAttributePaged".hashCode();
	public static final int esCMlistGroupsPagedHash = "listGroupsPaged".hashCode();
	public static final int esIFdescriptionHash = "description".hashCode();
	public static final int esIFgroupIDHash = "groupID".hashCode();
	public static final int esIFgroupnameHash = "groupname".hashCode();
	public static final int esIFmasterHash = "master".hashCode();
	/**
	 * Distinct names can in principle share a hash, so a new name added here should be checked
	 * against the other hashes in the same group.
	 */
	public static final int esIMaddGroupAsSubGroupHash = "addGroupAsSubGroup".hashCode();
	public static final int esIMaddHash = "add".hashCode();
	public static final int esIMgetAttributeValueHash = "getAttributeValue".hashCode();
	public static final int esIMgetAttributesHash = "getAttributes".hashCode();
	public static final int esIMlistAgentsByAttributeHash = "listAgentsByAttribute".hashCode();
	public static final int esIMlistAgentsHash = "listAgents".hashCode();
	public static final int esIMlistParentGroupsHash = "listParentGroups".hashCode();
	public static final int esIMlistSubGroupsHash = "listSubGroups".hashCode();
	public static final int esIMremoveAttributeHash = "removeAttribute".hashCode();
	public static final int esIMremoveGroupAsSubGroupHash = "removeGroupAsSubGroup".hashCode();
	public static final int esIMremoveHash = "remove".hashCode();
	public static final int esIMsetAttributeHash = "setAttribute".hashCode();
	public static final int esIMupdateHash = "update".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
