/*
 * Exposes the kernel session's metric provider to scripts as an object whose method calls are
 * routed through doIndirectCall. Each call is matched first by a precomputed name hash and then by
 * its exact name. isEnabled, log and logKeyed forward to the session's provider only when metric
 * logging is enabled and instantiated. getMetricFlags returns the runtime's flag names as a script
 * list, and any other name falls through to the ESObject behaviour.
 */
package com.norlabex.pk.ecmas.extensions.metrics;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.MetricProvider;
import com.norlabex.common.metrics.MetricCallLocation;
import com.norlabex.common.metrics.MetricRuntimeUtilities;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.List;

/**
 * <p>Script object exposing the kernel session's metric provider, allowing scripts to
 * check metric flags and log metric data.</p>
 */
public class MetricProviderObject extends ESObject {

	private static final long serialVersionUID = -8141788671318931795L;

	public MetricProviderObject(Evaluator evaluator) {
		// Passes null as the prototype, so the object is built without one.
		super(null, evaluator);
	}

	public static boolean matchesTypename(String typename, int hashcode) {
		// The hash comparison is a cheap first filter, and the equals check guards against two
		// different names that share a hash code.
		return (hashcode == MetricProvider.getESClassname().hashCode()
				&& MetricProvider.getESClassname().equals(typename));
	}

    public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String methodName, ESValue[] arguments)
			throws EcmaScriptException, NoSuchMethodException {

		ESValue retval = ESNull.theNull;

		int mthnameHash = methodName.hashCode();
		// The evaluator must be a GtEvaluator, because this cast runs before any method name is
		// matched, even for calls that end up in the superclass.
		final IGtEvaluatorClient c =  ((GtEvaluator) evaluator).getKernelSession();

		if (mthnameHash == MetricProvider.esCMisEnabledHash && methodName.equals("isEnabled")) {
			// Requires one numeric argument, which toInt32 truncates, so isEnabled(3.7) asks about
			// metric 3. When logging is off, the script gets false rather than an error.
			ArgumentsValidator.checkArguments(methodName, arguments, ESNumber.class);
			boolean enabled = false;
			if (c.metricLoggingEnabledAndInstantiated()) {
				enabled = c.getMetricProvider().isEnabled(arguments[0].toInt32());
			}
			retval = ESBoolean.makeBoolean(enabled);
		} else if (mthnameHash == MetricProvider.esCMlogHash && methodName.equals("log")) {
			ArgumentsValidator.checkArguments(methodName, arguments, ESNumber.class, ESString.class);
			// The call location is built from the evaluator's current function and line before the
			// enabled check, so it exists even when nothing is logged. The script always receives
			// null from this call.
			MetricCallLocation callLocation = new MetricCallLocation(((GtEvaluator)evaluator).getCurrentFunctionName(),  ((GtEvaluator)evaluator).getLineNumber());
			if (c.metricLoggingEnabledAndInstantiated()) {
				c.getMetricProvider().log(arguments[0].toInt32(), arguments[1].toString(), callLocation);
			}
		} else if (mthnameHash == MetricProvider.esCMlogKeyedHash && methodName.equals("logKeyed")) {
			// Follows the same flow as log but takes two string arguments, both converted with
			// toString.
			ArgumentsValidator.checkArguments(methodName, arguments, ESNumber.class, ESString.class, ESString.class);
			MetricCallLocation callLocation = new MetricCallLocation(((GtEvaluator)evaluator).getCurrentFunctionName(),  ((GtEvaluator)evaluator).getLineNumber());
			if (c.metricLoggingEnabledAndInstantiated()) {
				c.getMetricProvider().logKeyed(arguments[0].toInt32(), arguments[1].toString(), arguments[2].toString(), callLocation);
			}
		} else if (mthnameHash == MetricProvider.esCMgetMetricFlagsHash && methodName.equals("getMetricFlags")) {
			// Unlike the other three methods, a disabled state here raises a script exception
			// instead of returning a neutral value.
			if (! MetricRuntimeUtilities.allowMetricLogging("KernelMetricProvider")) {
				throw new EcmaScriptException("Metric logging is not enabled.");
			}
			List flags = MetricRuntimeUtilities.getMetricFlags();
			GtEvaluator gtEval = (GtEvaluator) evaluator;
			ListDefinitionPrototype gtList = (ListDefinitionPrototype) gtEval.newGTList();
			for (int i = 0; i < flags.size(); i++) {
				// Each entry is cast to String and wrapped as an ESString, keeping the order of
				// the runtime's flag list.
				String flagName = (String) flags.get(i);
				gtList.add(new ESString(flagName));
			}
			retval = gtList;
		} else {
			// Unrecognized message, so try our superclass.
			retval = super.doIndirectCall(evaluator, thisObject, methodName, arguments);
		}
			
		return retval;
    }

    public static ESObject initializeConstructor(Evaluator evaluator) {
		return new MetricProviderObject(evaluator);
	}

	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
			throws EcmaScriptException {
		// Construction from script ignores its arguments and binds the new object to this object's
		// evaluator.
		return new MetricProviderObject(getEvaluator());
	}

	public Object toJavaObject() {
		// Returns null, so no Java object stands behind this script value.
		return null;
	}
	
    public String getESClassName() {
		return MetricProvider.getESClassname();
	}

	public static String getTypename() {
		return MetricProvider.getESClassname();
	}
}
