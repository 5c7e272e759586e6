package com.norlabex.pk.tpl.types;

/**
 * Classes extending statement have their executeStatement
 * or executeStatementBlock method called during script execution.
 * This class indicates to the caller what it should do next. 
 */
public class ContinuationStatus 
{
	private String m_text;

	/**
	 * Indicates that the script should exit any blocks it is currently
	 * executing and exit the current procedure.
	 */
	public static final ContinuationStatus EXIT_PROCEDURE = new ContinuationStatus("EXIT_PROCEDURE");

	/**
	 * Indicates that the script can continue its execution.
	 */
	public static final ContinuationStatus CONTINUE = new ContinuationStatus("CONTINUE");
	
	/**
	 * The constructor is private, so EXIT_PROCEDURE and CONTINUE are the only instances and can be
	 * compared with ==.
	 */
	private ContinuationStatus(String text)
	{
		m_text = text;
	}

	public String toString()
	{
		return m_text;
	}
}
