/*
 * Read-only JMX view of the session counters; every attribute has a getter only.
 */
package com.norlabex.j2ee.components.ejb;

public interface GTSessionStatisticsHolderMBean {
    public int getNumberOfConnectedSessions();
    public int getTotalSessionsSinceRestart();
    public int getPeakNumberOfConnectedSessions();
    public int getTotalNumberOfSessions();
}
