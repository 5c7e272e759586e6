/*
 * Holds the manifest fields of a release in final fields, while the status and the session count
 * change over its life. The status is volatile, so a status set by one thread is seen by others
 * without locking; the session count is read and changed only under the object's monitor.
 */
package com.norlabex.common.repository;

/**
 * What the manifest of a release jar says about the release, with its load status and the number
 * of sessions pinned to it.
 */
public class ReleaseInfo {

	private final String releaseName;
	private final String sourceLocation;
	private final String creationDate;
	private final String description;
	private final String modules;
	private volatile ReleaseStatus status;
	private int sessionCount = 0;

	public ReleaseInfo(String releaseName, String sourceLocation, String creationDate, String description, String modules) {
		this.releaseName = releaseName;
		this.sourceLocation = sourceLocation;
		this.creationDate = creationDate;
		this.description = description;
		this.modules = modules;
	}

	public String getReleaseName() {
		return releaseName;
	}

	public String getSourceLocation() {
		return sourceLocation;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public String getDescription() {
		return description;
	}

	public String getModules() {
		return modules;
	}

	public ReleaseStatus getStatus() {
		return status;
	}

	public void setStatus(ReleaseStatus status) {
		this.status = status;
	}

	public synchronized int getSessionCount() {
		return sessionCount;
	}

	public synchronized void incrementSessionCount() {
		sessionCount++;
	}

	public synchronized void decrementSessionCount() {
		// The count stops at zero: a decrement at zero is ignored, so an extra decrement leaves 0
		// rather than -1.
		if (sessionCount > 0) {
			sessionCount--;
		}
	}

	public String toString() {
		return releaseName;
	}
}
