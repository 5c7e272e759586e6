package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RegularExpressionSyntax</code> of the business process model. Scripts know the type
 * as <code>GTRegularExpressionSyntax</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class RegularExpressionSyntax extends Definition
{
	private static final String esClassname = "GTRegularExpressionSyntax";
	public static final int esCFRE_SYNTAX_AWKHash = "RE_SYNTAX_AWK".hashCode();
	public static final int esCFRE_SYNTAX_EDHash = "RE_SYNTAX_ED".hashCode();
	public static final int esCFRE_SYNTAX_EGREPHash = "RE_SYNTAX_EGREP".hashCode();
	public static final int esCFRE_SYNTAX_EMACSHash = "RE_SYNTAX_EMACS".hashCode();
	public static final int esCFRE_SYNTAX_GREPHash = "RE_SYNTAX_GREP".hashCode();
	public static final int esCFRE_SYNTAX_PERL4Hash = "RE_SYNTAX_PERL4".hashCode();
	public static final int esCFRE_SYNTAX_PERL4_SHash = "RE_SYNTAX_PERL4_S".hashCode();
	public static final int esCFRE_SYNTAX_PERL5Hash = "RE_SYNTAX_PERL5".hashCode();
	public static final int esCFRE_SYNTAX_PERL5_SHash = "RE_SYNTAX_PERL5_S".hashCode();
	public static final int esCFRE_SYNTAX_POSIX_AWKHash = "RE_SYNTAX_POSIX_AWK".hashCode();
	public static final int esCFRE_SYNTAX_POSIX_BASICHash = "RE_SYNTAX_POSIX_BASIC".hashCode();
	public static final int esCFRE_SYNTAX_POSIX_EGREPHash = "RE_SYNTAX_POSIX_EGREP".hashCode();
	public static final int esCFRE_SYNTAX_POSIX_EXTENDEDHash = "RE_SYNTAX_POSIX_EXTENDED".hashCode();
	public static final int esCFRE_SYNTAX_POSIX_MINIMAL_BASICHash = "RE_SYNTAX_POSIX_MINIMAL_BASIC".hashCode();
	public static final int esCFRE_SYNTAX_POSIX_MINIMAL_EXTENDEDHash = "RE_SYNTAX_POSIX_MINIMAL_EXTENDED".hashCode();
	public static final int esCFRE_SYNTAX_SEDHash = "RE_SYNTAX_SED".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
