package com.norlabex.common.metrics;

import java.util.List;

/**
 * Records the metrics of kernel sessions: sessions, navigation, transitions, client events and
 * the flags scripts log.
 */
public interface IMetricProvider {

	void logSessionBegin(long timestamp, String sessionID, String initialProcess, String username);

	void logSessionEnd(long timestamp, String sessionID);

	void logNavigationNodeIn(long timestamp, String sessionID, String address, String nodeName, String processName,
			String username, List metrics, List metricFlags);

	void logNavigationNodeOut(long timestamp, String sessionID, String address, String nodeName, String processName,
			String username, long duration, List metrics, List metricFlags);

	void logTransition(long timestamp, String sessionID, String processAddress, String fromNode, String toNode);

	void beginClientEvent();

	void endClientEvent();

	/** @return true when the metric flag with this index is logged. */
	boolean isEnabled(int flag);

	void log(int flag, String value, MetricCallLocation location);

	void logKeyed(int flag, String key, String value, MetricCallLocation location);

	/** Writes what has been logged so far. */
	void flush();
}
