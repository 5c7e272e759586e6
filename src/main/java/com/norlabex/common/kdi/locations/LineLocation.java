/*
 * Names a line of a procedure. The description is the address, a colon and the line number, for
 * example "proc:12", and equality follows that text.
 */
package com.norlabex.common.kdi.locations;

/**
 * A line of a procedure.
 */
public class LineLocation extends TypeLocation {

	private static final long serialVersionUID = 1L;

	private final int lineNumber;

	public LineLocation(String procedureURL, int lineNumber) {
		super(procedureURL);
		this.lineNumber = lineNumber;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public String getDescription() {
		return getURL() + ":" + lineNumber;
	}
}
