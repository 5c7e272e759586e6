/*
 * Declares the calls made from V6 into V7, each paired with a one-byte function identifier. The
 * identifiers are implicitly static and final. V6ClientLink has methods with the same names, and
 * its handleV6ProcessExit returns the matching identifier.
 */
package com.norlabex.win.v6;

/**
 * The JNI calls used by V6 for streaming grasp.
 * 
 */
public interface IV6ToV7Methods {
	int handleV6ProcessExit(int procedureCompletionStatus);

	void displayV6DefaultForm();

	void displayV6DefaultInfoArea();

	void displayV6DefaultResponseArea();

	void postV6Event(String[] names, String[] values);

	void newGraspMessage(byte[] message);

	boolean start(String grasp, int[] message);
	
	boolean startSecure(String userName, String password,
			int[] message);

	// Function identifiers for the calls above.
	public byte FUNCTION_HANDLEV6PROCESSEXIT = 1;
	public byte FUNCTION_DISPLAYV6DEFAULTFORM = 2;
	public byte FUNCTION_DISPLAYV6DEFAULTINFOAREA = 3;
	public byte FUNCTION_DISPLAYV6DEFAULTRESPONSEAREA = 4;
	public byte FUNCTION_POSTV6EVENT = 5;
	public byte FUNCTION_NEWGRASPMESSAGE = 6;
	public byte FUNCTION_START = 7;
	/**
	 * Identifiers are not consecutive: the start-secure call uses 24, not 8. Match on the
	 * constant, never on declaration order.
	 */
	public byte FUNCTION_STARTSECURE = 24;
}
