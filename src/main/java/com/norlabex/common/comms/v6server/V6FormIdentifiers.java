/*
 * Holds the five integer IDs of the form holder, default form and info and response holders that a
 * V6 process is shown in. They are set once in the constructor and read back through getters.
 * Being Serializable, the set can be written and read as a single object.
 */
package com.norlabex.common.comms.v6server;

import java.io.Serializable;

/**
 * The IDs of the form holder and default forms a V6 process is shown in.
 */
public class V6FormIdentifiers implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int formHolderFormID;
	private final int formHolderID;
	private final int defaultFormID;
	private final int infoHolderID;
	private final int responseHolderID;

	/**
	 * Stores the arguments as given, with no range check; because all five are ints, swapping two
	 * arguments compiles without complaint.
	 */
	public V6FormIdentifiers(int formHolderFormID, int formHolderID, int defaultFormID, int infoHolderID, int responseHolderID)
	{
		this.formHolderFormID = formHolderFormID;
		this.formHolderID = formHolderID;
		this.defaultFormID = defaultFormID;
		this.infoHolderID = infoHolderID;
		this.responseHolderID = responseHolderID;
	}

	public int getFormHolderFormID()
	{
		return formHolderFormID;
	}

	public int getFormHolderID()
	{
		return formHolderID;
	}

	public int getDefaultFormID()
	{
		return defaultFormID;
	}

	public int getInfoHolderID()
	{
		return infoHolderID;
	}

	public int getResponseHolderID()
	{
		return responseHolderID;
	}
}
