/*
 * Counts connected, peak and total sessions; only the two updating methods are synchronized.
 * getTotalSessionsSinceRestart and getTotalNumberOfSessions return the same counter.
 */
package com.norlabex.j2ee.components.ejb;

public class GTSessionStatisticsHolder implements GTSessionStatisticsHolderMBean {
	private int numberOfConnectedSessions = 0;
	private int peakNumberOfConnectedSessions = 0;
	private int totalNumberOfSessions = 0;
	
	public GTSessionStatisticsHolder() {
		SessionJMXAgent.registerSessionStatistics(this);
	}
	public int getNumberOfConnectedSessions() {
		return numberOfConnectedSessions;
	}
      
	public int getTotalSessionsSinceRestart() {
		return this.totalNumberOfSessions;
	}

	public int getPeakNumberOfConnectedSessions() {
		return this.peakNumberOfConnectedSessions;
	}

	public int getTotalNumberOfSessions() {
		return this.totalNumberOfSessions;
	}

	
	public synchronized void addConnectedSession() {
		  numberOfConnectedSessions++;		
		  totalNumberOfSessions++;
		  // The peak only rises. At 3 connected with peak 3, a removal then an add leaves the peak
		  // at 3; a further add raises it to 4.
		  if (numberOfConnectedSessions > peakNumberOfConnectedSessions) {
				  peakNumberOfConnectedSessions = numberOfConnectedSessions;
		  }
	}
	
	public synchronized void removeConnectedSession() {
		  numberOfConnectedSessions--;
	}
	
}
