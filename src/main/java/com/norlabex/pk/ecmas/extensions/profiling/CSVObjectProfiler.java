/*
 * Writes a CSV log of script object events, one row per recorded event. Each write call emits the
 * row for the previous call's object, time, state and evaluator, then stores the current call's
 * values. Output therefore lags one call behind, and the latest call's values stay pending. The
 * location column comes from the pending evaluator's kernel session when it is a GtEvaluator.
 * markHeap inserts numbered marker rows between records. The directory and prefix come from system
 * properties, and FileProfiler opens the file lazily.
 */
package com.norlabex.pk.ecmas.extensions.profiling;

import FESI.Data.ESObject;
import FESI.Data.IObjectProfiler;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.kdi.locations.Location;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.systemProperties.SystemProperties;

/**
 * Concrete IObjectProfiler implementation that generates a CSV log of object
 * heap usage.
 */
public class CSVObjectProfiler extends FileProfiler implements IObjectProfiler {

    private static String defaultPrefix = "FESI.Profiling.Object_";
    private static String defaultExtension = "csv";

    private long lastRecordTime = 0;
    private ESObject lastRecordObject = null;
    private String lastRecordState = null;
    private Evaluator lastEvaluator = null;
    private int markCounter = 0;

    public String getHeaderMessage()
    {
    	return "TimeStamp, Name, State, ObjectId, Location\n";
    }

    public String getFooterMessage()
    {
    	return null;
    }
    
    /**
     * Synchronized so that writing the pending row and replacing the pending values happen
     * together for concurrent callers.
     */
    public synchronized void write(Evaluator evaluator, long time, ESObject obj,
			Object globals, String state) {
    	
    	// On the first call nothing is pending, so no row is written. Pending values are still
    	// replaced even when the log is unavailable.
    	if (isProfilerLogAvailable() && lastRecordObject != null)
    	{
    	    // derive the location (if one exists)
    	    String currentLocation = ",,";
    	    
    	    // Uses the pending record's evaluator, not the one passed in, so the location matches
    	    // the row being written.
    	    if (lastEvaluator instanceof GtEvaluator)
    	    {
        	    Location loc = null;
        	    if (((GtEvaluator)lastEvaluator).getKernelSession() != null)
        	    {
            		loc = ((GtEvaluator)lastEvaluator).getKernelSession().getCurrentLocation();
        	    }
        	    if(loc != null)
        	    {
        	    	currentLocation = loc.toString(); 
        	    }
    	    }
    		
    		long objectId = lastRecordObject.getObjectId();
    		String scopedName = null;
    		
    		// A NullPointerException from getScopedName is swallowed; the name then falls back to
    		// the class name below.
    		try {
        		scopedName = lastRecordObject.getScopedName(globals);    			
    		} catch (NullPointerException e) {
    			// do nothing here;
    		}
    		// Empty, "null" and "Object" are treated like a missing name. Example: a scoped name
    		// of "Object" on an ESObject becomes "class FESI.Data.ESObject".
    		if (scopedName == null || 
    			scopedName.equals("") || 
    			scopedName.equals("null") || 
    			scopedName.equals("Object"))
    		{
    			scopedName = "class " + lastRecordObject.getClass().getName();
    		}
	    	
	    	
    		// Example: time 1000, name "x", state "created", id 5 and no location give
    		// "1000,x,created,5,,,".
    		String mesg =	lastRecordTime + "," + 
	    					scopedName + "," + 
	    					lastRecordState + "," + 
	    					objectId + "," + 
	    					currentLocation + "\n";
	    	writeToProfilerLog(mesg, "Unable to write message to FESI object profiler log");
    	}
    	
    	// now save the current values
    	lastRecordObject = obj;
    	lastRecordTime = time;
    	lastRecordState = state;
    	lastEvaluator = evaluator;
    }

    /**
     * The counter is post-incremented, so the first marker reads "MARKER 0,,,," and the next
     * "MARKER 1,,,,".
     */
    public void markHeap()
    {
    	// put in a marker
    	String message = "MARKER " + markCounter++ + ",,,,\n";
    	writeToProfilerLog(message, "Unable to write marker to FESI object profiler log");
    }
    
    protected String getLogOutputDir() {
		// A null or empty value makes FileProfiler fall back to the log.dir property.
		return SystemProperties.getInstance().getValue("profiling.object.output.dir");
	}

	protected String getLogFilePrefix() {
		String result = SystemProperties.getInstance().getValue("profiling.object.prefix");
		if (result == null || result.equals("")) {
			result = defaultPrefix;
		}
		return result;
	}
	
	protected String getLogFileExtension() {
		return defaultExtension;
	}

}
