package com.norlabex.common.metrics;

/**
 * Records the metrics of voice (VXML) client sessions.
 */
public interface IVXMLMetricProvider {

	void logSessionBegin(long timestamp, String sessionID, String initialProcess, String username);

	void logSessionEnd(long timestamp, String sessionID);

	void flush();
}
