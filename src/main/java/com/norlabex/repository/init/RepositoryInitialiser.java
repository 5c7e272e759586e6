package com.norlabex.repository.init;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.bpd.runtime.ReleaseJar;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.common.util.properties.JavaPropertyProvider;
import com.norlabex.repository.GTRepositoryException;
import com.norlabex.repository.IRepository;
import com.norlabex.repository.IRepositoryFactory;
import com.norlabex.repository.IRepositoryObject;
import com.norlabex.repository.PackageRepositoryObject;
import com.norlabex.repository.RepositoryEntry;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Starts the kernel's repository and answers listings from it. The repository is made by the
 * factory class named in kernel.repository.factory, configured with the list
 * kernel.repository.options. With no factory named, listings come from the release jar of the
 * current session.
 */
public class RepositoryInitialiser {

	private static RepositoryInitialiser instance = null;

	private boolean started = false;
	private boolean startedOk = false;
	private IRepository repository = null;

	public static synchronized RepositoryInitialiser getInstance() {
		if (instance == null) {
			instance = new RepositoryInitialiser();
		}
		return instance;
	}

	/**
	 * Starts the repository on first call. True when the repository is ready (or none is
	 * configured), false when the configured one cannot be started.
	 */
	public synchronized boolean waitForStartUp() {
		if (!started) {
			started = true;
			startedOk = start();
		}
		return startedOk;
	}

	private boolean start() {
		String factoryClass = SystemProperties.getValue("kernel.repository.factory");
		if (factoryClass == null || factoryClass.trim().length() == 0) {
			return true;
		}
		try {
			IRepositoryFactory factory = (IRepositoryFactory) Class.forName(factoryClass.trim()).getDeclaredConstructor().newInstance();
			Properties options = new Properties();
			options.putAll(SystemProperties.getInstance().getPropertyMap("kernel.repository.options"));
			factory.configure(new JavaPropertyProvider(options));
			repository = factory.newInstance();
			return true;
		} catch (Exception e) {
			ShipsLog.out.asError("Cannot start the repository " + factoryClass + ": " + e);
			return false;
		}
	}

	/**
	 * The packages and objects directly under the package at address ("/a/b").
	 */
	public List<RepositoryEntry> getListing(String address) throws GTRepositoryException {
		if (!waitForStartUp()) {
			throw new GTRepositoryException("The repository could not be started");
		}
		if (repository != null) {
			return repository.getListing(address);
		}
		IRepositoryObject folder = getObject(address);
		List<RepositoryEntry> listing = new ArrayList<RepositoryEntry>();
		for (IRepositoryObject child : folder.getChildren()) {
			listing.add(new RepositoryEntry(child.getName(), child.getTypename(), child.getExtension(), child instanceof PackageRepositoryObject,
					!child.getChildren().isEmpty(), false, false, false, false, false, false, "", ""));
		}
		return listing;
	}

	/**
	 * The node at address.
	 *
	 * @throws GTRepositoryException when there is nothing there
	 */
	public IRepositoryObject getObject(String address) throws GTRepositoryException {
		if (!waitForStartUp()) {
			throw new GTRepositoryException("The repository could not be started");
		}
		if (repository != null) {
			return repository.getObject(address);
		}
		ReleaseJar jar = BusinessProcess.getBusinessProcess().getReleaseJar();
		IRepositoryObject found = jar == null ? null : jar.get(address);
		if (found == null) {
			throw new GTRepositoryException("Nothing at " + address + " in the release");
		}
		return found;
	}
}
