/*
 * Runs one routing call on the default work router in a separate thread and waits for it to
 * finish, returning the destination the router chose. The worker thread writes its result into the
 * destination field, and the caller reads that field only after join has returned. An interrupted
 * wait returns null.
 */
package com.norlabex.interactionManager.workRouter.test;

import com.norlabex.interactionManager.workRouter.IWorkRouter;
import com.norlabex.interactionManager.workRouter.RoutableInteraction;
import com.norlabex.interactionManager.workRouter.WorkRouterFactory;
import com.norlabex.interactionManager.workRouter.WorkRoutingException;

public class WorkRouterImplTestWrapper 
{
	
	private IWorkRouter workRouter;	
	private String destination;
	
	public String testRouteWork(final RoutableInteraction routableInteraction) {
		
		this.workRouter = WorkRouterFactory.getDefault().getInstance();
		// Cleared before each run, so a routing call that throws WorkRoutingException makes this
		// method return null rather than the destination of an earlier call.
		this.destination = null;
		
		Thread routeWorkThread = new Thread() { 
			public synchronized void run() {
				try {
					// Invoke work routing and keep the resulting destination.
					destination = workRouter.routeWork(routableInteraction);
					
				} catch (WorkRoutingException e) {
					// TODO log
					e.printStackTrace();
				}
			}
        };
        routeWorkThread.start();
		
        // Wait until result.
        try {
			routeWorkThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		
		return this.destination;
	}


	
}
