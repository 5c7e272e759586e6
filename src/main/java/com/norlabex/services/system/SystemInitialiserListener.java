package com.norlabex.services.system;

import com.norlabex.common.jmx.JMXAgent;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.debugger.DebugChannel;
import com.norlabex.j2ee.components.ejb.BusinessProcessInitialiserCaller;
import com.norlabex.systemProperties.SystemProperties;
import com.norlabex.systemProperties.jmx.SystemPropertiesManagement;

import javax.management.NotCompliantMBeanException;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Loads the system properties, registers the system properties MBean and starts the
 * release loader and the startup processes in background threads.
 * <p>
 * This listener is invoked when the application container starts up.
 *
 *
 */
public class SystemInitialiserListener implements ServletContextListener {
	
	@Override
	public void contextInitialized(ServletContextEvent event) {
		// Properties must load first, because the MBean and the startup launcher read them.
		loadConfigurationProperties();
        registerSystemPropertiesMBean();
        initialiseReleaseLoader();
        // Neither background thread is joined: contextInitialized returns before either finishes,
        // and the stateless engine holds each startup process until its release has loaded.
        runStartupProcesses();
        // debugging tools reach the sessions through it
        DebugChannel.open();
	}

    @Override
	public void contextDestroyed(ServletContextEvent event) {
        // Running threads are not stopped here. Only the MBean and the loader are torn down.
        unregisterSystemPropertiesMBean();
        destroyReleaseLoader();
        DebugChannel.close();
	}
    
    private void loadConfigurationProperties() {
        // forces a loading of system properties, which reads in configuration from system
        SystemProperties.getInstance();
    }
    
    private void registerSystemPropertiesMBean() {
        try {
            SystemPropertiesManagement systemPropsMBean = new SystemPropertiesManagement();
            JMXAgent.registerMBean("type=SystemProperties", systemPropsMBean);
        }
        catch (NotCompliantMBeanException e) {
            ShipsLog.out.asError(e);
        }
    }
    
    private void unregisterSystemPropertiesMBean() {
        JMXAgent.unregisterMBean("type=SystemProperties");
    }
    
    private void initialiseReleaseLoader() {
        Runnable backgroundRunner = new Runnable() {
        	@Override
            public void run() {
                BusinessProcessInitialiserCaller.initialiseBusinessProcessLoader();
            }
        };
        Thread thread = new Thread(backgroundRunner, "background-release-loader");
        // New threads would otherwise inherit the creating thread's loader. This makes class
        // lookups inside the thread resolve against the application's classes.
        thread.setContextClassLoader(getClass().getClassLoader()); // use this class's classloader
        thread.start();
    }
    
    private void destroyReleaseLoader() {
    	BusinessProcessInitialiserCaller.destroyBusinessProcessLoader();
    }

	private void runStartupProcesses() {
		Runnable backgroundRunner = new Runnable() {
			@Override
			public void run() {
	            try {
					StartupProcessLauncher startupProcessLauncher = new StartupProcessLauncher();
					startupProcessLauncher.launchProcesses();
				} catch (StartupProcessException e) {
					// Failures end only this thread and do not stop the container from starting.
					ShipsLog.out.asError("Failed to run startup processes");
					ShipsLog.out.asError(e);
				}
			}
		};
		Thread thread = new Thread(backgroundRunner, "background-startup-process-launcher");
		thread.setContextClassLoader(getClass().getClassLoader());
		thread.start();
	}
}
