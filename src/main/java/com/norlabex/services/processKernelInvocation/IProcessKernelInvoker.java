package com.norlabex.services.processKernelInvocation;

import com.norlabex.services.processKernelInvocation.impl.ProcessKernelInvocationException;

import java.util.Map;

public interface IProcessKernelInvoker {

	/**
	 * Begins synchronously the initial process.
	 * 
	 * @param host
	 *            The host running the Process Kernel that must be invoked
	 * @param initialProcess
	 *            The name of the process that would be executed.
	 * @param parameters
	 *            The parameters expected by the process when beginning.
	 * @return The result value of the beginning of the initial process.
	 * @throws ProcessKernelInvocationException
	 *             If some exception is thrown when invoking the initial process
	 *             in the Process Kernel
	 * @throws IllegalArgumentException
	 *             If an argument is invalid
	 */
	Map<String, Object> invokeProcess(String host, String initialProcess, Map<String, Object> parameters)
			throws ProcessKernelInvocationException, IllegalArgumentException;

	/**
	 * Invokes the specified procedure in the specified ProcessKernel. If the
	 * procedure is executed correctly, it returns the Object returned from the
	 * procedure.
	 * 
	 * @param host
	 *            The host running the Process Kernel that must be invoked
	 * @param port
	 *            The port for the Process Kernel running in the host machine
	 * @param procedure
	 *            The name of the procedure that would be executed.
	 * @param parameters
	 *            The parameters expected by the procedure.
	 * @return The Object returned from the procedure.
	 * @throws ProcessKernelInvocationException
	 *             If some exception is thrown when invoking the procedure
	 *             in the Process Kernel
	 * @throws NoSuchMethodException
	 *             If the Process Kernel doesn't have a procedure with the
	 *             specified name, or with a signature compatible with the
	 *             parameters specified
	 */
	Object invokeProcedure(String host, String port, String procedure, Object[] parameters)
			throws ProcessKernelInvocationException, NoSuchMethodException;

}
