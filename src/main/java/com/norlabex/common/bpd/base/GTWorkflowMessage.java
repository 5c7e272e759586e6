/*
 * Holds the script name of the GTWorkflowMessage type and one int per instance-method name (esIM
 * prefix), each computed as the String.hashCode of that name when the class is initialised. There
 * are fourteen getter names and ten setter names, and no static-method, field or constant hashes.
 * Nothing is per instance: callers read the static constants and getESClassname.
 */
package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTWorkflowMessage</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTWorkflowMessage
{
	/**
	 * Private, so the only read path is getESClassname, which returns it unchanged.
	 */
	private static final String esClassname = "GTWorkflowMessage";
	/**
	 * The Java language defines String.hashCode, so each value is the same on every JVM and in
	 * every run. Because the initialiser is a method call, these are not compile-time constants:
	 * they work in == comparisons but cannot be case labels in a switch.
	 */
	public static final int esIMgetActivityIdHash = "getActivityId".hashCode();
	public static final int esIMgetActivityNameHash = "getActivityName".hashCode();
	public static final int esIMgetDescriptionHash = "getDescription".hashCode();
	public static final int esIMgetExcludesHash = "getExcludes".hashCode();
	public static final int esIMgetExpiryHash = "getExpiry".hashCode();
	public static final int esIMgetMessageIdHash = "getMessageId".hashCode();
	public static final int esIMgetPriorityHash = "getPriority".hashCode();
	public static final int esIMgetRoleHash = "getRole".hashCode();
	public static final int esIMgetSessionIdHash = "getSessionId".hashCode();
	public static final int esIMgetTargetHash = "getTarget".hashCode();
	public static final int esIMgetWorkHash = "getWork".hashCode();
	public static final int esIMgetWorkTypeHash = "getWorkType".hashCode();
	public static final int esIMgetWorkflowLoadedHash = "getWorkflowLoaded".hashCode();
	public static final int esIMgetWorkflowNameHash = "getWorkflowName".hashCode();
	/**
	 * There are setter hashes for ten of the fourteen getter names. getExcludes, getExpiry,
	 * getMessageId and getTarget have no matching set entry.
	 */
	public static final int esIMsetActivityIdHash = "setActivityId".hashCode();
	public static final int esIMsetActivityNameHash = "setActivityName".hashCode();
	public static final int esIMsetDescriptionHash = "setDescription".hashCode();
	public static final int esIMsetPriorityHash = "setPriority".hashCode();
	public static final int esIMsetRoleHash = "setRole".hashCode();
	public static final int esIMsetSessionIdHash = "setSessionId".hashCode();
	public static final int esIMsetWorkHash = "setWork".hashCode();
	public static final int esIMsetWorkTypeHash = "setWorkType".hashCode();
	public static final int esIMsetWorkflowLoadedHash = "setWorkflowLoaded".hashCode();
	public static final int esIMsetWorkflowNameHash = "setWorkflowName".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
