/*
 * Exceptions that can add themselves to a trace stack through an IExceptionTraceStacker.
 */
package com.norlabex.pk.ecmas.common;

public interface IStackableException
{
    public abstract void addToStack(IExceptionTraceStacker stacker);
}
