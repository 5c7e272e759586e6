/*
 * Abstraction for obtaining an IProcessKernelInvoker, so callers can swap the implementation.
 */
package com.norlabex.services.processKernelInvocation;

public interface IProcessKernelInvokerFactory {
	
	IProcessKernelInvoker getInstance();
}
