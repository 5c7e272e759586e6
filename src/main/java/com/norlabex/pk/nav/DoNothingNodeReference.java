/*
 * A navigation node reference that performs no work of its own when entered.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.DoNothingNode;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;

public class DoNothingNodeReference extends ExecutableReference {

	private static final long serialVersionUID = -3972006234303939236L;

	public DoNothingNodeReference(DoNothingNode doNothingNode, IEcmascriptProcess ownerProcess, IEcmascriptInterpreter interpreter) {
		super(doNothingNode, ownerProcess, interpreter);
	}

	/**
	 * Only writes a trace message and logs the node entry. The enterStartNode flag is ignored, and
	 * no data or session state is changed.
	 */
	public void enteringTree(boolean enterStartNode) throws SecurityViolationException {
		ShipsLog.out.asTrace("DNNR-1", getName(), "Attempting to call enteringTree for DoNothingNode[{0}]");
		logNodeIn();
	}

} /*** End of Source: DoNothingNodeReference.java ***/
