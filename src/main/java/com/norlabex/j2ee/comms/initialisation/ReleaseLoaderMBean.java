/*
 * Management interface for loading release jars by path and unloading releases by name.
 */
package com.norlabex.j2ee.comms.initialisation;

/** Interface to Release Loader MBean */
public interface ReleaseLoaderMBean {

	public final static String REGISTRATION_NAME = "type=ReleaseLoader";

	public boolean loadRelease(String location);

	public void unloadRelease(String release);

}
