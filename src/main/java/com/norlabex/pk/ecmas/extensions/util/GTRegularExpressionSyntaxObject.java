/*
 * Exposes a script object whose fixed set of named constant properties, such as RE_SYNTAX_PERL5,
 * each resolve to a shared instance of this same class, created on first read and kept in a static
 * field. The instances hold no data and convert to a null Java object, so scripts can tell them
 * apart only by identity. Property writes are always rejected, and any method call on the object
 * only logs a deprecation error and yields null. Construction checks that a first argument, if
 * given, is itself one of these instances, then returns a fresh unrelated instance.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.RegularExpressionSyntax;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

public class GTRegularExpressionSyntaxObject extends ESObject {

	private static final long serialVersionUID = 8176146790095519485L;

	private static final String esClassname = "GTRegularExpressionSyntax";

	/**
	 * Each of these static fields stays null until its property name is first read, after which
	 * every read of that name returns this same object, across all instances of the class.
	 */
	private static GTRegularExpressionSyntaxObject RE_SYNTAX_AWK;

	private static GTRegularExpressionSyntaxObject RE_SYNTAX_ED;

	private static GTRegularExpressionSyntaxObject RE_SYNTAX_EGREP;

	private static GTRegularExpressionSyntaxObject RE_SYNTAX_EMACS;

	private static GTRegularExpressionSyntaxObject RE_SYNTAX_GREP;

	private static GTRegularExpressionSyntaxObject RE_SYNTAX_PERL4;

	private static GTRegularExpressionSyntaxObject RE_SYNTAX_PERL4_S;

	private static GTRegularExpressionSyntaxObject RE_SYNTAX_PERL5;

	private static GTRegularExpressionSyntaxObject RE_SYNTAX_PERL5_S;

	private static GTRegularExpressionSyntaxObject RE_SYNTAX_POSIX_AWK;

	private static GTRegularExpressionSyntaxObject RE_SYNTAX_POSIX_BASIC;

	private static GTRegularExpressionSyntaxObject RE_SYNTAX_POSIX_EGREP;

	private static GTRegularExpressionSyntaxObject RE_SYNTAX_POSIX_EXTENDED;

	private static GTRegularExpressionSyntaxObject RE_SYNTAX_POSIX_MINIMAL_BASIC;

	private static GTRegularExpressionSyntaxObject RE_SYNTAX_POSIX_MINIMAL_EXTENDED;

	private static GTRegularExpressionSyntaxObject RE_SYNTAX_SED;


	public GTRegularExpressionSyntaxObject() {
		// Passes neither a prototype nor an evaluator to the base object, so each instance stands
		// alone.
		super(null, null);
	}

	public Object toJavaObject() {
		// Scripts that hand this object to Java code pass null, because the object wraps no Java
		// value.
		return null;
	}

	public static boolean matchesTypename(String name, int hash) {
		// The integer hash is compared first as a cheap filter; the string comparison then
		// confirms the match, since different names can share a hash.
		return hash == RegularExpressionSyntax.getESClassname().hashCode() && RegularExpressionSyntax.getESClassname().equals(name);
	}

    @Override
	public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
		// Every write fails whatever the name or value, which keeps the shared constant instances
		// unchanged once created.
		throw new EcmaScriptException("Cannot set the properties of the GTRegularExpressionSyntax");
	}

    @Override
	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
		ESValue retval = null;
		// Each branch needs both the precomputed hash and the exact name to match. For example,
		// reading RE_SYNTAX_AWK twice creates one object on the first read and returns that same
		// object on the second.
		if (hash == RegularExpressionSyntax.esCFRE_SYNTAX_AWKHash
				&& propertyName.equals("RE_SYNTAX_AWK")) {
			if (RE_SYNTAX_AWK == null) {
				RE_SYNTAX_AWK = new GTRegularExpressionSyntaxObject();
			}
			retval = RE_SYNTAX_AWK;
		} else if (hash == RegularExpressionSyntax.esCFRE_SYNTAX_EDHash
				&& propertyName.equals("RE_SYNTAX_ED")) {
			if (RE_SYNTAX_ED == null) {
				RE_SYNTAX_ED = new GTRegularExpressionSyntaxObject();
			}
			retval = RE_SYNTAX_ED;
		} else if (hash == RegularExpressionSyntax.esCFRE_SYNTAX_EGREPHash
				&& propertyName.equals("RE_SYNTAX_EGREP")) {
			if (RE_SYNTAX_EGREP == null) {
				RE_SYNTAX_EGREP = new GTRegularExpressionSyntaxObject();
			}
			retval = RE_SYNTAX_EGREP;
		} else if (hash == RegularExpressionSyntax.esCFRE_SYNTAX_EMACSHash
				&& propertyName.equals("RE_SYNTAX_EMACS")) {
			if (RE_SYNTAX_EMACS == null) {
				RE_SYNTAX_EMACS = new GTRegularExpressionSyntaxObject();
			}
			retval = RE_SYNTAX_EMACS;
		} else if (hash == RegularExpressionSyntax.esCFRE_SYNTAX_GREPHash
				&& propertyName.equals("RE_SYNTAX_GREP")) {
			if (RE_SYNTAX_GREP == null) {
				RE_SYNTAX_GREP = new GTRegularExpressionSyntaxObject();
			}
			retval = RE_SYNTAX_GREP;
		} else if (hash == RegularExpressionSyntax.esCFRE_SYNTAX_PERL4Hash
				&& propertyName.equals("RE_SYNTAX_PERL4")) {
			if (RE_SYNTAX_PERL4 == null) {
				RE_SYNTAX_PERL4 = new GTRegularExpressionSyntaxObject();
			}
			retval = RE_SYNTAX_PERL4;
		} else if (hash == RegularExpressionSyntax.esCFRE_SYNTAX_PERL4_SHash
				&& propertyName.equals("RE_SYNTAX_PERL4_S")) {
			if (RE_SYNTAX_PERL4_S == null) {
				RE_SYNTAX_PERL4_S = new GTRegularExpressionSyntaxObject();
			}
			retval = RE_SYNTAX_PERL4_S;
		} else if (hash == RegularExpressionSyntax.esCFRE_SYNTAX_PERL5Hash
				&& propertyName.equals("RE_SYNTAX_PERL5")) {
			if (RE_SYNTAX_PERL5 == null) {
				RE_SYNTAX_PERL5 = new GTRegularExpressionSyntaxObject();
			}
			retval = RE_SYNTAX_PERL5;
		} else if (hash == RegularExpressionSyntax.esCFRE_SYNTAX_PERL5_SHash
				&& propertyName.equals("RE_SYNTAX_PERL5_S")) {
			if (RE_SYNTAX_PERL5_S == null) {
				RE_SYNTAX_PERL5_S = new GTRegularExpressionSyntaxObject();
			}
			retval = RE_SYNTAX_PERL5_S;
		} else if (hash == RegularExpressionSyntax.esCFRE_SYNTAX_POSIX_AWKHash
				&& propertyName.equals("RE_SYNTAX_POSIX_AWK")) {
			if (RE_SYNTAX_POSIX_AWK == null) {
				RE_SYNTAX_POSIX_AWK = new GTRegularExpressionSyntaxObject();
			}
			retval = RE_SYNTAX_POSIX_AWK;
		} else if (hash == RegularExpressionSyntax.esCFRE_SYNTAX_POSIX_BASICHash
				&& propertyName.equals("RE_SYNTAX_POSIX_BASIC")) {
			if (RE_SYNTAX_POSIX_BASIC == null) {
				RE_SYNTAX_POSIX_BASIC = new GTRegularExpressionSyntaxObject();
			}
			retval = RE_SYNTAX_POSIX_BASIC;
		} else if (hash == RegularExpressionSyntax.esCFRE_SYNTAX_POSIX_EGREPHash
				&& propertyName.equals("RE_SYNTAX_POSIX_EGREP")) {
			if (RE_SYNTAX_POSIX_EGREP == null) {
				RE_SYNTAX_POSIX_EGREP = new GTRegularExpressionSyntaxObject();
			}
			retval = RE_SYNTAX_POSIX_EGREP;
		} else if (hash == RegularExpressionSyntax.esCFRE_SYNTAX_POSIX_EXTENDEDHash
				&& propertyName.equals("RE_SYNTAX_POSIX_EXTENDED")) {
			if (RE_SYNTAX_POSIX_EXTENDED == null) {
				RE_SYNTAX_POSIX_EXTENDED = new GTRegularExpressionSyntaxObject();
			}
			retval = RE_SYNTAX_POSIX_EXTENDED;
		} else if (hash == RegularExpressionSyntax.esCFRE_SYNTAX_POSIX_MINIMAL_BASICHash
				&& propertyName.equals("RE_SYNTAX_POSIX_MINIMAL_BASIC")) {
			if (RE_SYNTAX_POSIX_MINIMAL_BASIC == null) {
				RE_SYNTAX_POSIX_MINIMAL_BASIC = new GTRegularExpressionSyntaxObject();
			}
			retval = RE_SYNTAX_POSIX_MINIMAL_BASIC;
		} else if (hash == RegularExpressionSyntax.esCFRE_SYNTAX_POSIX_MINIMAL_EXTENDEDHash
				&& propertyName.equals("RE_SYNTAX_POSIX_MINIMAL_EXTENDED")) {
			if (RE_SYNTAX_POSIX_MINIMAL_EXTENDED == null) {
				RE_SYNTAX_POSIX_MINIMAL_EXTENDED = new GTRegularExpressionSyntaxObject();
			}
			retval = RE_SYNTAX_POSIX_MINIMAL_EXTENDED;
		} else if (hash == RegularExpressionSyntax.esCFRE_SYNTAX_SEDHash
				&& propertyName.equals("RE_SYNTAX_SED")) {
			if (RE_SYNTAX_SED == null) {
				RE_SYNTAX_SED = new GTRegularExpressionSyntaxObject();
			}
			retval = RE_SYNTAX_SED;
		} else {
			// Any name outside the constant list falls through to the ordinary lookup of the base
			// object.
			retval = super.getPropertyIfAvailable(propertyName, hash);
		}
		return retval;
	}

	public static ESObject initializeConstructor() {
		// Returns a plain instance that serves as the script-side constructor; its constant
		// properties come from the lookup above.
		return new GTRegularExpressionSyntaxObject();
	}

    @Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		// A call with no arguments passes the check. The argument is only validated, and the
		// returned object does not keep it.
		checkArgumentsForRegularExpressionSyntax(arguments, "GTRegularExpressionSyntax()");
		return new GTRegularExpressionSyntaxObject();
	}

    @Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments)
			throws EcmaScriptException, NoSuchMethodException {
		// Everything's deprecated here.
		ShipsLog.out.asError("GTRegularExpressionSyntax has been deprecated, and should no longer be used");
		// Returns null for every function name without consulting the base class, so no method on
		// this object does any work.
		return ESNull.theNull;
	}

	private void checkArgumentsForRegularExpressionSyntax(ESValue[] arguments,
			String functionName) throws EcmaScriptException {
		// Only the first argument is checked and any further ones are ignored. Passing
		// RE_SYNTAX_PERL5 succeeds, while passing a string throws with the given function name in
		// the message.
		if (arguments.length > 0 && !(arguments[0] instanceof GTRegularExpressionSyntaxObject))
			throw new EcmaScriptException(
					"The first parameter 'syntax' of "
							+ functionName + " must be a GTRegularExpressionSyntax");
	}

	public String getESClassName() {
		// Instance form of the script class name; the static method below returns the same
		// constant.
		return esClassname;
	}

	public static String getTypename() {
		return esClassname;
	}

	public void freeze() throws TypeError {
		// Freezing goes to the shared exception service, which is named for reporting that this
		// object cannot be frozen.
		ExceptionService.throwCannotBeFrozen();
	}

}
