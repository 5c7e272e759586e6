package com.norlabex.pk.ecmas.common;

import java.util.List;

/**
 * A script exception object: an instance of an exception definition that scripts throw and catch.
 */
public interface IESException extends IEcmascriptObject, IExceptionTraceStacker {

	/** @return the name of the exception definition. */
	String getName();

	String getErrorMessage();

	/** Records a process the exception passed through. */
	void addProcess(String process);

	String getProcessesString();

	String getProceduresString();

	String getFESITraceString();

	/** @return the addresses of the exception definition and of those it inherits from. */
	List<String> getInheritedURLs();
}
