package com.norlabex.services.system;

import com.norlabex.common.j2ee.components.ejb.GTStatelessProcessEngine;
import com.norlabex.common.j2ee.components.ejb.GTStatelessProcessEngineEJBHome;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.utils.EJBUtilException;
import com.norlabex.j2ee.utils.ProcessEngineEJBUtil;
import com.norlabex.systemProperties.SystemProperties;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

/**
 * Takes care of launching all the specified environment configured startup processes.
 * <p>
 * Reads configuration from the following system properties:
 * <ul>
 * <li><tt>kernel.startup.processes.list</tt>, which specifies a comma (and optional space) delimited list of process names to launch</li>
 * <li><tt>kernel.startup.processes.release.name</tt>, the release to instantiate the process under</li>
 * <li><tt>kernel.startup.processes.username</tt>, the username to launch the process as</li>
 * <li><tt>kernel.startup.processes.password</tt>, the users password</li>
 * </ul>
 * These properties are read into instance variables in this classes constructor, so any change in these system properties
 * once they have been read in will not effect the list of processes launched by this class.
 *
 */
public class StartupProcessLauncher {
    
    public static final String SYSTEM_PROPERTY_PREFIX = "kernel.startup.processes.";
    public static final String SYSTEM_PROPERTY_PROCESSES_LIST = SYSTEM_PROPERTY_PREFIX + "list";
    public static final String SYSTEM_PROPERTY_USERNAME = SYSTEM_PROPERTY_PREFIX + "username";
    public static final String SYSTEM_PROPERTY_PASSWORD = SYSTEM_PROPERTY_PREFIX + "password";
    public static final String SYSTEM_PROPERTY_RELEASE_NAME = SYSTEM_PROPERTY_PREFIX + "release.name";
    private static final String EMPTY_INITIAL_PARAMETERS = "";
    
    private String processList;
    private String releaseName;
    private String username;
    private String password;
    
	private GTStatelessProcessEngineEJBHome statelessEngineHome;
	
	public StartupProcessLauncher() throws StartupProcessException {
        // Values are trimmed so that a property holding only spaces counts as blank in
        // launchProcesses.
        this.processList = SystemProperties.getValue(SYSTEM_PROPERTY_PROCESSES_LIST).trim();
        this.releaseName = SystemProperties.getValue(SYSTEM_PROPERTY_RELEASE_NAME).trim();
        this.username = SystemProperties.getValue(SYSTEM_PROPERTY_USERNAME).trim();
        this.password = SystemProperties.getValue(SYSTEM_PROPERTY_PASSWORD).trim();
        
        try {
            this.statelessEngineHome = ProcessEngineEJBUtil.instance().getStatelessProcessEngineHome();
        }
        catch (EJBUtilException e) {
            throw new StartupProcessException("Failed to obtain stateless process engine bean home", e);
        }
    }
	
	/**
	 * Visible for Unit testing
	 * @param statelessEngineHome
	 * @param commaDelimitedProcessList
	 * @param releaseName
	 * @param username
	 * @param password
	 */
	StartupProcessLauncher(
	        final GTStatelessProcessEngineEJBHome statelessEngineHome,
	        final String commaDelimitedProcessList, final String releaseName,
	        final String username, final String password) {
		// Values are stored as given and not trimmed. A username of " " therefore passes the blank
		// check.
		this.statelessEngineHome = statelessEngineHome;
		this.processList = commaDelimitedProcessList;
		this.releaseName = releaseName;
		this.username = username;
	    this.password = password;
	}
	
	/**
	 * Launches all the startup processes.
	 * <p>
	 * Logs but does not let any exceptions thrown when launching an individual process to be thrown 
	 * here so that other startup processes won't be prevented from being launched.
	 * @throws StartupProcessException
	 */
	public void launchProcesses() throws StartupProcessException {
	    // Credentials are checked before anything starts, so a blank value launches no process at
	    // all.
	    if (username.isEmpty()) {
	        throw new StartupProcessException("username cannot be blank");
	    }
	    
	    if (password.isEmpty()) {
	        throw new StartupProcessException("password cannot be blank");
	    }
	    
	    ShipsLog.out.asInfo("Startup processes [" + processList + "], running with release name [" + releaseName + "]");
	    
		// Without this check, splitting "" would yield one empty name and launch it.
		if (!processList.isEmpty()) { 
			// "a, b,c" gives [a, b, c]. Spaces before a comma stay: "a ,b" gives ["a ", "b"]. A
			// trailing comma adds nothing, but ",a" gives ["", "a"].
			String[] processNames = processList.split(", *"); // trim off any spaces after commas
			for (String processName : processNames) {
				launchProcess(processName);
			}
		}
	}

	/**
	 * A new stateless bean is created for each process. A creation failure propagates and stops
	 * the loop, so later processes are not launched.
	 */
	private void launchProcess(String processName) throws StartupProcessException {
        GTStatelessProcessEngine processEngine = null;
        try {
            processEngine = statelessEngineHome.create();
        }
        catch (RemoteException e) {
            ShipsLog.out.asError("Error trying to create stateless process engine bean");
            throw new StartupProcessException("Failed to create stateless engine bean", e);
        }
        catch (CreateException e) {
            ShipsLog.out.asError("Error trying to create stateless process engine bean");
            throw new StartupProcessException("Failed to create stateless engine bean", e);
        }
        
        try {
            // Processes start with no initial parameters.
            processEngine.startBatchSession(processName, EMPTY_INITIAL_PARAMETERS, username, password, releaseName);
        }
        catch (RemoteException e) {
            ShipsLog.out.asError("error occurred whilst running startup process [" + processName + "]: " + e.getMessage());
            ShipsLog.out.asError(e);
        }
	}
}
