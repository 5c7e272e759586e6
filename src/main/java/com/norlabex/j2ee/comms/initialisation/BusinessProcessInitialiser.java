/*
 * Keeps a registry of release jars and drives their loading and unloading in the Business Process.
 * When a jar is added, its manifest is read into a ReleaseInfo keyed by release name, a JMX MBean
 * is registered for it, and it is queued as pending. loadPendingReleases waits for the Repository
 * Server and then drains the queue, marking each release LOADED or FAILED. Sessions bound with
 * setReleaseForSession hold a release open. unloadRelease only marks the release PENDING_UNLOAD
 * while sessions remain, and the last unbinding session performs the actual unload.
 */
package com.norlabex.j2ee.comms.initialisation;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.comms.LoadReleaseResult;
import com.norlabex.common.comms.UnloadReleaseResult;
import com.norlabex.common.jmx.JMXAgent;
import com.norlabex.common.repository.ReleaseInfo;
import com.norlabex.common.repository.ReleaseStatus;
import com.norlabex.common.util.ThreadRestrictor;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.repository.init.RepositoryInitialiser;
import com.norlabex.systemProperties.SystemProperties;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import javax.management.NotCompliantMBeanException;

public class BusinessProcessInitialiser implements IBusinessProcessInitialiser {

	/**
	 * Human-readable progress text for getStatus; each load stage and every logged exception
	 * overwrites it.
	 */
	private String m_status = "Not Used";
	/**
	 * Releases registered but not yet loaded; add and remove lock on this list itself.
	 */
	private final LinkedList<PendingRelease> pendingReleases = new LinkedList<>();
	private Thread m_thread;
	/**
	 * Release name to info for every known release; the wrapper synchronizes each single get, put
	 * or remove.
	 */
	private final Map<String, ReleaseInfo> m_releases = Collections.synchronizedMap(new HashMap<String, ReleaseInfo>());
	/**
	 * Session ID to bound release; its monitor also serialises unloadRelease against session
	 * binding, so a session count cannot change between the zero check and the unload.
	 */
	private final Map<String, ReleaseInfo> m_sessionIDMap = new HashMap<String, ReleaseInfo>();
	/**
	 * waitUntilReleaseLoaded keeps polling until this is true, so callers cannot pass before the
	 * configured list has been queued.
	 */
	private boolean initialisedReleasesList = false;

	public void initialiseFromSystemProperties() {
		String commaSeparatedList = SystemProperties.getValue("kernel.releases.list");
		if (commaSeparatedList != null && commaSeparatedList.length() > 0) {
			// No trimming is done, so "a.jar, b.jar" queues "a.jar" and " b.jar" with the space
			// kept in the path.
			String[] files = commaSeparatedList.split(",");
			for (int i = 0; i < files.length; i++) {
				addPendingRelease(files[i]);
			}
		}
		initialisedReleasesList = true;
		loadPendingReleases();
	}

	public boolean loadReleaseJar(String location) {
		// False when the jar's release name is already registered, in which case nothing is
		// loaded.
		boolean success = addPendingRelease(location);
		if (success) {
			loadPendingReleases();
		}
		return success;
	}

	private boolean addPendingRelease(String location) {
		boolean success = false;
		// The manifest is read first because the release name it holds is the map key.
		ReleaseInfo releaseInfo = getReleaseInfo(location);
		String releaseName = releaseInfo.getReleaseName();
		// Duplicate names are ignored; an earlier entry stays even if its load FAILED, until it is
		// unloaded.
		if (!m_releases.containsKey(releaseName)) {
			m_releases.put(releaseName, releaseInfo);
			// LOADING makes hasReleaseLoaded false for this name until the queue drain sets its
			// final status.
			setReleaseStatus(releaseName, ReleaseStatus.LOADING);
			ShipsLog.kernel.asDebug("Release: " + releaseName + " set to loading");
			// Registered before loading, so JMX shows the release while it is still LOADING.
			registerMBean(releaseInfo);
			PendingRelease pendingRelease = new PendingRelease(location, releaseName);
			synchronized (pendingReleases) {
				pendingReleases.add(pendingRelease);
				success = true;
			}
		}
		return success;
	}

	private void setReleaseStatus(String releaseName, ReleaseStatus status) {
		ReleaseInfo info = m_releases.get(releaseName);
		if (info != null) {
			info.setStatus(status);
		}
	}

	private void registerMBean(ReleaseInfo releaseInfo) {
		try {
			Release releaseMBean = new Release(releaseInfo);
			// For a release named MyRelease this gives "type=Release,name=MyRelease";
			// unregisterMBean must build the same string.
			String registrationName = ReleaseMBean.REGISTRATION_NAME + ",name=" + releaseInfo.getReleaseName();
			JMXAgent.registerMBean(registrationName, releaseMBean);
		} catch (NotCompliantMBeanException e) {
			// A registration failure is only logged; the release is still queued and loaded.
			logWarningException(e, "Failed to register release MBean");
		}
	}

	public void unregisterAllMBeans() {
		// Only the MBeans are removed; the release entries stay in the map.
		for (String releaseName : m_releases.keySet()) {
			unregisterMBean(releaseName);
		}
	}

	private void unregisterMBean(String releaseName) {
		String registrationName = ReleaseMBean.REGISTRATION_NAME + ",name=" + releaseName;
		JMXAgent.unregisterMBean(registrationName);
	}

	/**
	 * Loads any pending releases once the Repository Server has started, or does nothing if there are no pending releases.
	 * The loading runs inside a ThreadRestrictor restriction.
	 */
	private void loadPendingReleases() {
		// endRestriction sits in finally so the restriction ends even if loading throws.
		ThreadRestrictor.beginRestriction();
		try {
			if (!pendingReleases.isEmpty()) {
				//no release can be loaded until the Repository has started, so wait for it
				m_status = "Waiting for Repository Server";
				// If start-up fails, nothing is drained: queued releases stay in the queue with
				// status LOADING.
				if (RepositoryInitialiser.getInstance().waitForStartUp()) {
					m_status = "Initialising";
					loadReleaseJarsThroughBean();
				} else {
					m_status = "Failed to access Repository Server";
				}
			}
		} finally {
			ThreadRestrictor.endRestriction();
		}
	}

	private void loadReleaseJarsThroughBean() {
		boolean success = true;
		// Drains until empty, including releases queued by another call while this loop runs.
		while (!pendingReleases.isEmpty()) {
			
			PendingRelease pendingRelease;
			synchronized (pendingReleases) {
				pendingRelease = pendingReleases.removeFirst();
			}
			String location = pendingRelease.getLocation();
			LoadReleaseResult result = loadReleaseInBusinessProcess(location);
			setReleaseStatus(pendingRelease.getName(), result.isSuccessful() ? ReleaseStatus.LOADED : ReleaseStatus.FAILED);
			// One failure only changes the final status text; the remaining releases are still
			// loaded.
			success &= result.isSuccessful();
		}
		if (success) {
			m_status = "Initialisation complete.";
		} else {
			m_status = "Initialisation complete with warnings.";
		}
	}

	/**
	 * A missing file is logged and yields info with the initial values; manifest attributes that
	 * are absent come back null from getValue.
	 */
	private ReleaseInfo getReleaseInfo(String filename) {
		String releaseName = "";
		String creationDate = "";
		String description = "";
		String modules = "";

		try {
			// getReleaseManifest closes this stream.
			InputStream in = createInputStream(filename);
			Manifest manifest = getReleaseManifest(in, filename);
			if (manifest != null) {
				releaseName = manifest.getMainAttributes().getValue("ExportedRelease");
				creationDate = manifest.getMainAttributes().getValue("CreationDate");
				description = manifest.getMainAttributes().getValue("ExportedReleaseDescription");
				modules = manifest.getMainAttributes().getValue("ReleasedModules");
			}
		} catch (FileNotFoundException e) {
			logWarningException(e, "Exception on reading release name from file [" + filename + "], file not found");
		}

		return new ReleaseInfo(releaseName, filename, creationDate, description, modules);
	}

	/**
	 * A subclass can override this to read release jars from a source other than the file system.
	 */
	protected InputStream createInputStream(String filename) throws FileNotFoundException {
		return new BufferedInputStream(new FileInputStream(filename));
	}

	/**
	 * Returns null when the jar has no manifest or reading fails. Closing the JarInputStream also
	 * closes the wrapped stream; if construction failed, the raw stream is closed directly
	 * instead.
	 */
	private Manifest getReleaseManifest(InputStream in, String filename) {
		JarInputStream jarInputStream = null;
		Manifest manifest = null;
		try {
			jarInputStream = new JarInputStream(in);
			manifest = jarInputStream.getManifest();
		} catch (IOException e) {
			logWarningException(e, "Exception on reading release name from file [" + filename + "]");
		} finally {
			if (jarInputStream != null) {
				try {
					jarInputStream.close();
				} catch (IOException e) {
					logWarningException(e, "Exception closing jar on reading release name from file [" + filename + "]");
				}
			} else {
				try {
					in.close();
				} catch (IOException e) {
					logWarningException(e, "Exception closing jar on reading release name from file [" + filename + "]");
				}
			}
		}
		return manifest;
	}

	/**
	 * Unknown names are ignored. A release with open sessions only becomes PENDING_UNLOAD, and
	 * unsetReleaseForSession unloads it when the count reaches zero.
	 */
	public void unloadRelease(String release) {
		ShipsLog.kernel.asDebug("Unloading Release: " + release);
		synchronized (m_sessionIDMap) {
			ReleaseInfo releaseInfo = m_releases.get(release);
			if (releaseInfo != null) {
				setReleaseStatus(release, ReleaseStatus.PENDING_UNLOAD);
				if (releaseInfo.getSessionCount() == 0) {
					unloadReleaseFromBusinessProcess(release);
				}
			}
		}
	}

	/**
	 * On success the MBean and map entry are removed, so the same name can be loaded again; on
	 * failure the entry stays, marked FAILED.
	 */
	private void unloadReleaseFromBusinessProcess(String release) {
		setReleaseStatus(release, ReleaseStatus.UNLOADING);
		UnloadReleaseResult result = unloadReleaseInBusinessProcess(release);
		if (result.isSuccessful()) {
			unregisterMBean(release);
			m_releases.remove(release);
		} else {
			setReleaseStatus(release, ReleaseStatus.FAILED);
		}
	}

	private void logWarningException(Throwable e, String specificMesage) {
		logException(e, specificMesage, "warning");
	}

	private void logException(Throwable e, String specificMesage, String level) {
		// For example: "Initialisation warning: Failed to register release MBean: " followed by
		// the exception's message.
		String message = "Initialisation " + level + ": " + specificMesage + ": " + e.getMessage();
		ShipsLog.out.asError(message);
		ShipsLog.out.asError(e);
		m_status = message;
	}

	public void waitUntilFinished() {
		try {
			if (m_thread != null) {
				m_thread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public String getStatus() {
		return m_status;
	}

	public void waitUntilReleaseLoaded(String release) {
		if (release != null && release.length() > 0) {
			// Polls once a second; interruptions are swallowed and the loop continues. A null or
			// empty name returns at once.
			while (!initialisedReleasesList || !hasReleaseLoaded(release)) {
				ShipsLog.out.asDebug("Waiting for release jars to load...");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public boolean hasReleaseLoaded(String release) {
		ReleaseStatus status = null;
		ReleaseInfo info = m_releases.get(release);
		if (info != null) {
			status = info.getStatus();
		}
		// A name that is not in the map counts as loaded, so waiting on it ends; LOADING and
		// UNLOADING do not count.
		return status == null || status == ReleaseStatus.LOADED || status == ReleaseStatus.FAILED || status == ReleaseStatus.PENDING_UNLOAD;
	}

	/**
	 * Changes the count without touching the session map and never triggers a pending unload.
	 */
	public void incrementSessionCount(String release) {
		ReleaseInfo info = m_releases.get(release);
		if (info != null) {
			info.incrementSessionCount();
		}
	}

	public void decrementSessionCount(String release) {
		ReleaseInfo info = m_releases.get(release);
		if (info != null) {
			info.decrementSessionCount();
		}
	}

	public void setReleaseForSession(String sessionID, String releaseName) {
		synchronized (m_sessionIDMap) {
			//In case of a new login while the same session id might still be associated with a log-in, remove the association first
			if (m_sessionIDMap.containsKey(sessionID)) {
				unsetReleaseForSession(sessionID);
			}

			ReleaseInfo releaseInfo = m_releases.get(releaseName);
			// For an unknown release name, the session is left unbound.
			if (releaseInfo != null) {
				m_sessionIDMap.put(sessionID, releaseInfo);
				releaseInfo.incrementSessionCount();
			}
		}
	}

	public void unsetReleaseForSession(String sessionID) {
		synchronized (m_sessionIDMap) {
			ReleaseInfo releaseInfo = m_sessionIDMap.get(sessionID);
			if (releaseInfo != null) {
				m_sessionIDMap.remove(sessionID);
				releaseInfo.decrementSessionCount();
				// The last session leaving a pending release performs the unload here, under the
				// same lock as unloadRelease.
				if (releaseInfo.getStatus() == ReleaseStatus.PENDING_UNLOAD && releaseInfo.getSessionCount() == 0) {
					unloadReleaseFromBusinessProcess(releaseInfo.getReleaseName());
				}
			}
		}
	}

	/**
	 * Overridable hook around the static Business Process call; unloadReleaseInBusinessProcess
	 * below does the same for unloads.
	 */
	protected LoadReleaseResult loadReleaseInBusinessProcess(String location) {
		return BusinessProcess.loadReleaseJar(location);
	}

	protected UnloadReleaseResult unloadReleaseInBusinessProcess(String release) {
		return BusinessProcess.unloadRelease(release);
	}

	/**
	 * Queued pair of jar path and release name, so the final status can be set by name after
	 * loading by path.
	 */
	private static class PendingRelease {
		private final String location;
		private final String name;

		public PendingRelease(String location, String name) {
			this.location = location;
			this.name = name;
		}

		public String getLocation() {
			return location;
		}

		public String getName() {
			return name;
		}

		/**
		 * The hash depends on location only, and is 0 for a null location.
		 */
		@Override
		public int hashCode() {
			//location should not be null but just in case we'll check
			return location != null ? location.hashCode() : 0;
		}
	}
}
