/*
 * Gives scripts a translation utility object with four calls: getFormTranslation,
 * getFormItemTranslation, getStringTranslation with optional extra arguments, and
 * getStringTranslationMap. Calls come in through callBuiltInMethod or doIndirectCall, which choose
 * the handler by name and hash. Handlers check that arguments are strings, build a
 * TranslationCatalogueKey from namespace and key, and use a locale that is either passed in or
 * taken from the client interface or the deployment default. Results come back wrapped in this
 * package's translation objects or a GTMap, or as script null when nothing is found.
 */
package com.norlabex.pk.ecmas.extensions.translation;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.GTMap;
import com.norlabex.common.bpd.base.KernelDeploymentDescriptor;
import com.norlabex.common.bpd.base.TranslationCatalogueKey;
import com.norlabex.common.translation.GTTranslationUtils;
import com.norlabex.common.translation.IFormItemTranslation;
import com.norlabex.common.translation.IFormTranslation;
import com.norlabex.common.translation.IStringTranslation;
import com.norlabex.common.translation.TranslationUtils;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.IDataGraphCallable;
import com.norlabex.pk.ecmas.extensions.util.GTMapConstructor;
import com.norlabex.pk.ecmas.extensions.util.GTMapPrototype;

import java.util.Iterator;
import java.util.Map;

public class ESTranslationUtils extends ObjectPrototype implements
		IDataGraphCallable
{
	private static final long serialVersionUID = -8160033615351103946L;

	/**
	 * Package-private constructor; other code creates instances through initializeConstructor.
	 */
	ESTranslationUtils(GtEvaluator evaluator)
	{
		super(evaluator.getObjectPrototype(), evaluator);
	}

	@Override
	public ESValue callBuiltInMethod(Evaluator evaluator, ESObject object, String methodName,
			int methodHash, ESValue[] arguments) throws EcmaScriptException,
			NoSuchMethodException
	{
		// The hash passed in is not used; doIndirectCall computes its own hash from the name.
		return doIndirectCall(evaluator, object, methodName, arguments);
	}

	@Override
	public String getIdentifiableName()
	{
		return getTypeName();
	}

	@Override
	public String getESClassName()
	{
		return getTypeName();
	}

	public static String getTypeName()
	{
		return GTTranslationUtils.getESClassname();
	}

	public static ESValue initializeConstructor(GtEvaluator evaluator)
	{
		return new ESTranslationUtils(evaluator);
	}

	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject object,
			String methodName, ESValue[] arguments)
			throws EcmaScriptException, NoSuchMethodException
	{
		ESValue retval = null;
		// The hash is checked before the string compare, so most names that do not match are ruled
		// out cheaply.
		final int methodHash = methodName.hashCode();
		if ((methodHash == GTTranslationUtils.esCMgetFormItemTranslationHash && methodName
				.equals("getFormItemTranslation"))
				|| (methodHash == GTTranslationUtils.esCMgetFormTranslationHash && methodName
						.equals("getFormTranslation")))
		{
			// Both form calls share one handler, and createESValue later tells them apart by name.
			retval = callGetMethod(methodName, arguments);
		}
		else if (methodHash == GTTranslationUtils.esCMgetStringTranslationHash
				&& methodName.equals("getStringTranslation"))
		{
			retval = callGetStringTranslation(methodName, arguments);
		}
		else if (methodHash == GTTranslationUtils.esCMgetStringTranslationMapHash
				&& methodName.equals("getStringTranslationMap"))
		{
			retval = callGetStringTranslationMap(arguments);
		}
		else
		{
			// Unknown names go to the prototype's own dispatch.
			retval = super.doIndirectCall(evaluator, object, methodName, arguments);
		}
		return retval;
	}

	/* getFormTranslation(namespace,key, locale) and getFormItemTranslation(namespace,key, locale) */
	private ESValue callGetMethod(String methodName, ESValue[] arguments)
			throws EcmaScriptException
	{
		ESValue value;
		String locale = null;
		// With exactly two arguments, the locale comes from the client or the deployment default.
		if (arguments.length == 2)
		{
			check2ArgumentArray(arguments, methodName);
			locale = getCurrentLocale();
		}
		else if (arguments.length == 3)
		{
			check3ArgumentArray(arguments, methodName);
			// check3ArgumentArray has confirmed the third argument is a string before this cast.
			locale = (String) arguments[2].toJavaObject();
		}
		else
		{
			String methodSignature = getMethodSignature(methodName, arguments);
			throw new EcmaScriptException("Invalid procedure call: ["
					+ methodSignature + "]\n" + methodName
					+ "() requires at least 2 parameters : "
					+ "[String namespace] [String key]  ([String locale])");
		}
		TranslationCatalogueKey tk = createTranslationCatalogueKey(arguments);
		value = createESValue(tk, locale, methodName, null);
		return value;
	}

	private String getCurrentLocale()
	{
		String locale;
		// The cast depends on the evaluator being the GtEvaluator passed to the constructor.
		IClient client = ((GtEvaluator) getEvaluator()).getClientInterface();
		if (client == null)
		{
			// no client: fall back to the deployment's default locale
			BusinessProcess bp = BusinessProcess.getBusinessProcess();
			KernelDeploymentDescriptor kdd = bp.getKernelDeploymentDescriptor();
			locale = kdd.getDefaultLocale();
		}
		else
		{
			locale = client.getCurrentLocale();
		}
		return locale;
	}

	/* getStringTranslation(namespace,key, locale) and getStringTranslation(namespace,key, locale, a, b, ...) 
	 * where a, b, c, etc. are optional arguments
	 **/
	private ESValue callGetStringTranslation(String methodName,
			ESValue[] arguments) throws EcmaScriptException
	{
		ESValue value;
		String locale = null;
		Object[] optionalArgs = null;
		if (arguments.length == 2)
		{
			check2ArgumentArray(arguments, methodName);
			locale = getCurrentLocale();
		}
		else if (arguments.length == 3)
		{
			check3ArgumentArray(arguments, methodName);
			locale = (String) arguments[2].toJavaObject();
		}
		else if (arguments.length > 3)
		{
			// When there are more than three arguments, the locale may be null. In that case only
			// namespace and key are checked and the current locale is used. For example,
			// getStringTranslation("ns", "k", null, 5) uses getCurrentLocale() and has one
			// optional argument.
			Object localeValue = arguments[2].toJavaObject();
			if (localeValue == null)
			{
				check2ArgumentArray(arguments, methodName);
			}
			else
			{
				check3ArgumentArray(arguments, methodName);
			}
			locale = (String) localeValue;
			if (locale == null)
			{
				locale = getCurrentLocale();
			}
			int numOptionalParams = arguments.length - 3;
			optionalArgs = new Object[numOptionalParams];
			// The optional arguments are copied as the script values themselves, with no
			// conversion to Java objects.
			System.arraycopy(arguments, 3, optionalArgs, 0, numOptionalParams);
		}
		else
		{
			String methodSignature = getMethodSignature(methodName, arguments);
			throw new EcmaScriptException("Invalid procedure call: ["
					+ methodSignature + "]\n" + methodName
					+ "() requires at least 2 parameters : "
					+ "[String namespace] [String key]  ([String locale])");
		}
		TranslationCatalogueKey tk = createTranslationCatalogueKey(arguments);
		value = createESValue(tk, locale, methodName, optionalArgs);
		return value;
	}

	private ESValue callGetStringTranslationMap(ESValue[] arguments) throws EcmaScriptException
	{
		// Arguments after the first two are ignored.
		if (arguments.length < 2)
		{
			String methodSignature = getMethodSignature("getStringTranslationMap", arguments);
			throw new EcmaScriptException("Invalid procedure call: ["
					+ methodSignature + "]\n" + "getStringTranslationMap"
					+ "() requires 2 parameters : "
					+ "[String namespace] [String key]");
		}
		// toString converts non-string arguments instead of rejecting them, unlike the other
		// calls.
		final String namespace = arguments[0].toString();
		final String key = arguments[1].toString();
		final Map<String,String> translationMap = TranslationUtils.getStringTranslationMap(namespace, key);
		ESValue retval; 
		// If no map is found, the script gets null instead of an empty map.
		if(translationMap == null) 
		{
			retval = ESNull.theNull;
		}
		else 
		{
			retval = convertToGTMap(translationMap);
		}
		return retval;
	}
	
	private ESValue convertToGTMap(Map<String, String> map) throws EcmaScriptException
	{
		// Finds the GTMap constructor among the script globals by class name and hash, then builds
		// an empty map with no arguments.
		final GTMapConstructor constructor = (GTMapConstructor) ((GtEvaluator) getEvaluator()).lookupGlobal(GTMap.getESClassname(), GTMap.getESClassname().hashCode());
		final GTMapPrototype esMap = (GTMapPrototype) constructor.doConstruct(null, null);
		final Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
		while(iterator.hasNext()) 
		{
			final Map.Entry<String, String> entry = iterator.next();
			// Each Java key and value is wrapped as an ESString.
			esMap.put(ESString.valueOf(entry.getKey()), ESString.valueOf(entry.getValue()));
		}
		return esMap;
	}
	
	private ESValue createESValue(TranslationCatalogueKey tk, String locale,
			String methodName, Object[] optionalArgs)
	{
		// Script null is the default, so a missing translation returns null to the script instead
		// of raising an error.
		ESValue value = ESNull.theNull;
		if (methodName.equals("getFormItemTranslation"))
		{
			IFormItemTranslation fIT = TranslationUtils.getFormItemTranslation(
					tk, locale);
			if (fIT != null)
			{
				value = new ESFormItemTranslation(getEvaluator(),
						fIT);
			}
		}
		else if (methodName.equals("getFormTranslation"))
		{
			IFormTranslation fT = TranslationUtils.getFormTranslation(tk, locale);
			if (fT != null)
			{
				value = new ESFormTranslation(getEvaluator(),
						fT);
			}
		}
		else
		{
			IStringTranslation sT = TranslationUtils.getStringTranslation(tk,
					locale, optionalArgs);
			if (sT != null)
			{
				value = new ESStringTranslation(getEvaluator(),
						sT);
			}
		}
		return value;
	}

	/**
	 * Checks namespace then key and throws on the first non-string. The message includes the call
	 * signature.
	 */
	private void check2ArgumentArray(ESValue[] args, String methodName)
			throws EcmaScriptException
	{
		if (!args[0].isStringValue())
		{
			String methodSignature = getMethodSignature(methodName, args);
			throw new EcmaScriptException("Invalid procedure call: ["
					+ methodSignature + "]\n" + "namespace parameter to "
					+ methodName + "()" + " must be a String");
		}
		if (!args[1].isStringValue())
		{
			String methodSignature = getMethodSignature(methodName, args);
			throw new EcmaScriptException("Invalid procedure call: ["
					+ methodSignature + "]\n" + "key parameter to "
					+ methodName + "()" + " must be a String");
		}
	}

	/**
	 * Builds the call text shown in error messages. For example, getFormTranslation with arguments
	 * ns and k becomes "getFormTranslation (ns, k)", with each argument rendered by toString.
	 */
	private String getMethodSignature(String methodName, ESValue[] args)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(methodName).append(" (");
		boolean isFirst = true;
		for (ESValue arg : args)
		{
			if (isFirst)
			{
				isFirst = false;
			}
			else
			{
				sb.append(", ");
			}
			sb.append(arg.toString());
		}
		sb.append(")");
		return sb.toString();
	}

	private void check3ArgumentArray(ESValue[] args, String methodName)
			throws EcmaScriptException
	{
		// Namespace and key are checked first, so their error message takes priority over the one
		// for locale.
		check2ArgumentArray(args, methodName);
		if (!args[2].isStringValue())
		{
			String methodSignature = getMethodSignature(methodName, args);
			throw new EcmaScriptException("Invalid procedure call: ["
					+ methodSignature + "]\n" + "locale parameter to "
					+ methodName + "()" + " must be a String");
		}
	}

	private TranslationCatalogueKey createTranslationCatalogueKey(ESValue[] args)
	{
		// The casts depend on the callers having already checked both arguments as strings.
		String namespace = (String) args[0].toJavaObject();
		String key = (String) args[1].toJavaObject();
		TranslationCatalogueKey tk = new TranslationCatalogueKey();
		tk.setNamespace(namespace);
		tk.setKey(key);
		return tk;
	}

	@Override
	public ESValue callUserDefinedMethodWithInheritance(Evaluator evaluator,
			ESObject object, String methodName, int methodHash, ESValue[] arguments)
			throws EcmaScriptException
	{
		// Always returns null and ignores its arguments.
		return null;
	}
}
