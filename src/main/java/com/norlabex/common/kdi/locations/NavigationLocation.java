package com.norlabex.common.kdi.locations;

/**
 * The entry to a node of a process's navigation.
 */
public class NavigationLocation extends TypeLocation {

	private static final long serialVersionUID = 1L;

	private final String childName;

	public NavigationLocation(String processURL, String childName) {
		super(processURL);
		this.childName = childName;
	}

	public String getChildName() {
		return childName;
	}

	public String getDescription() {
		return getURL() + "/" + childName;
	}
}
