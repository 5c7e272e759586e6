/*
 * A checked exception that carries a lower-level exception as its cause; the one-argument
 * constructor supplies a fixed generic message.
 */
package com.norlabex.services.processKernelInvocation.impl;

public class ProcessKernelInvocationException extends Exception
{
   private static final long serialVersionUID = 1L;
   private static final String DEFAULT_ERROR_MSG = "Error invoking process kernel";

   public ProcessKernelInvocationException ( String message, Exception nestedException )
   {
      super(message, nestedException);
   }

   public ProcessKernelInvocationException ( Exception nestedException )
   {
      this(DEFAULT_ERROR_MSG, nestedException);
   }
}
