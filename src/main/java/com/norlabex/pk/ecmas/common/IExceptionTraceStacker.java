package com.norlabex.pk.ecmas.common;

/**
 * Collects the script procedures an exception passed through, innermost first.
 */
public interface IExceptionTraceStacker {

	void addProcedure(String procedure);
}
