package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RegularExpression</code> of the business process model. Scripts know the type
 * as <code>GTRegularExpression</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class RegularExpression extends Definition
{
	private static final String esClassname = "GTRegularExpression";
	public static final int esCFCANON_EQHash = "CANON_EQ".hashCode();
	public static final int esCFCASE_INSENSITIVEHash = "CASE_INSENSITIVE".hashCode();
	public static final int esCFCOMMENTSHash = "COMMENTS".hashCode();
	public static final int esCFDOTALLHash = "DOTALL".hashCode();
	public static final int esCFMULTILINEHash = "MULTILINE".hashCode();
	public static final int esCFREG_DOT_NEWLINEHash = "REG_DOT_NEWLINE".hashCode();
	public static final int esCFREG_ICASEHash = "REG_ICASE".hashCode();
	public static final int esCFREG_MULTILINEHash = "REG_MULTILINE".hashCode();
	public static final int esCFUNICODE_CASEHash = "UNICODE_CASE".hashCode();
	public static final int esCFUNIX_LINESHash = "UNIX_LINES".hashCode();
	public static final int esIMgetAllMatchesHash = "getAllMatches".hashCode();
	public static final int esIMgetMatchHash = "getMatch".hashCode();
	public static final int esIMisMatchHash = "isMatch".hashCode();
	public static final int esIMsubstituteAllHash = "substituteAll".hashCode();
	public static final int esIMsubstituteHash = "substitute".hashCode();
	public static final int esIMtoStringHash = "toString".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
