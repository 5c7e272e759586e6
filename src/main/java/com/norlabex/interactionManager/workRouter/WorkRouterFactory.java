/*
 * Hands out work routers through a replaceable, process-wide default factory; getInstance builds a
 * new WorkRouterImpl on each call, wired to whatever instance the default process kernel invoker
 * factory supplies.
 */
package com.norlabex.interactionManager.workRouter;

import com.norlabex.services.processKernelInvocation.ProcessKernelInvokerFactory;

/**
 * A simple factory that controls the creation of concrete work router instances.
 */
public class WorkRouterFactory
{
	private static WorkRouterFactory factoryInstance;
	
	public IWorkRouter getInstance ()
	{
		return new WorkRouterImpl(ProcessKernelInvokerFactory.getDefault().getInstance());
	}
	
	public static WorkRouterFactory getDefault ()
	{
		return WorkRouterFactory.getDefaultFactoryImpl();
	}
	
	public static void setDefault (WorkRouterFactory newFactory)
	{
		WorkRouterFactory.factoryInstance = newFactory;
	}

	/**
	 * Synchronized so that two threads calling getDefault before any factory exists still end up
	 * sharing one factory object.
	 */
	private static synchronized WorkRouterFactory getDefaultFactoryImpl() {

		if (WorkRouterFactory.factoryInstance == null) {
			WorkRouterFactory.factoryInstance = new WorkRouterFactory();
		}

		return WorkRouterFactory.factoryInstance;
	}
}
