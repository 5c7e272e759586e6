/*
 * Navigation event that restarts a process tree from the session's initial process. When fired on
 * an active tree that has an initial node, produceResult deactivates the tree and wraps the
 * initial process definition in a ChildProcess with no transitions and a ChildReference. It
 * installs that reference as the new initial node and hands it back in the FireResult as the
 * process to run. The caller process is only stored, for getProcess and setProcess.
 */
package com.norlabex.pk.nav;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;

public class RestartEvent extends NavigationEvent {

	private static final long serialVersionUID = -3878868553922544591L;

	/**
	 * The process that raised the event; setProcess can replace it.
	 */
	private IEcmascriptProcess caller = null;
    private IEcmascriptInterpreter interpreter;

    public RestartEvent(IEcmascriptProcess caller, IEcmascriptInterpreter interpreter) {
    	this.caller = caller;
    	this.interpreter = interpreter;
    }

    /**
     * @see com.norlabex.pk.nav.NavigationEvent#produceResult(com.norlabex.pk.nav.ProcessTree, com.norlabex.pk.nav.FireResult)
     */
    public void produceResult(ProcessTree processTree, FireResult result) throws EcmaScriptException {
        // On an inactive tree, or one with no initial node, nothing happens and the result is left
        // untouched.
        if(processTree.active()) {
            if(processTree.getInitialTreeNode() != null) { // currently goes back to the INITIAL process not where it was when applicationKernel was called
                processTree.deActivate();
                
	            ProcessDefinitionReference pdr = new ProcessDefinitionReference();
	            // The initial process is looked up by the interpreter's kernel session ID, so the
	            // definition chosen depends on the current kernel session.
	            ProcessDefinition initialProcess = BusinessProcess.getBusinessProcess().getInitialProcess(interpreter.getKernelSession().getSessionID());
	            pdr.setName( initialProcess.getName() );
	            pdr.setObject( initialProcess );

	            ChildProcess cp = new ChildProcess(); // it's not actually a child really
	            cp.setProcessDefinition(pdr);
	            cp.setName(initialProcess.getName());
	            cp.setTransitions(new Transition[0]);

                // The reference is built with a null owner process.
                ChildReference cr = new ChildReference(cp, null, interpreter);

                processTree.setInitialTreeNode(cr);
                // With internally_actioned false and process_to_run set, the caller of
                // produceResult receives the new reference as the process to run.
                result.internally_actioned = false;
                result.process_to_run = cr;
            }
        }
    }
    /**
     * @see com.norlabex.pk.ecmas.common.IEcmascriptEvent#getProcess()
     */
    public IEcmascriptProcess getProcess() {
        return caller;
    }

    /**
     * @see com.norlabex.pk.ecmas.common.IEcmascriptEvent#setProcess(com.norlabex.pk.ecmas.common.IEcmascriptProcess)
     */
    public void setProcess(IEcmascriptProcess p) {
        caller = p;
    }

    /**
     * Returns the type definition of this event.
     * <p>
     * @return TypeDefinition always null, a restart event has no type definition.
     */
    public TypeDefinition getTypeDefinition() {
        return null;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "RestartEvent";
    }
}
