/*
 * Static access point to one shared statistics holder, created when this class is initialised.
 * Creating it registers it with the session JMX agent, and every call here delegates to it.
 */
package com.norlabex.j2ee.components.ejb;

public class GTSessionStatistics {
    private static GTSessionStatisticsHolder mBean = new GTSessionStatisticsHolder();
	
	private GTSessionStatistics()
	{
		//Hide constructor for Utility
	}
    public static int getNumberOfConnectedSessions() {
        return mBean.getNumberOfConnectedSessions();
    }
    
    public static int getTotalSessionsSinceRestart() {
        return mBean.getTotalSessionsSinceRestart();
    }
    
    public static void addConnectedSession() {
        mBean.addConnectedSession();
    }
    
    public static void removeConnectedSession() {
        mBean.removeConnectedSession();
    }
}
