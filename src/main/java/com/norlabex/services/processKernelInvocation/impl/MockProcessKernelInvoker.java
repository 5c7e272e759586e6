package com.norlabex.services.processKernelInvocation.impl;

import java.util.Map;

/**
 * Extends ProcessKernelInvoker but overrides invokeProcess and invokeProcedure
 * so that the process engine is not actually started; the session data is reset
 * and restored and the passed-in parameters are simply returned.
 */
public class MockProcessKernelInvoker extends ProcessKernelInvoker
{

   @Override
   public Map<String, Object> invokeProcess ( String sessionId, String processToRun,
      Map<String, Object> processParameters ) throws ProcessKernelInvocationException,
         IllegalArgumentException
   {
      // Saves and reinstates the caller's thread session data without running anything, so the
      // caller's state is left as a real call would leave it.
      super.resetSessionData();
      super.restoreSessionData();
      return processParameters;
   }

   @Override
   public Object invokeProcedure ( String sessionId, String objectDefinitionName,
      String procedureName, Object[] procedureParameters ) throws ProcessKernelInvocationException,
         NoSuchMethodException
   {
      super.resetSessionData();
      super.restoreSessionData();
      // Returns the argument array itself, not a converted result.
      return procedureParameters;
   }

}
