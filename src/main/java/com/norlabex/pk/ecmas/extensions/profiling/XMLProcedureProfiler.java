/*
 * XML format for procedure profiling. The header opens a FESIProfile element, and each procedure
 * start opens an element named class.function. Each end writes a FESIProfileTime child and closes
 * that element, so nested calls produce nested elements. Added elements are written verbatim.
 */
package com.norlabex.pk.ecmas.extensions.profiling;

public class XMLProcedureProfiler extends ProcedureProfiler {

    private static String logFileExtension = "xml";
    
    protected String getHeaderMessage() {
        // The shared counter is read when the header is written, right after this instance's file
        // timestamp was taken from it.
        return "<FESIProfile start=\"" + lastProfilerLog + "\">\n";
    }
    protected String getFooterMessage() {
        return "</FESIProfile>\n";
    }

    protected String getStartProcedureMessage(String className, String functionName) {
        return "<" + className + "." +functionName + ">\n";
    }
    protected String getEndProcedureMessage(
			String className, 
			String functionName, 
			long startTime,
			long endTime,
			int level) {
        // Example: start 1000, end 1250, level 2 give elapsed="250" level="2".
        String fesiProfileTime = "<FESIProfileTime start=\"" + startTime + "\" end=\"" + endTime + "\" elapsed=\"" + (endTime - startTime) + "\" level=\"" + level + "\" />\n";
        String endTag = "</" + className + "." + functionName + ">\n";
        return fesiProfileTime + endTag;
    }
    protected String getAddElementMessage(String elementStr) {
        return elementStr + "\n";
    }
    @Override
    protected String getLogFileExtension() {
        return logFileExtension;
    }
}
