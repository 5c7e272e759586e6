/*
 * Presents a Java List to scripts as a FESI array, and hands the backing Vector back to Java.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ArrayPrototype;
import FESI.Data.ESObject;
import FESI.Interpreter.Evaluator;

import java.util.List;
import java.util.Vector;

public class GtArray extends ArrayPrototype {
	public GtArray(ESObject objectPrototype, Evaluator evaluator, List list) {
		super(objectPrototype, evaluator);
		// The Vector copies the list, so later changes to list do not reach the array.
		theArray = new Vector(list);
	}

	private static final long serialVersionUID = 279150964681561434L;

	/**
	 * Returns the underlying vector holding the contents of the array.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public List toList() {
		return theArray;
	}

	public Object toJavaObject() {
		return theArray;
	}

}
