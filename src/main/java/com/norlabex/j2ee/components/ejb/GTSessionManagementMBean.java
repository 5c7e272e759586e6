/*
 * Management interface for a session. Under the standard MBean naming rule, get/set pairs become
 * read-write JMX attributes, lone getters become read-only attributes, and the remaining methods
 * become operations.
 */
package com.norlabex.j2ee.components.ejb;

import java.util.Date;

public interface GTSessionManagementMBean {
    public String getShipsLogLevel();
    public void setShipsLogLevel(String newLevel);
    public String getSessionLogLevel();
    public void setSessionLogLevel(String newLevel);
    public boolean getDeferredLogging();
    public void setDeferredLogging(boolean newState);
    public boolean getAspectsEnabled();
    public void setAspectsEnabled(boolean newState);


    //getters
    public String getUsername();
    /**
     * Null when the stored timestamp is missing or unparseable.
     */
    public Date getLoginTime();
    public String getDevicePlatform();
    public String getDeviceIdentifier();
    public String getSessionID();
    public String getInitialProcess();
    public String getCurrentProcess();
    public String getInetHostname();
    public String getInetAddress();
    public String getLocalHostname();
    public String getLocalAddress();
    public String getRemotePort();
    public String getLocalPort();
	public String getRelease();
	/**
	 * Numeric counterpart of getRelease; -1 when no business process is attached.
	 */
	public int getReleaseID();

    //operations
    public void deActivate();
    public void exit();
    public void requestSessionExit();

    /**Switches the search results debug flag on or off */
    public void setSearchResultsDebug(boolean value);

    /**
     * Paired with setSearchResultsDebug, this forms a read-write boolean attribute, because
     * is-prefixed getters count for booleans.
     */
    public boolean isSearchResultsDebug();
}
