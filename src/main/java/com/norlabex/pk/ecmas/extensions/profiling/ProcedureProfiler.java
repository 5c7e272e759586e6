/*
 * Turns procedure enter and exit callbacks into profiler log lines. startProcedure raises a
 * nesting counter, writes the subclass's start message, and returns a token of start time and
 * depth. endProcedure lowers the counter, reads the token back and writes the subclass's end
 * message. Subclasses choose the text, and a null message writes nothing. Null or empty function
 * names are logged as "INTERNAL". The output directory and prefix come from system properties,
 * with a default prefix.
 */
package com.norlabex.pk.ecmas.extensions.profiling;

import FESI.Interpreter.IProcedureProfiler;

import com.norlabex.systemProperties.SystemProperties;

public abstract class ProcedureProfiler extends FileProfiler implements IProcedureProfiler {

    private static String defaultLogFilePrefix = "FESI.Profiling.Procedure_";
    
    abstract protected String getStartProcedureMessage(String className, String functionName);
    abstract protected String getEndProcedureMessage(String className, String functionName, long startTime, long endTime, int level);
    abstract protected String getAddElementMessage(String elementStr);

    /**
     * Depth of currently open procedures; the outermost call sees 1.
     */
    private int profileLevel = 0;

    
    public Object[] startProcedure(String className, String functionName) {
        profileLevel++;

        String message = getStartProcedureMessage(className, safeFunctionName(functionName));
        writeToProfilerLog(message, "Unable to write procedure start to FESI procedure profiler log");
        
        Object[] res = new Object[2];
        // The values are autoboxed as Long and Integer, and endProcedure casts them back. The
        // start argument must be the array returned here.
        res[0] = System.currentTimeMillis();
        res[1] = profileLevel;
        return res;
    }

    public void endProcedure(String className, String functionName, Object[] start, long endTime) {
        // The level written is the one captured at start. Example: A calls B, so A logs level 1
        // and B logs level 2.
        profileLevel--;

        // The start time comes from the token, while the end time is supplied by the caller.
        long startTime = ((Long)start[0]).longValue();
        int level = ((Integer)start[1]).intValue();

        String message = getEndProcedureMessage(className, safeFunctionName(functionName), startTime, endTime, level);
        writeToProfilerLog(message, "Unable to write procedure end to FESI procedure profiler log");
    }

    public void addElement(String elementStr) {
        String message = getAddElementMessage(elementStr);
        writeToProfilerLog(message, "Unable to write element add to FESI procedure profiler log");
    }

    protected String getLogOutputDir() {
		return SystemProperties.getInstance().getValue("profiling.procedure.output.dir");
	}

	protected String getLogFilePrefix() {
		String result = SystemProperties.getInstance().getValue("profiling.procedure.prefix");
		// Example: an unset or empty property gives files starting "FESI.Profiling.Procedure_".
		if (result == null || result.equals("")) {
			result = defaultLogFilePrefix;
		}
		return result;
	}
	
    private String safeFunctionName(String functionName) {
        if (functionName == null || functionName.length() == 0) {
            return "INTERNAL";
        } else {
            return functionName;
        }
    }
}
