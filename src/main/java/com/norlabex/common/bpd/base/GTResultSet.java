/*
 * Holds int hashes of nineteen method names a script result-set object answers to: cursor moves,
 * typed column getters, null checks and close. Each is String.hashCode of its literal, whose
 * formula Java fixes, so values match across runs and machines.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTResultSet</code> of the business process model.
 */
public class GTResultSet
{
	/**
	 * Example: "close" gives 99*31^4 + 108*31^3 + 111*31^2 + 115*31 + 101 = 94756344.
	 */
	public static final int esIMcloseHash = "close".hashCode();
	public static final int esIMfirstHash = "first".hashCode();
	public static final int esIMgetBooleanHash = "getBoolean".hashCode();
	public static final int esIMgetDateHash = "getDate".hashCode();
	public static final int esIMgetDecimalHash = "getDecimal".hashCode();
	public static final int esIMgetDoubleHash = "getDouble".hashCode();
	public static final int esIMgetFloatHash = "getFloat".hashCode();
	public static final int esIMgetIntHash = "getInt".hashCode();
	public static final int esIMgetLongHash = "getLong".hashCode();
	public static final int esIMgetRowHash = "getRow".hashCode();
	public static final int esIMgetShortHash = "getShort".hashCode();
	public static final int esIMgetStringHash = "getString".hashCode();
	public static final int esIMgetTimeHash = "getTime".hashCode();
	/**
	 * Same literal as GTTextChatMessage.esIMgetTimestampHash, so both fields hold an equal value.
	 */
	public static final int esIMgetTimestampHash = "getTimestamp".hashCode();
	public static final int esIMisValidHash = "isValid".hashCode();
	public static final int esIMlastHash = "last".hashCode();
	public static final int esIMnextHash = "next".hashCode();
	public static final int esIMpreviousHash = "previous".hashCode();
	public static final int esIMwasNullHash = "wasNull".hashCode();
}
