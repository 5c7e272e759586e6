/*
 * Exposes VXML dashboard analytics to ECMAScript as an object whose script methods are dispatched
 * by name in doIndirectCall. Each count, average or list query builds a new
 * FileVXMLAnalyticProvider and initialises it from the runtime's file metric provider. Before the
 * analytic provider is initialised, the metric provider is flushed, and its file name, delimiter
 * and a timestamp threshold of now minus the requested minutes are passed to it. Results are
 * wrapped as ESNumber values or copied into a script list made by the GtEvaluator. Three static
 * interval fields are read and written by script setters and getters, so every instance in the JVM
 * shares them.
 */
package com.norlabex.pk.ecmas.extensions.analytics;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.analytics.AnalyticProviderInstantiationException;
import com.norlabex.common.analytics.FileVXMLAnalyticProvider;
import com.norlabex.common.bpd.base.VXMLAnalyticProvider;
import com.norlabex.common.metrics.FileVXMLMetricProvider;
import com.norlabex.common.metrics.IVXMLMetricProvider;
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
 * Extends <code>ESObject</code> to provide an ECMAScript wrapper around
 * the file based VXML analytic provider.  Bridge to the VXML Dashboard Client
 */
public class VXMLAnalyticProviderObject extends ESObject 
{
    /** Serial Version UID */
    private static final long serialVersionUID = 8008625459168299469L;
    
    /** The dials time interval */
    private static int dialsTimeInterval;
    
    /** The previous dials time interval */
    private static int previousDialsTimeInterval;
    
    /** The charts time interval */
    private static int chartsTimeInterval;

    /**
     * Creates a new <code>VXMLAnalyticProviderObject</code> with the
     * given evaluator.
     * 
     * @param evaluator The evaluator.
     */
    public VXMLAnalyticProviderObject(Evaluator evaluator) 
    {
        // The first superclass argument is null, so no prototype object is supplied. Only the
        // evaluator is kept, and doConstruct reads it back through getEvaluator.
        super(null, evaluator);
    }

    /**
     * Checks if the given classname matches that of an <code>VXMLAnalyticProviderObject</code>.
     * 
     * @param name The classname.
     * @param hash The hashcode of the classname.
     * @return True if the classname matches that of <code>VXMLAnalyticProviderObject</code>, false otherwise.
     */
    public static boolean matchesTypename(String name, int hash) 
    {
        // The hash comparison is a cheap first rejection. Equals then confirms the match, because
        // two different strings can share a hash code.
        return (hash == VXMLAnalyticProvider.getESClassname().hashCode()) && VXMLAnalyticProvider.getESClassname().equals(name);
    }

    /**
     * (non-Javadoc)
     * 
     * @see FESI.Data.ESObject#doIndirectCall(FESI.Interpreter.Evaluator, FESI.Data.ESObject, java.lang.String, FESI.Data.ESValue[])
     */
    public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) 
        throws EcmaScriptException, NoSuchMethodException
    {
        // Setter branches never assign retval, so setDialsTimeInterval and the other setters
        // return ESNull.theNull to the script.
        ESValue retval = ESNull.theNull;
        
        // The hash is computed once and compared with a precomputed constant in each branch. Every
        // branch also calls equals, so a hash collision alone cannot select the wrong method.
        int hash = functionName.hashCode();

        if ((hash == VXMLAnalyticProvider.esCMgetNoMatchCountHash) && functionName.equals("getNoMatchCount"))
        {
            // The arguments are checked against exactly one ESNumber type before arguments[0] is
            // read. The check comes first so the index access is only reached once the expected
            // argument shape has passed validation.
            ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
            
            // toInt32 converts the script number to a 32-bit int, so a fractional value such as
            // 15.7 minutes reaches the query as 15.
            int timeInterval = arguments[0].toInt32();
            
            // The int count from the provider becomes a script number.
            retval = ESNumber.valueOf(getNoMatchCount(timeInterval));
        }
        else if ((hash == VXMLAnalyticProvider.esCMgetNoInputCountHash) && functionName.equals("getNoInputCount"))
        {
            ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
            
            int timeInterval = arguments[0].toInt32();
            
            // This follows the same path as the no-match count, but reads the provider's no-input
            // count.
            retval = ESNumber.valueOf(getNoInputCount(timeInterval));
        }
        else if ((hash == VXMLAnalyticProvider.esCMgetMisMatchCountHash) && functionName.equals("getMisMatchCount"))
        {
            ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
            
            int timeInterval = arguments[0].toInt32();
            
            retval = ESNumber.valueOf(getMisMatchCount(timeInterval));
        }
        else if ((hash == VXMLAnalyticProvider.esCMgetAvgConfidenceHash) && functionName.equals("getAvgConfidence"))
        {
            ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
            
            int timeInterval = arguments[0].toInt32();
            
            // The average is a double, so the ESNumber keeps any fractional part instead of
            // truncating it.
            retval = ESNumber.valueOf(getAvgConfidence(timeInterval));
        }
        else if ((hash == VXMLAnalyticProvider.esCMgetHangupCountHash) && functionName.equals("getHangupCount"))
        {
            ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
            
            int timeInterval = arguments[0].toInt32();
            
            // Hangup counts use the same single-argument path as the other counts.
            retval = ESNumber.valueOf(getHangupCount(timeInterval));
        }
        else if ((hash == VXMLAnalyticProvider.esCMgetNoMatchListHash) && functionName.equals("getNoMatchList"))
        {
            // List queries take two numbers: the interval in minutes first, then the list size
            // passed on to the provider.
            ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class, ESNumber.class);
            
            int timeInterval = arguments[0].toInt32();
            int listSize = arguments[1].toInt32();
            
            // The returned raw List is expected to hold Integer elements. The cast in the loop
            // throws ClassCastException for any other element type.
            List noMatches = getNoMatchList(timeInterval, listSize);
            
            // This cast requires the running evaluator to be a GtEvaluator, because only that type
            // offers newGTList for building a script-visible list.
            GtEvaluator gtEval = (GtEvaluator) evaluator;
            ListDefinitionPrototype gtList = (ListDefinitionPrototype) gtEval.newGTList();
            
            // Elements are copied in order, one ESNumber each. An empty provider list yields an
            // empty script list rather than null.
            for (int i = 0; i < noMatches.size(); i++)
            {
                Integer count = (Integer) noMatches.get(i);
                
                gtList.add(ESNumber.valueOf(count.intValue()));
            }
            
            // The script receives the new script list, not the Java List from the provider.
            retval = gtList;
        }
        else if ((hash == VXMLAnalyticProvider.esCMgetNoInputListHash) && functionName.equals("getNoInputList"))
        {
            ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class, ESNumber.class);
            
            int timeInterval = arguments[0].toInt32();
            int listSize = arguments[1].toInt32();

            // Same conversion as the no-match branch, applied to the provider's no-input list.
            List noInputs = getNoInputList(timeInterval, listSize);

            GtEvaluator gtEval = (GtEvaluator) evaluator;
            ListDefinitionPrototype gtList = (ListDefinitionPrototype) gtEval.newGTList();

            for (int i = 0; i < noInputs.size(); i++)
            {
                Integer count = (Integer) noInputs.get(i);
                
                gtList.add(ESNumber.valueOf(count.intValue()));
            }
            
            retval = gtList;
        }
        else if ((hash == VXMLAnalyticProvider.esCMgetMisMatchListHash) && functionName.equals("getMisMatchList"))
        {
            ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class, ESNumber.class);
            
            int timeInterval = arguments[0].toInt32();
            int listSize = arguments[1].toInt32();
            
            // Same conversion as the no-match branch, applied to the mis-match list.
            List misMatches = getMisMatchList(timeInterval, listSize);
            
            GtEvaluator gtEval = (GtEvaluator) evaluator;
            ListDefinitionPrototype gtList = (ListDefinitionPrototype) gtEval.newGTList();
            
            for (int i = 0; i < misMatches.size(); i++)
            {
                Integer count = (Integer) misMatches.get(i);
                
                gtList.add(ESNumber.valueOf(count.intValue()));
            }
            
            retval = gtList;
        }
        else if ((hash == VXMLAnalyticProvider.esCMgetHangupListHash) && functionName.equals("getHangupList"))
        {
            ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class, ESNumber.class);
            
            int timeInterval = arguments[0].toInt32();
            int listSize = arguments[1].toInt32();
            
            // Same conversion as the no-match branch, applied to the hangup list.
            List hangups = getHangupList(timeInterval, listSize);
            
            GtEvaluator gtEval = (GtEvaluator) evaluator;
            ListDefinitionPrototype gtList = (ListDefinitionPrototype) gtEval.newGTList();
            
            for (int i = 0; i < hangups.size(); i++)
            {
                Integer count = (Integer) hangups.get(i);
                
                gtList.add(ESNumber.valueOf(count.intValue()));
            }
            
            retval = gtList;
        }
        else if ((hash == VXMLAnalyticProvider.esCMgetConfidenceLevelListHash) && functionName.equals("getConfidenceLevelList"))
        {
            // Unlike the other list queries, this one takes only the interval and no list size.
            ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
            
            int timeInterval = arguments[0].toInt32();
            
            // Elements are expected to be Double, matching the double average returned by
            // getAvgConfidence.
            List avgConfidences = getConfidenceLevelList(timeInterval);
            
            GtEvaluator gtEval = (GtEvaluator) evaluator;
            ListDefinitionPrototype gtList = (ListDefinitionPrototype) gtEval.newGTList();
            
            for (int i = 0; i < avgConfidences.size(); i++)
            {
                gtList.add(ESNumber.valueOf(((Double) avgConfidences.get(i)).doubleValue()));
            }
            
            retval = gtList;
        }
        else if ((hash == VXMLAnalyticProvider.esCMsetDialsTimeIntervalHash) && functionName.equals("setDialsTimeInterval"))
        {
            ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
            
            int timeInterval = arguments[0].toInt32();
            
            // The value goes into a static field, so it is visible to every instance and evaluator
            // in the same JVM. No range check is applied, so zero or negative values are stored as
            // given.
            dialsTimeInterval = timeInterval;
        }
        else if ((hash == VXMLAnalyticProvider.esCMgetDialsTimeIntervalHash) && functionName.equals("getDialsTimeInterval"))
        {
            // No argument validation is done here, and any arguments passed are ignored. The field
            // reads 0 until a script sets it.
            retval = ESNumber.valueOf(dialsTimeInterval);
        }
        else if ((hash == VXMLAnalyticProvider.esCMgetPreviousDialsTimeIntervalHash) && functionName.equals("getPreviousDialsTimeInterval"))
        {
            // Returns the shared static value; it is 0 if setPreviousDialsTimeInterval has never
            // been called.
            retval = ESNumber.valueOf(previousDialsTimeInterval);
        }
        else if ((hash == VXMLAnalyticProvider.esCMsetPreviousDialsTimeIntervalHash) && functionName.equals("setPreviousDialsTimeInterval"))
        {
            ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
            
            int timeInterval = arguments[0].toInt32();
            
            // Stored independently of dialsTimeInterval. Nothing here copies the current dials
            // interval into the previous one, so scripts must set both explicitly.
            previousDialsTimeInterval = timeInterval;
        }
        else if ((hash == VXMLAnalyticProvider.esCMsetChartsTimeIntervalHash) && functionName.equals("setChartsTimeInterval"))
        {
            ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class);
            
            int timeInterval = arguments[0].toInt32();
            
            // Shared static storage as with the dials intervals, with no validation of the value.
            chartsTimeInterval = timeInterval;
        }
        else if ((hash == VXMLAnalyticProvider.esCMgetChartsTimeIntervalHash) && functionName.equals("getChartsTimeInterval"))
        {
            // Arguments are ignored, as with the other interval getters.
            retval = ESNumber.valueOf(chartsTimeInterval);
        }
        else
        {
            // Names not handled above fall through to ESObject's own indirect call handling, which
            // may resolve other properties or raise NoSuchMethodException.
            return super.doIndirectCall(evaluator, target, functionName, arguments);
        }

        // Only the branches handled above reach this return; the fall-through case has already
        // returned.
        return retval;
    }

    /**
     * Constructor function.
     * 
     * @param evaluator The evaluator.
     * @return The VXMLAnalyticProviderObject.
     */
    public static ESObject initializeConstructor(Evaluator evaluator) 
    {
        // The constructor function is itself a plain instance of this class, bound to the given
        // evaluator.
        return new VXMLAnalyticProviderObject(evaluator);
    }

    /**
     * (non-Javadoc)
     * 
     * @see FESI.Data.ESObject#doConstruct(FESI.Data.ESObject, FESI.Data.ESValue[])
     */
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException 
    {
        // The constructor arguments and thisObject are ignored. Each construction creates a new
        // instance, but all instances still share the static interval values.
        return new VXMLAnalyticProviderObject(getEvaluator());
    }

    /**
     * (non-Javadoc)
     * 
     * @see FESI.Data.ESObject#toJavaObject()
     */
    public Object toJavaObject() 
    {
        // No Java object stands behind this wrapper, so conversion yields null.
        return null;
    }

    /**
     * (non-Javadoc)
     * 
     * @see FESI.Data.ESObject#getESClassName()
     */
    public String getESClassName() 
    {
        // The script class name comes from VXMLAnalyticProvider, the same source used by
        // matchesTypename and getTypename, so all three stay consistent.
        return VXMLAnalyticProvider.getESClassname();
    }

    /**
     * Returns the BPD Types type name.
     * 
     * @return The typename.
     */
    public static String getTypename() 
    {
        // Returns the same name as getESClassName, but without needing an instance.
        return VXMLAnalyticProvider.getESClassname();
    }
    
    /**
     * Returns the number of no-matches that occurred within the interval.
     * 
     * @param timeInterval The time interval in minutes.
     * @return The number of no-matches.
     * @throws EcmaScriptException 
     */
    private int getNoMatchCount(int timeInterval) throws EcmaScriptException 
    {
        // A new provider is built on every call and nothing is cached, so each query reflects the
        // metric file as it is after the flush.
        FileVXMLAnalyticProvider analyticProvider = new FileVXMLAnalyticProvider();
        
        try
        {
            // Count queries discard the returned threshold; only the list queries pass it on.
            initialiseAnalyticProvider(analyticProvider, timeInterval);
            
            return analyticProvider.getNoMatchCount();
        }
        catch (AnalyticProviderInstantiationException e)
        {
            // The original exception and its message are not attached; the script sees only this
            // fixed text.
            throw new EcmaScriptException("Analytic provider exception");
        }
    }

    /**
     * Initialises the analytic provider.
     * 
     * @param analyticProvider The analytic provider.
     * @param timeInterval The time interval in minutes.
     * @return The timestamp threshold.
     * @throws AnalyticProviderInstantiationException 
     * @throws EcmaScriptException 
     */
    private long initialiseAnalyticProvider(FileVXMLAnalyticProvider analyticProvider, int timeInterval) 
        throws EcmaScriptException, AnalyticProviderInstantiationException
    {
        // Fetching the metric provider also flushes it, so the file name and delimiter below are
        // read from a provider that has just been flushed.
        FileVXMLMetricProvider fileMetricProvider = getVXMLMetricProvider();
        
        String filename = fileMetricProvider.getFilename();
        String delimiter = fileMetricProvider.getDelimiter();
        
        // The provider is configured through a raw Map with the keys filename, delimiter and
        // timestampThreshold. The long threshold is autoboxed to a Long when it is put in.
        Map args = new HashMap();
        args.put("filename", filename);
        args.put("delimiter", delimiter);
        
        long currentTime = new Date().getTime();
        // The 60L literal promotes the multiplication to long, so large minute counts do not
        // overflow int. For example, 15 minutes gives 15 × 60 × 1000 = 900000 ms, and the
        // threshold is now minus 900000. Zero gives the current time, and a negative interval
        // gives a threshold in the future.
        long timestampThreshold = currentTime - (timeInterval * 60L * 1000L);  // Millisecs since epoch        
        
        args.put("timestampThreshold", timestampThreshold);
        
        // init can throw AnalyticProviderInstantiationException. Each public-facing query catches
        // it and rethrows it as an EcmaScriptException.
        analyticProvider.init(args);
        
        // The threshold is returned so the list queries can pass the exact value that init
        // received.
        return timestampThreshold;
    }
    
    /**
     * Returns the number of no-inputs that occurred within the interval.
     * 
     * @param timeInterval The time interval in minutes.
     * @return The number of no-inputs.
     * @throws EcmaScriptException 
     */
    private int getNoInputCount(int timeInterval) throws EcmaScriptException 
    {
        FileVXMLAnalyticProvider analyticProvider = new FileVXMLAnalyticProvider();
        
        try
        {
            initialiseAnalyticProvider(analyticProvider, timeInterval);
            
            // Same pattern as getNoMatchCount, reading the no-input count instead.
            return analyticProvider.getNoInputCount();
        }
        catch (AnalyticProviderInstantiationException e)
        {
            throw new EcmaScriptException("Analytic provider exception");
        }
    }
    
    /**
     * Returns the number of mis-matches that occurred within the interval.
     * 
     * @param timeInterval The time interval in minutes.
     * @return The number of mis-matches.
     * @throws EcmaScriptException 
     */
    private int getMisMatchCount(int timeInterval) throws EcmaScriptException 
    {
        FileVXMLAnalyticProvider analyticProvider = new FileVXMLAnalyticProvider();
        
        try
        {
            initialiseAnalyticProvider(analyticProvider, timeInterval);
            
            // Same pattern as getNoMatchCount, reading the mis-match count.
            return analyticProvider.getMisMatchCount();
        }
        catch (AnalyticProviderInstantiationException e)
        {
            throw new EcmaScriptException("Analytic provider exception");
        }
    }
    
    /**
     * Returns the number of hangups that occurred within the interval.
     * 
     * @param timeInterval The time interval in minutes.
     * @return The number of hangups.
     * @throws EcmaScriptException 
     */
    private int getHangupCount(int timeInterval) throws EcmaScriptException 
    {
        FileVXMLAnalyticProvider analyticProvider = new FileVXMLAnalyticProvider();
        
        try
        {
            initialiseAnalyticProvider(analyticProvider, timeInterval);
            
            // Same pattern as getNoMatchCount, reading the hangup count.
            return analyticProvider.getHangupCount();
        }
        catch (AnalyticProviderInstantiationException e)
        {
            throw new EcmaScriptException("Analytic provider exception");
        }
    }
    
    /**
     * Returns the average confidence level that occurred within the interval.
     * 
     * @param timeInterval The time interval.
     * @return The average confidence level.
     * @throws EcmaScriptException 
     */
    private double getAvgConfidence(int timeInterval) throws EcmaScriptException 
    {
        FileVXMLAnalyticProvider analyticProvider = new FileVXMLAnalyticProvider();
        
        try
        {
            initialiseAnalyticProvider(analyticProvider, timeInterval);
            
            // Same pattern as the counts, but the result is a double average.
            return analyticProvider.getAvgConfidence();
        }
        catch (AnalyticProviderInstantiationException e)
        {
            throw new EcmaScriptException("Analytic provider exception");
        }
    }
    
    /**
     * Returns the flushed <code>FileVXMLMetricProvider</code> obtained from
     * <code>MetricRuntimeUtilities</code>.
     * 
     * @return The <code>FileVXMLMetricProvider</code>.
     * @throws EcmaScriptException 
     */
    private FileVXMLMetricProvider getVXMLMetricProvider() throws EcmaScriptException 
    {
        try 
        {
            // The metric provider is whatever MetricRuntimeUtilities currently supplies; only the
            // file-based type can be used here.
            IVXMLMetricProvider metricProvider = MetricRuntimeUtilities.getVXMLMetricProvider();
            
            // instanceof is also false for null, so a missing provider produces this same
            // exception.
            if (!(metricProvider instanceof FileVXMLMetricProvider))
            {
                throw new EcmaScriptException("Dashboard VXML analytics only compatible with FileVXMLMetricProvider.");
            }
            
            FileVXMLMetricProvider fileMetricProvider = (FileVXMLMetricProvider) metricProvider;
            // The flush happens on every query, before the file name and delimiter are handed to
            // the analytic provider that reads the file.
            fileMetricProvider.flush();
            
            return fileMetricProvider;
        } 
        catch (MetricProviderException e) 
        {
            // MetricProviderException from the lookup or the flush is replaced by a fixed
            // script-side message, without the cause.
            throw new EcmaScriptException("Metric provider exception");
        }
    }
    
    /**
     * Returns the list of no-matches that occurred within the interval.
     * 
     * @param timeInterval The time interval in minutes.
     * @return The list of no-matches.
     * @throws EcmaScriptException 
     */
    private List getNoMatchList(int timeInterval, int listSize) throws EcmaScriptException 
    {
        FileVXMLAnalyticProvider analyticProvider = new FileVXMLAnalyticProvider();
        
        try
        {
            // The threshold is kept so the provider receives the same cut-off it was initialised
            // with, together with the raw interval and list size.
            long timestampThreshold = initialiseAnalyticProvider(analyticProvider, timeInterval);
            
            return analyticProvider.getNoMatchList(timestampThreshold, timeInterval, listSize);
        }
        catch (AnalyticProviderInstantiationException e)
        {
            throw new EcmaScriptException("Analytic provider exception");
        }
    }
    
    /**
     * Returns the list of no-inputs that occurred within the interval.
     * 
     * @param timeInterval The time interval in minutes.
     * @return The list of no-inputs.
     * @throws EcmaScriptException 
     */
    private List getNoInputList(int timeInterval, int listSize) throws EcmaScriptException 
    {
        FileVXMLAnalyticProvider analyticProvider = new FileVXMLAnalyticProvider();
        
        try
        {
            long timestampThreshold = initialiseAnalyticProvider(analyticProvider, timeInterval);
            
            // Same three arguments as the no-match list: threshold, interval and list size.
            return analyticProvider.getNoInputList(timestampThreshold, timeInterval, listSize);
        }
        catch (AnalyticProviderInstantiationException e)
        {
            throw new EcmaScriptException("Analytic provider exception");
        }
    }
    
    /**
     * Returns the list of mis-matches that occurred within the interval.
     * 
     * @param timeInterval The time interval in minutes.
     * @return The list of mis-matches.
     * @throws EcmaScriptException 
     */
    private List getMisMatchList(int timeInterval, int listSize) throws EcmaScriptException 
    {
        FileVXMLAnalyticProvider analyticProvider = new FileVXMLAnalyticProvider();
        
        try
        {
            long timestampThreshold = initialiseAnalyticProvider(analyticProvider, timeInterval);
            
            // Same call shape as the other list queries, for mis-matches.
            return analyticProvider.getMisMatchList(timestampThreshold, timeInterval, listSize);
        }
        catch (AnalyticProviderInstantiationException e)
        {
            throw new EcmaScriptException("Analytic provider exception");
        }
    }
    
    /**
     * Returns the list of hangups that occurred within the interval.
     * 
     * @param timeInterval The time interval in minutes.
     * @return The list of hangups.
     * @throws EcmaScriptException 
     */
    private List getHangupList(int timeInterval, int listSize) throws EcmaScriptException 
    {
        FileVXMLAnalyticProvider analyticProvider = new FileVXMLAnalyticProvider();
        
        try
        {
            long timestampThreshold = initialiseAnalyticProvider(analyticProvider, timeInterval);
            
            // Same call shape as the other list queries, for hangups.
            return analyticProvider.getHangupList(timestampThreshold, timeInterval, listSize);
        }
        catch (AnalyticProviderInstantiationException e)
        {
            throw new EcmaScriptException("Analytic provider exception");
        }
    }
    
    /**
     * Returns the confidence level that occurred within the interval.
     * 
     * @param timeInterval The time interval in minutes.
     * @return The confidence level.
     * @throws EcmaScriptException 
     */
    private List getConfidenceLevelList(int timeInterval) throws EcmaScriptException 
    {
        FileVXMLAnalyticProvider analyticProvider = new FileVXMLAnalyticProvider();
        
        try
        {
            long timestampThreshold = initialiseAnalyticProvider(analyticProvider, timeInterval);
            
            // The third argument is a fresh current time taken after initialisation. It can
            // therefore be a few milliseconds later than the time used to compute the threshold.
            return analyticProvider.getConfidenceLevelList(timestampThreshold, timeInterval, new Date().getTime());
        }
        catch (AnalyticProviderInstantiationException e)
        {
            throw new EcmaScriptException("Analytic provider exception");
        }
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see FESI.Data.ESObject#freeze()
     */
    public void freeze() throws TypeError 
    {
        // Freezing is handed to ExceptionService.throwCannotBeFrozen instead of using ESObject's
        // default behaviour.
        ExceptionService.throwCannotBeFrozen();
    }    
}
