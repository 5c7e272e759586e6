/*
 * Names the script type GTSecurity and fixes int hashes for 26 static script method (esCM) names
 * covering login and logout, passwords, agents, groups and their attributes. Every hash is
 * computed once when the class initialises, and the class keeps no state beyond these constants.
 */
package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTSecurity</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTSecurity
{
	private static final String esClassname = "GTSecurity";
	/**
	 * Because the initialiser calls hashCode, these are not compile-time constants: a switch
	 * cannot use them as case labels, and their values exist only once the class has been
	 * initialised.
	 */
	public static final int esCMchangePasswordHash = "changePassword".hashCode();
	public static final int esCMencryptPasswordHash = "encryptPassword".hashCode();
	public static final int esCMgetAgentAttributeHash = "getAgentAttribute".hashCode();
	/**
	 * The hash is of the exact spelling "getAttibutesForAgent"; changing even one letter of the
	 * literal yields an unrelated value.
	 */
	public static final int esCMgetAttibutesForAgentHash = "getAttibutesForAgent".hashCode();
	public static final int esCMgetDefaultValidationSubtypeHash = "getDefaultValidationSubtype".hashCode();
	public static final int esCMgetFullNameHash = "getFullName".hashCode();
	public static final int esCMgetGraceHash = "getGrace".hashCode();
	public static final int esCMgetGroupAttributeHash = "getGroupAttribute".hashCode();
	public static final int esCMgetMasterHash = "getMaster".hashCode();
	public static final int esCMisAgentHash = "isAgent".hashCode();
	public static final int esCMisGroupHash = "isGroup".hashCode();
	public static final int esCMlistAgentsForGroupHash = "listAgentsForGroup".hashCode();
	public static final int esCMlistAllGroupsHash = "listAllGroups".hashCode();
	public static final int esCMlistAttributesForAgentHash = "listAttributesForAgent".hashCode();
	public static final int esCMlistAttributesForGroupHash = "listAttributesForGroup".hashCode();
	public static final int esCMlistGroupObjectsForSelfHash = "listGroupObjectsForSelf".hashCode();
	public static final int esCMlistGroupsForAgentHash = "listGroupsForAgent".hashCode();
	public static final int esCMlistGroupsForSelfHash = "listGroupsForSelf".hashCode();
	public static final int esCMlistSubGroupsForGroupHash = "listSubGroupsForGroup".hashCode();
	public static final int esCMloginAsHash = "loginAs".hashCode();
	/**
	 * login and loginAs are different strings, so each has its own constant; login's value equals
	 * GTWClient.esIMloginHash because both hash the same literal.
	 */
	public static final int esCMloginHash = "login".hashCode();
	public static final int esCMlogoutHash = "logout".hashCode();
	public static final int esCMresetPasswordHash = "resetPassword".hashCode();
	public static final int esCMsetDefaultValidationSubtypeHash = "setDefaultValidationSubtype".hashCode();
	public static final int esCMsetURLEventTokenHash = "setURLEventToken".hashCode();
	public static final int esCMvalidatePasswordHash = "validatePassword".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
