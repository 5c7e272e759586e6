/*
 * Contract used to find, load, unload and query releases and to bind sessions to releases; the
 * factory supplies BusinessProcessInitialiser when no other implementation has been set.
 */
package com.norlabex.j2ee.comms.initialisation;

public interface IBusinessProcessInitialiser {

	public abstract void initialiseFromSystemProperties();

	public abstract boolean loadReleaseJar(String location);

	public abstract void unloadRelease(String release);

	public abstract String getStatus();

	public abstract void unregisterAllMBeans();

	public abstract void waitUntilReleaseLoaded(String release);

	public abstract boolean hasReleaseLoaded(String release);

	public abstract void setReleaseForSession(String sessionID, String releaseName);

	public abstract void unsetReleaseForSession(String sessionID);

}
