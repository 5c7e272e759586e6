package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.ServiceObjectMethodCall;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;

/**
 * Reference for service object method calls
 */

public class ServiceObjectMethodCallNodeReference extends ExecutableFunctionReference {


  private static final long serialVersionUID = -8963439854952632395L;


  /**
   * Create a ServiceObjectMethodCallNodeReference for a service object method call node
   */
  public ServiceObjectMethodCallNodeReference(ServiceObjectMethodCall serviceObjectMethodCallNode, IEcmascriptProcess ownerProcess, IEcmascriptInterpreter interpreter) {
    // All behaviour comes from ExecutableFunctionReference; this subclass only gives service
    // object method call nodes their own type.
    super(serviceObjectMethodCallNode, ownerProcess, interpreter);
  }


}
