package com.norlabex.pk.ecmas.common;

import java.util.ArrayList;
import java.util.List;

/**
 * An internal error raised while running script code. No script handler catches it; it records
 * the processes and procedures it passes through on its way up to the kernel session.
 */
public class GTXError extends Error implements IExceptionTraceStacker {

	private static final long serialVersionUID = 1L;

	private final Throwable error;

	private final List<String> procedures = new ArrayList<String>();

	private final List<String> processes = new ArrayList<String>();

	public GTXError(Throwable error) {
		super(error == null ? null : error.toString(), error);
		this.error = error;
	}

	/** @return the Java exception that caused this error. */
	public Throwable getError() {
		return error;
	}

	public void addProcedure(String procedure) {
		procedures.add(procedure);
	}

	public void addProcess(String process) {
		processes.add(process);
	}

	public String getProceduresString() {
		return join(procedures);
	}

	public String getProcessesString() {
		return join(processes);
	}

	private static String join(List<String> lines) {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			sb.append(line).append('\n');
		}
		return sb.toString();
	}
}
