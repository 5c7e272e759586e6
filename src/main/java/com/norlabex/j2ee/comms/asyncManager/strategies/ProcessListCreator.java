/*
 * Contract for strategies that supply the processes to run, together with the controller they
 * belong to.
 */
package com.norlabex.j2ee.comms.asyncManager.strategies;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.j2ee.comms.asyncManager.Process;

import java.util.List;

public interface ProcessListCreator
{
	public List<Process> getProcessList() ;
	public IUniversalController getUniversalController() ;
}
