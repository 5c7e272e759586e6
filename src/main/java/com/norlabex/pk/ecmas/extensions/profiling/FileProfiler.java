/*
 * Base for profilers that write one log file per instance. The constructor copies the directory,
 * prefix and extension from the subclass hooks into a Properties object. The file is opened lazily
 * on first use: getProfilerLog calls startProfiling, which calls createProfilerLog and then writes
 * the header. endProfiling writes the footer and closes the file, then marks the log unavailable
 * so it is never reopened. A failed open also marks it unavailable, which disables logging for
 * that instance. A static counter keeps file timestamps unique across all instances.
 */
package com.norlabex.pk.ecmas.extensions.profiling;

import FESI.Interpreter.IProfiler;

import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public abstract class FileProfiler implements IProfiler {
    /**
     * Shared by every subclass and instance; XMLProcedureProfiler also reads it for its header.
     */
    protected static long lastProfilerLog = 0;
    
    private transient OutputStream profilerLog;

    /**
     * Set to true even when opening fails, so startProfiling does not retry.
     */
    private transient boolean profilingStarted;
    private boolean profilerLogAvailable = true;
    private Properties properties;
    
    abstract protected String getHeaderMessage();
    abstract protected String getFooterMessage();
	abstract protected String getLogOutputDir();
	abstract protected String getLogFilePrefix();
	abstract protected String getLogFileExtension();
	
	public FileProfiler()
	{
		// The subclass hooks run before subclass instance fields are initialized. They must rely
		// only on static fields or external lookups, as the shown subclasses do.
		setLogFileProperties();
	}
	
	public void startProfiling()
	{
		if (!profilingStarted)
		{
			profilerLog = createProfilerLog();
			// The flag must be set before writeHeader, because writing calls getProfilerLog, which
			// would otherwise call startProfiling again without end.
			profilingStarted = true;
			writeHeader();
		}
	}
	
	public void endProfiling()
	{
		// getProfilerLog can start profiling itself. Calling this on an unused profiler creates
		// the file, writes the header and footer, then closes it.
		if (getProfilerLog() != null)
		{
			writeFooter();
			closeProfilerLog();			
		}
	}
	
    public void writeHeader()
    {
        String message = getHeaderMessage();
        writeToProfilerLog(message, "Unable to write header message to FESI profiler log");
    }

    public void writeFooter()
    {
        String message = getFooterMessage();
        writeToProfilerLog(message, "Unable to write footer message to FESI procedure profiler log");
    }

	/**
	 * Checking availability can itself trigger the lazy open.
	 */
	protected boolean isProfilerLogAvailable() { 
		return getProfilerLog() != null && profilerLogAvailable; 
	}

	
	/** Creates the file to hold profile data. */
	protected synchronized OutputStream createProfilerLog() {
		// Otherwise the current stream is returned, which is null if an earlier open failed or the
		// log was closed.
		if (profilerLog == null && profilerLogAvailable) {
			long thisProfilerLog;
			synchronized (FileProfiler.class) {
				// The class lock spans all instances. Example: two logs created at millisecond
				// 5000 get 5000 and 5001.
				thisProfilerLog = System.currentTimeMillis();
				/*
				 * There are circumstances where multiple contexts can be created
				 * within a single millisecond. This logic is intended to cause each
				 * context creation to have a unique profiler log name.
				 */
				if (thisProfilerLog <= lastProfilerLog) {
					thisProfilerLog = lastProfilerLog + 1;
				}
				lastProfilerLog = thisProfilerLog;
			}
			String filepath = (String)properties.get("filepath");
			// Example: prefix "FESI.Profiling.Object_", time 5001 and extension "csv" give
			// "FESI.Profiling.Object_5001.csv".
			String filename = (String)properties.get("prefix") + thisProfilerLog + "." + (String)properties.get("ext");
			OutputStream newProfilerLog = null;
			try {
				File saveDirectory = new File(filepath);
				if (!saveDirectory.exists()) {
					// mkdir creates only the last directory level. A failure is only printed; the
					// FileOutputStream then fails, and the catch below disables the log.
					if (!saveDirectory.mkdir()) {
						System.err.println("Unable to create directory: " + saveDirectory.getAbsolutePath());
					}
				}
				File profilerFile = new File(saveDirectory, filename);
				newProfilerLog = new FileOutputStream(profilerFile);
			} catch (Exception e) {
				profilerLogAvailable = false;
				System.err.println("Unable to create FESI profiler log: " + e.getMessage());
			}
			return newProfilerLog;
		} else {
			return profilerLog;
		}
	}

	protected synchronized void writeToProfilerLog(String message, String errorMessage) {
		OutputStream profileLog = getProfilerLog();
		if (message != null && profileLog != null) {
			try {
				// getBytes uses the platform default charset.
				profileLog.write(message.getBytes());
			} catch (IOException e) {
				if (errorMessage != null) {
					System.err.println(errorMessage + ":"+ e.getMessage());	
				}
			}
		}
	}

	private OutputStream getProfilerLog() {
		// Opening happens at most once, and never after the log has been marked unavailable.
		if (!profilingStarted && profilerLogAvailable) {
			startProfiling();
		}
		return profilerLog;
	}

	private void setLogFileProperties() {
		this.properties = new Properties();
		String outputDir = getLogOutputDir();
		// Example: an empty output directory setting makes the path the log.dir value followed by
		// "/".
		if (outputDir == null || "".equals(outputDir)) {
			outputDir = SystemProperties.getInstance().getValue("log.dir");
		}
		this.properties.put("filepath", outputDir + "/");
		this.properties.put("prefix", getLogFilePrefix());
		this.properties.put("ext", getLogFileExtension());
	}

	private synchronized void closeProfilerLog() {
		if (profilerLog != null) {
			try {
				profilerLog.flush();
				profilerLog.close();
				profilerLog = null;
				// After closing, the instance never reopens. If flush or close throws, the stream
				// reference is kept and the log stays available.
				profilerLogAvailable = false;
			} catch (IOException e) {
				System.err.println("Unable to close FESI profiler log: " + e.getMessage());
			}
		}
	}


}
