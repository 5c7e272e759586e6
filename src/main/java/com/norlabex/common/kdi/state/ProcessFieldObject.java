/*
 * Adds a list of nested fields to a simple field. The list starts empty, so getObjectFields
 * returns an empty list until setObjectFields replaces it with whatever list is passed.
 */
package com.norlabex.common.kdi.state;

import java.util.ArrayList;
import java.util.List;

/**
 * A field holding an object.
 */
public class ProcessFieldObject extends ProcessFieldPrimitive implements IProcessFieldObject {

	private static final long serialVersionUID = 1L;

	private List objectFields = new ArrayList();

	public ProcessFieldObject(String name, String value, int type) {
		super(name, value, type);
	}

	public void setObjectFields(List fields) {
		this.objectFields = fields;
	}

	public List getObjectFields() {
		return objectFields;
	}
}
