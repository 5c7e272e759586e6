/*
 * Turns session begin and end calls into delimited lines of one MetricFile; each call only queues
 * a line, and nothing reaches the file until flush is called.
 */
package com.norlabex.common.metrics;

/**
 * Writes the metrics of voice client sessions to a delimited file.
 */
public class FileVXMLMetricProvider implements IVXMLMetricProvider {

	private final MetricFile file;

	public FileVXMLMetricProvider(String filename, String delimiter) {
		this.file = new MetricFile(filename, delimiter);
	}

	public String getFilename() {
		return file.getFilename();
	}

	public String getDelimiter() {
		return file.getDelimiter();
	}

	public void logSessionBegin(long timestamp, String sessionID, String initialProcess, String username) {
		// Line fields: timestamp, SESSION_BEGIN, session ID, initial process, username; MetricFile
		// writes a null field as empty.
		file.write(timestamp, "SESSION_BEGIN", sessionID, initialProcess, username);
	}

	public void logSessionEnd(long timestamp, String sessionID) {
		file.write(timestamp, "SESSION_END", sessionID);
	}

	public void flush() {
		file.flush();
	}
}
