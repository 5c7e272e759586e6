/*
 * CSV format for procedure profiling, with one row per finished procedure. The start and element
 * hooks return null, which writeToProfilerLog skips.
 */
package com.norlabex.pk.ecmas.extensions.profiling;

public class CSVProcedureProfiler extends ProcedureProfiler {

    private static String logFileExtension = "csv";
    
    protected String getHeaderMessage() {
        return "StartTime, Elapsed, Function, Level\n";
    }
    protected String getFooterMessage() {
        return null;
    }

    protected String getStartProcedureMessage(String className, String functionName) {
        return null;
    }
    protected String getEndProcedureMessage(
			String className, 
			String functionName, 
			long startTime,
			long endTime,
			int level) {
        // Example: start 1000, end 1250, class "A", function "f", level 2 give "1000,250,A.f,2".
        return startTime + "," + (endTime-startTime) + "," + className + "." + functionName + "," + level + "\n";
    }
    protected String getAddElementMessage(String elementStr) {
        return null;
    }
    @Override
    protected String getLogFileExtension() {
        return logFileExtension;
    }
}
