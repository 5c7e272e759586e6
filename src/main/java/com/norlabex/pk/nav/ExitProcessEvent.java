/*
 * A navigation event that ends a process: when actioned it logs its reason as an error, kills the
 * process's child processes and marks the result as handled with nothing to run.
 */
package com.norlabex.pk.nav;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;

public class ExitProcessEvent extends NavigationEvent
{
	private static final long serialVersionUID = 7558643217133765470L;

	private IEcmascriptProcess process;
	private IEcmascriptProcess caller;
	
	/* Logged as an error when the event is actioned. */ 
	private String reason;

    public ExitProcessEvent(IEcmascriptProcess caller, IEcmascriptProcess process, String reason)
    {
		this.caller = caller;
		this.process = process;
		this.reason = reason;
	}

	/**
	 * Leaves no process to run and marks the result as internally actioned.
	 */
	public void produceResult(ProcessTree processTree, FireResult result) throws EcmaScriptException {
		ShipsLog.out.asError("",reason);
		processTree.killAllChildProcesses(process);
		result.process_to_run = null;
		result.internally_actioned = true;
	}

    /**
     * Returns the caller, not the process being exited.
     */
    public IEcmascriptProcess getProcess() {
        return this.caller;
    }
    public void setProcess(IEcmascriptProcess newCaller) {
        this.caller = newCaller;
    }
    public TypeDefinition getTypeDefinition() {
        return null;
    }
	public String toString() {
		return "ExitProcessEvent";
	}
}
