package com.norlabex.services.processKernelInvocation;

import com.norlabex.services.processKernelInvocation.impl.ProcessKernelInvoker;

public class ProcessKernelInvokerFactory implements IProcessKernelInvokerFactory {

	private static IProcessKernelInvokerFactory factoryInstance;

	/* (non-Javadoc)
	 * @see com.norlabex.services.processKernelInvocation.IProcessKernelInvokerFactory#getInstance()
	 */
	@Override
	public IProcessKernelInvoker getInstance() {
		return new ProcessKernelInvoker();
	}	
	
	/**
	 * @return The default IProcessKernelInvokerFactory
	 */
	public static IProcessKernelInvokerFactory getDefault() {
		return getDefaultFactoryImpl();
	}

	private static synchronized IProcessKernelInvokerFactory getDefaultFactoryImpl() {
		if (factoryInstance == null)
			factoryInstance = new ProcessKernelInvokerFactory();
		return factoryInstance;
	}

	/**
	 * Sets the default IProcessKernelInvokerFactory.
	 * 
	 * @param factory
	 *            The factory that will be returned by getDefault.
	 * @return The previous registered factory
	 */
	public static IProcessKernelInvokerFactory setDefault(IProcessKernelInvokerFactory factory) {
		IProcessKernelInvokerFactory defaultFactory = factoryInstance;
		factoryInstance = factory;
		return defaultFactory;
	}
   
}
