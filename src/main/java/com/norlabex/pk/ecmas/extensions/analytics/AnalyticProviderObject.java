package com.norlabex.pk.ecmas.extensions.analytics;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.analytics.AnalyticProviderInstantiationException;
import com.norlabex.common.analytics.FileAnalyticProvider;
import com.norlabex.common.bpd.base.AnalyticProvider;
import com.norlabex.common.metrics.FileMetricProvider;
import com.norlabex.common.metrics.IMetricProvider;
import com.norlabex.common.metrics.MetricProviderException;
import com.norlabex.common.metrics.MetricRuntimeUtilities;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Extension to use the Analytic Provider from the ECMAS. This extension gives
 * access to:
 * 
 * 1)Get the numbers of times a gridbox (key process) was used during a
 * specified interval of time
 * 2)Get lists of hit counts of a gridbox (key process) during a specified
 * interval of time
 * 3)Get and set the last number of times a gridbox was used
 * 4)Get and set the time intervals of the dials and the charts, and the
 * previous time interval of the dials
 */
public class AnalyticProviderObject extends ESObject {

	private static final long serialVersionUID = 8934043924518470134L;
	
	/**
	 * These fields are static, so every AnalyticProviderObject and every evaluator in the JVM
	 * shares them. The three intervals read as 0 until a setter stores a value.
	 */
	private static int dialsTimeInterval;
	private static int previousDialsTimeInterval;
	private static int chartsTimeInterval;
	/**
	 * Maps key process indicator names to the Integer stored by setPreviousKeyProcessHitsCount. It
	 * is read back by getPreviousKeyProcessHitsCount.
	 */
	private static HashMap previousKeyProcessHitCounts = new HashMap();

	/**
	 * Constructor of AnalyticProvider ESObject.
	 * 
	 * @param evaluator
	 */
	public AnalyticProviderObject(final Evaluator evaluator) {
		// The object has no prototype.
		super(null, evaluator);
	}

	/**
	 * Returns whether the given name and hash match the typename.
	 * 
	 * @param esClassName name to compare
	 * @param hash hash code of the name
	 * @return boolean
	 */
	public static boolean matchesTypename(String esClassName, int hash) {
		// The hash is compared first as a cheap filter; equals confirms the match.
		return (hash == AnalyticProvider.getESClassname().hashCode() && AnalyticProvider.getESClassname().equals(esClassName));
	}

	/**
	 * Executes methods of this ESObject.
	 * 
	 * @param evaluator ECMAS evaluator
	 * @param object target object of the call
	 * @param functionName String the name of the method to execute
	 * @param arguments All the arguments provided from the ECMAS environment
	 * @return ESValue the ECMAS value which contains the methods return value
	 * @exception EcmaScriptException
	 * @exception NoSuchMethodException
	 */
	public ESValue doIndirectCall(Evaluator evaluator, ESObject object, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		// Setters leave this as null, so scripts get null back from them.
		ESValue retval = ESNull.theNull;
		
		// Each branch checks the precomputed hash first and confirms with equals, since different
		// names can share a hash. Names that match no branch go to ESObject.
		int hash = functionName.hashCode();
		if (hash == AnalyticProvider.esCMgetKeyProcessHitsCountHash && functionName.equals("getKeyProcessHitsCount")) { 
			ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESNumber.class);
			String keyProcessIndicatorName = arguments[0].toString();
			int timeInterval = arguments[1].toInt32();
			retval = ESNumber.valueOf(getKeyProcessHitsCount(keyProcessIndicatorName, timeInterval));
		} else if (hash == AnalyticProvider.esCMgetKeyProcessHitsListHash && functionName.equals("getKeyProcessHitsList")) {
			ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESNumber.class, ESNumber.class);
			String keyProcessIndicatorName = arguments[0].toString();
			int timeInterval = arguments[1].toInt32();
			int listSize = arguments[2].toInt32();
			List keyProcessHits = getKeyProcessHitsList(keyProcessIndicatorName, timeInterval, listSize);
			GtEvaluator gtEval = (GtEvaluator) evaluator;
			ListDefinitionPrototype gtList = (ListDefinitionPrototype) gtEval.newGTList();
			for (int i=0; i<keyProcessHits.size(); i++) {
				// Every list element must be an Integer; any other type fails this cast.
				Integer count = (Integer)keyProcessHits.get(i);
				gtList.add(ESNumber.valueOf(count.intValue()));
			}
			retval = gtList;
		} else if (hash == AnalyticProvider.esCMgetPreviousKeyProcessHitsCountHash && functionName.equals("getPreviousKeyProcessHitsCount")) { 
			ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
			String keyProcessIndicatorName = arguments[0].toString();
			Integer previousCount = (Integer) previousKeyProcessHitCounts.get(keyProcessIndicatorName);
			if (previousCount == null) {
				// -1 means no count has been stored for this name yet.
				retval = ESNumber.valueOf(-1L); // not available
			} else {
				retval = ESNumber.valueOf(previousCount.intValue());
			}
		} else if (hash == AnalyticProvider.esCMsetPreviousKeyProcessHitsCountHash && functionName.equals("setPreviousKeyProcessHitsCount")) { 
			ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESNumber.class);
			String keyProcessIndicator = arguments[0].toString();
			int count = arguments[1].toInt32();
			// The int is autoboxed to Integer, which the getter casts back.
			previousKeyProcessHitCounts.put(keyProcessIndicator, count);
		} else if (hash == AnalyticProvider.esCMsetDialsTimeIntervalHash && functionName.equals("setDialsTimeInterval")) { 
			ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
			int timeInterval = arguments[0].toInt32();
			dialsTimeInterval = timeInterval;
		} else if (hash == AnalyticProvider.esCMgetDialsTimeIntervalHash && functionName.equals("getDialsTimeInterval")) { 
			// Getters run no argument check, so any arguments passed are ignored.
			retval = ESNumber.valueOf(dialsTimeInterval);
		} else if (hash == AnalyticProvider.esCMgetPreviousDialsTimeIntervalHash && functionName.equals("getPreviousDialsTimeInterval")) { 
			retval = ESNumber.valueOf(previousDialsTimeInterval);
		} else if (hash == AnalyticProvider.esCMsetPreviousDialsTimeIntervalHash && functionName.equals("setPreviousDialsTimeInterval")) { 
			ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
			int timeInterval = arguments[0].toInt32();
			previousDialsTimeInterval = timeInterval;
		} else if (hash == AnalyticProvider.esCMsetChartsTimeIntervalHash && functionName.equals("setChartsTimeInterval")) { 
			ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
			int timeInterval = arguments[0].toInt32();
			chartsTimeInterval = timeInterval;
		} else if (hash == AnalyticProvider.esCMgetChartsTimeIntervalHash && functionName.equals("getChartsTimeInterval")) { 
			retval = ESNumber.valueOf(chartsTimeInterval);
		} else {
			retval = super.doIndirectCall(evaluator, object, functionName, arguments);
		}

		return retval;
	}

	/**
	 * @param evaluator
	 * @return ESObject
	 */
	public static ESObject initializeConstructor(Evaluator evaluator) {
		return new AnalyticProviderObject(evaluator);
	}

	/**
	 * Constructs an instance of ESObject.
	 * 
	 * @param thisObject this
	 * @param arguments
	 * @return ESObject
	 * @exception EcmaScriptException
	 */
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		return new AnalyticProviderObject(getEvaluator());
	}

	/**
	 * Returns the java object to which this object wraps or null.
	 * 
	 * @return Object
	 */    
	public Object toJavaObject() {
		// This object wraps no Java object.
		return null;
	}

	/**
	 * Returns the classname for writing out javascript.
	 * 
	 * @return String
	 */
	public String getESClassName() {
		return AnalyticProvider.getESClassname();
	}

	/**
	 * Returns typename.
	 * 
	 * @return String
	 */
	public static String getTypename() {
		return AnalyticProvider.getESClassname();
	}
	
	private int getKeyProcessHitsCount(String keyProcessIndicatorName, int timeInterval) throws EcmaScriptException {
		// A new provider is built and initialised on every call, so nothing is cached between
		// calls.
		FileAnalyticProvider analyticProvider = new FileAnalyticProvider();
		try {
			FileMetricProvider fileMetricProvider = getMetricProvider();
			String filename = fileMetricProvider.getFilename();
			String delimiter = fileMetricProvider.getDelimiter();
			Map args = new HashMap();
			args.put("filename", filename);
			args.put("delimiter", delimiter);
			long currentTime = (new Date()).getTime();
			// The interval is taken in minutes and the product is computed as a long. For example,
			// 5 gives 5 * 60 * 1000 = 300000 ms before now. A negative interval puts the threshold
			// after the current time.
			long timestampThreshold = currentTime - (timeInterval * 60L * 1000L);
			args.put("timestampThreshold", timestampThreshold);
			analyticProvider.init(args);
			return analyticProvider.getFlagHitsCount(keyProcessIndicatorName);
		} catch (AnalyticProviderInstantiationException e) {
			throw new EcmaScriptException("Analytic provider exception");
		}
	}
	
	private List getKeyProcessHitsList(String keyProcessIndicatorName, int timeInterval, int listSize) throws EcmaScriptException {
		FileAnalyticProvider analyticProvider = new FileAnalyticProvider();
		try {
			FileMetricProvider fileMetricProvider = getMetricProvider();
			String filename = fileMetricProvider.getFilename();
			String delimiter = fileMetricProvider.getDelimiter();
			Map args = new HashMap();
			args.put("filename", filename);
			args.put("delimiter", delimiter);
			long currentTime = (new Date()).getTime();
			long timestampThreshold = currentTime - (timeInterval * 60L * 1000L);
			args.put("timestampThreshold", timestampThreshold);
			analyticProvider.init(args);
			// The same threshold passed to init is also passed explicitly, together with the raw
			// interval and the requested list size.
			return analyticProvider.getFlagHitsList(keyProcessIndicatorName, timestampThreshold, timeInterval, listSize);
		} catch (AnalyticProviderInstantiationException e) {
			throw new EcmaScriptException("Analytic provider exception");
		}
	}
	
	private FileMetricProvider getMetricProvider() throws EcmaScriptException {
		try {
			IMetricProvider metricProvider = MetricRuntimeUtilities.getKernelMetricProvider();
			// Only the file-based provider is accepted, because the analytic provider needs its
			// file name and delimiter. Any other kernel provider becomes a script error.
			if (!(metricProvider instanceof FileMetricProvider)) {
				throw new EcmaScriptException("Dashboard analytics only compatible " +
					"with FileMetricProvider.");
			}
			FileMetricProvider fileMetricProvider = (FileMetricProvider) metricProvider;
			// The metric provider is flushed before its file name and delimiter are handed to the
			// analytic provider, so the file is read after the flush.
			fileMetricProvider.flush();
			return fileMetricProvider;
		} catch (MetricProviderException e) {
			throw new EcmaScriptException("Metric provider exception");
		}				
	}
	
    /**
     * Freezing is not supported; always throws.
     * 
     * @exception TypeError
     */
    public void freeze() throws TypeError {
    	ExceptionService.throwCannotBeFrozen();
    }

}
