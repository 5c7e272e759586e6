/*
 * Names the script type GTAgent and precomputes String.hashCode values for the names of its
 * constants, static methods, fields and instance methods, grouped by the esCF, esCM, esIF and esIM
 * prefixes, so that a name's hash can be compared as an int.
 */
package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTAgent</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTAgent
{
	/**
	 * Private, so the type name is read only through getESClassname.
	 */
	private static final String esClassname = "GTAgent";
	/**
	 * String.hashCode is fixed by the Java specification, so each value is the same on every JVM;
	 * for example "add" gives 97·31² + 100·31 + 100 = 96417.
	 */
	public static final int esCFFULLNAMEHash = "FULLNAME".hashCode();
	public static final int esCFUSERNAMEHash = "USERNAME".hashCode();
	/**
	 * Computed at class initialization rather than at compile time, so these cannot be switch case
	 * labels, and two different names may still share a hash.
	 */
	public static final int esCMgetAgentHash = "getAgent".hashCode();
	public static final int esCMlistAgentsByAttributeHash = "listAgentsByAttribute".hashCode();
	public static final int esCMlistAgentsByAttributePagedHash = "listAgentsByAttributePaged".hashCode();
	public static final int esCMlistAgentsPagedHash = "listAgentsPaged".hashCode();
	public static final int esCMlistAllAgentsHash = "listAllAgents".hashCode();
	public static final int esIFallowsConcurrentSessionsHash = "allowsConcurrentSessions".hashCode();
	public static final int esIFconsistentIPOnlyHash = "consistentIPOnly".hashCode();
	public static final int esIFcreatedHash = "created".hashCode();
	public static final int esIFdisabledHash = "disabled".hashCode();
	public static final int esIFexpiresHash = "expires".hashCode();
	public static final int esIFfullNameHash = "fullName".hashCode();
	public static final int esIFgraceHash = "grace".hashCode();
	public static final int esIFpasswordHash = "password".hashCode();
	public static final int esIFuserNameHash = "userName".hashCode();
	/**
	 * Equals GTCollection.esIMaddHash, since both hash the same string; a hash alone does not tell
	 * which type a name belongs to.
	 */
	public static final int esIMaddHash = "add".hashCode();
	public static final int esIMaddToGroupHash = "addToGroup".hashCode();
	public static final int esIMgetAttributeValueHash = "getAttributeValue".hashCode();
	public static final int esIMgetAttributesHash = "getAttributes".hashCode();
	public static final int esIMgetAttributesWithValuesHash = "getAttributesWithValues".hashCode();
	public static final int esIMlistImmediateGroupsHash = "listImmediateGroups".hashCode();
	public static final int esIMlistImmediateGroupsWithAttributeHash = "listImmediateGroupsWithAttribute".hashCode();
	public static final int esIMlistParentGroupsHash = "listParentGroups".hashCode();
	public static final int esIMlistSubGroupsHash = "listSubGroups".hashCode();
	public static final int esIMremoveAttributeHash = "removeAttribute".hashCode();
	public static final int esIMremoveFromGroupHash = "removeFromGroup".hashCode();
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
