/*
 * A node reference for an EJB method call. It adds nothing to ExecutableFunctionReference and
 * passes the call definition, owner process and interpreter straight to the superclass.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.EJBMethodCall;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;

public class EJBMethodCallNodeReference extends ExecutableFunctionReference {


	private static final long serialVersionUID = 3732597820683979465L;

	public EJBMethodCallNodeReference(EJBMethodCall ejbMethodCall,
			IEcmascriptProcess ownerProcess,
			IEcmascriptInterpreter interpreter) {
		super(ejbMethodCall, ownerProcess, interpreter);
	}

}
