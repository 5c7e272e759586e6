package com.norlabex.pk.ecmas.extensions;

import FESI.Extensions.IFESILog;

import com.norlabex.common.util.logging.ShipsLog;

/**
 * Wrapper class dispatching logging requests from FESI library
 * to the ShIPS log
 *
 */
public class GtFESILog implements IFESILog {

	/** @see IFESILog#asDebug(java.lang.String) */
	public void asDebug(String msg) {
		// ShipsLog.out is read on every call, so a logger swapped at runtime, as the tests do,
		// takes effect immediately.
		ShipsLog.out.asDebug(msg);
	}

	/** @see IFESILog#asError(java.lang.String) */
	public void asError(String msg) {
		ShipsLog.out.asError(msg);
	}

	/** @see IFESILog#asInfo(java.lang.String) */
	public void asInfo(String msg) {
		ShipsLog.out.asInfo(msg);
	}

	/** @see IFESILog#asTrace(java.lang.String) */
	public void asTrace(String msg) {
		ShipsLog.out.asTrace(msg);
	}

	/** @see IFESILog#asWarning(java.lang.String) */
	public void asWarning(String msg) {
		ShipsLog.out.asWarning(msg);
	}

}
