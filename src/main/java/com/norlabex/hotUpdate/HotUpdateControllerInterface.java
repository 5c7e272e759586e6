package com.norlabex.hotUpdate;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.comms.UniversalControllerException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.Handler;
import com.norlabex.j2ee.comms.UniversalControllerFactory;
import com.norlabex.j2ee.comms.V7Handler;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;
import com.norlabex.systemProperties.SystemProperties;

/**
 * Passes changes to procedures in the repository on as hot update events<br>
 * 
 * When a change to a procedure is reported this registers an event<br>
 * with the controller which is passed through to the ejb.<br>
 * 
 */
public class HotUpdateControllerInterface {

	/** True when initialised */
	private boolean initialised = false;
	
	/** True when in process of initialising */
	private boolean initialising = false;

	/** Object to eliminate race conditions */
	private final Object monitor = new Object();

	/** Dummy controller for handling the notification of changes to procedures */
	private IUniversalController dummyController = null;

	/**
	 * Constructor
	 */
	public HotUpdateControllerInterface() {

		// Empty
	}
	
	/**
	 * Called back when a change is made to a procedure in the repository<br>
	 * 
	 * @param uri the uri of the procedure which changed 
	 * @param change the type of change
	 * @param argument optional argument which depends on the type of change
	 */
	public void onReferenceableChange(String uri, int change, Object argument) {
				
		synchronized (monitor) {
			
			// Initialise this interface
			initialiseUniversalController();
							
			// Register this request as a hotUpdate event
			if (initialised && uri != null && uri.length() > 0) {
				
				try {
				    
				    IEvent event = new HotUpdateEvent((GTProcessEngine)dummyController.getProcessEngineEJB(), uri, change, argument);
				    dummyController.handleHotUpdateEvent(event);
				} 
				catch (UniversalControllerException uce) {
	
				    ShipsLog.out.asError(uce);
				}
			} 
		}
	}
	
	/**
	 * Returns true if hot updates are allowed<br>
	 * 
	 * @return true if hot updates are allowed
     */
	public boolean getAllowHotUpdates() {
        
	    return SystemProperties.getInstance().getValueAsBoolean("kernel.repository.hotupdates");
    }

	/**
	 * Initialise the Universal Controller<br>
	 */
	private void initialiseUniversalController() {

		// If service has been terminated reset state
		if (!isAlive()) {

			initialised = false;
			initialising = false;
		}

		// If not currently initialising create a universal controller
		if (!(initialised || initialising)) {

			initialising = true;

			try {

				dummyController = createUniversalController();
				ProcEngEJBInitVals initVals = buildInitialParameters();
				dummyController.initialise(initVals);
				initialised = true;
			} 
			catch (UniversalControllerException uce) {

			    ShipsLog.out.asError(uce);
			} 
			catch (ServerBusyException sbe) {

			    ShipsLog.out.asError(sbe);
			}

			initialising = false;
		}
	}

	/**
	 * Creates the universal controller interface to the EJB service<br>
	 * 
	 * @return the universal controller
	 */
	IUniversalController createUniversalController() throws UniversalControllerException, ServerBusyException {

		Handler handler = new V7Handler(null, null, null);
		return UniversalControllerFactory.createController("HotUpdate Session", handler);
	}

	/**
	 * Build initial parameters for the Universal Controller<br>
	 * 
	 * @return the init vals
	 */
	private ProcEngEJBInitVals buildInitialParameters() {

		ProcEngEJBInitVals initVals = new ProcEngEJBInitVals();
		ProcEngEJBInitVals.KernelSessInitVals kernelInitVals = initVals.getKernelSessVals();
		kernelInitVals.username = "gtxdebug";
		kernelInitVals.password = "PASSWORD_PLACEHOLDER";

		ProcEngEJBInitVals.EJBInitVals ejbInitVals = initVals.getEjbInitVals();
		ejbInitVals.initialProcess = "GT.Runtime.Scripts.ProcessRunner.Main";

		return initVals;
	}

	/**
	 * Returns true if this object is initialised<br>
	 * 
	 * @return true if this object is initialised
	 */
	public boolean isInitialised() {

		return initialised;
	}

	/**
	 * Returns true if this object is in process of initialising<br>
	 * 
	 * @return true if this object is in process of initialising
	 */
	public boolean isInitialising() {

		return initialising;
	}

	/**
	 * Returns true if the ejb connection is alive<br>
	 * 
	 * @return true if the ejb connection is alive
	 */
	public boolean isAlive() {

		if (dummyController == null) {

			return false;
		}

		return dummyController.isAlive();
	}
}
