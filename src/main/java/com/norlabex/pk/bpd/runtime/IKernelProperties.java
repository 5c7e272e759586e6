package com.norlabex.pk.bpd.runtime;

import com.norlabex.common.bpd.base.KernelDeploymentDescriptor;

/**
 * The properties available to the Kernel.
 */
public interface IKernelProperties
{
	/**
	 * Gets the deployment descriptor
	 * 
	 * @return the deployment descriptor
	 */
	public KernelDeploymentDescriptor getTheDeploymentDescriptor();
}
