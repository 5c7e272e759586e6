/*
 * Read-only management interface for one release; registered under REGISTRATION_NAME with ",name="
 * and the release name appended.
 */
package com.norlabex.j2ee.comms.initialisation;

/** Interface to Release MBean */
public interface ReleaseMBean {

	public final static String REGISTRATION_NAME = "type=Release";

	public String getName();

	public String getStatus();

	public int getSessionCount();

	public String getDescription();

	public String getModuleList();

	public String getCreationDate();

	public String getSourceLocation();

}
