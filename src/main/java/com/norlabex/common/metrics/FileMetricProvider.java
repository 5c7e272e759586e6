/*
 * Writes each metric call as one record of a delimited file through MetricFile, tagged with a
 * record kind such as SESSION_BEGIN, NODE_OUT or FLAG. Flag logging depends on the list given at
 * construction: a flag number is on when it indexes into that list, and the record carries the
 * name stored at that index. The client event calls do nothing, and flush passes straight through
 * to the file.
 */
package com.norlabex.common.metrics;

import java.util.List;

/**
 * Writes kernel metrics to a delimited file.
 */
public class FileMetricProvider implements IMetricProvider {

	private final MetricFile file;

	private final List<String> flags;

	public FileMetricProvider(String filename, String delimiter, List<String> flags) {
		this.file = new MetricFile(filename, delimiter);
		this.flags = flags;
	}

	public String getFilename() {
		return file.getFilename();
	}

	public String getDelimiter() {
		return file.getDelimiter();
	}

	public void logSessionBegin(long timestamp, String sessionID, String initialProcess, String username) {
		file.write(timestamp, "SESSION_BEGIN", sessionID, initialProcess, username);
	}

	public void logSessionEnd(long timestamp, String sessionID) {
		file.write(timestamp, "SESSION_END", sessionID);
	}

	public void logNavigationNodeIn(long timestamp, String sessionID, String address, String nodeName,
			String processName, String username, List metrics, List metricFlags) {
		file.write(timestamp, "NODE_IN", sessionID, address, nodeName, processName, username, metrics);
	}

	public void logNavigationNodeOut(long timestamp, String sessionID, String address, String nodeName,
			String processName, String username, long duration, List metrics, List metricFlags) {
		file.write(timestamp, "NODE_OUT", sessionID, address, nodeName, processName, username, duration, metrics);
	}

	public void logTransition(long timestamp, String sessionID, String processAddress, String fromNode, String toNode) {
		file.write(timestamp, "TRANSITION", sessionID, processAddress, fromNode, toNode);
	}

	public void beginClientEvent() {
	}

	public void endClientEvent() {
	}

	public boolean isEnabled(int flag) {
		// A flag is on exactly when it is a valid index into the list. With three names, flags 0
		// to 2 are on, while -1 and 3 are off, which also keeps flags.get in the log methods
		// within range.
		return flag >= 0 && flag < flags.size();
	}

	public void log(int flag, String value, MetricCallLocation location) {
		if (isEnabled(flag)) {
			// Unlike the session and node records, the timestamp here is taken from the current
			// time rather than from the caller.
			file.write(System.currentTimeMillis(), "FLAG", flags.get(flag), value, location);
		}
	}

	public void logKeyed(int flag, String key, String value, MetricCallLocation location) {
		if (isEnabled(flag)) {
			// The key and value are written as a single "key=value" column, so a key "user" with
			// value "7" becomes "user=7".
			file.write(System.currentTimeMillis(), "FLAG", flags.get(flag), key + "=" + value, location);
		}
	}

	public void flush() {
		file.flush();
	}
}
