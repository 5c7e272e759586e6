/*
 * Names a whole process by its address alone, so its description is just that address.
 */
package com.norlabex.common.kdi.locations;

/**
 * A process definition.
 */
public class ProcessLocation extends TypeLocation {

	private static final long serialVersionUID = 1L;

	public ProcessLocation(String url) {
		super(url);
	}
}
