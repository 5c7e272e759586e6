package com.norlabex.pk.ecmas.extensions.mux.command;

import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;

/**
 * Equality and hashCode use only the form holder and tree IDs. Parent node, process, host path,
 * read-only flag and locale are ignored, so instances that differ only in those are equal.
 */
public class LocalSessionData {

	private FormComponentIdentifier formholderID;
	private FormComponentIdentifier treeID;
	private int parentNodeID;
	private String processToRun;
	private String hostNodePath;
	private boolean readOnly = false;
	private String locale = null;

	/**
	 * Returns the locale to be used when creating the
	 * remote session - or null if the default locale
	 * should be used
	 * @return the jvm named locale whose definition
	 * is to be used, e.g. en_GB
	 */
	public String getLocale() {
		return locale;
	}

	/**
	 * Constructor.
	 */
	public LocalSessionData(String hostNodePath, FormComponentIdentifier formHolderID,
			FormComponentIdentifier treeID, int parentNodeID,
			String processToRun, String locale) {

		this.formholderID = formHolderID;
		this.treeID = treeID;
		this.parentNodeID = parentNodeID;
		this.processToRun = processToRun;
		this.hostNodePath = hostNodePath;
		this.locale = locale;
	}
	
	/**
	 * This constructor leaves locale null, meaning the default locale. The other constructor
	 * leaves readOnly false.
	 */
	public LocalSessionData(String hostNodePath, FormComponentIdentifier formHolderID,
			FormComponentIdentifier treeID, int parentNodeID,
			String processToRun, boolean isReadOnly) {

		this.formholderID = formHolderID;
		this.treeID = treeID;
		this.parentNodeID = parentNodeID;
		this.processToRun = processToRun;
		this.hostNodePath = hostNodePath;
		this.readOnly = isReadOnly;
	}
	
	public String getProcessToRun() {
		return processToRun;
	}

	public FormComponentIdentifier getFormholderID() {
		return formholderID;
	}

	public FormComponentIdentifier getTreeID() {
		return treeID;
	}

	public int getParentNodeID() {
		return parentNodeID;
	}
	
	public String getHostNodePath() {
		return hostNodePath;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Method allowing the local session data
	 * objects to be compared for equality
	 * @see java.lang.Object#equals(Object obj)
	 */
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj != null && obj instanceof LocalSessionData) {
			LocalSessionData other = (LocalSessionData)obj;
			equals = compareFormComponentIdentifier(formholderID, other.getFormholderID())
			&& (compareFormComponentIdentifier(treeID, other.getTreeID()));
		}
		return equals;
	}
	
	/**
	 * Compares two FormComponentIdentifier objects with null values
	 * allowed
	 * @param firstID - the first FormComponentIdentifier to be comapred
	 * @param secondID - the second FormComponentIdentifier to be compared
	 * @return boolean equality
	 */
	private boolean compareFormComponentIdentifier(FormComponentIdentifier firstID, FormComponentIdentifier secondID) {
		boolean equal = false;
		// The same reference, including two nulls, counts as equal. If exactly one ID is null,
		// they are unequal.
		if (firstID == secondID) {
			equal = true;
		} else if (firstID != null && secondID != null) {
			 equal = firstID.equals(secondID);
		}
		return equal;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// A null ID adds 0, so two instances with both IDs null hash to 0. This matches equals,
		// which uses the same two fields.
		return (  formholderID != null ? formholderID.hashCode() : 0 ) + (  treeID != null ? treeID.hashCode() : 0 );
	}
}
