/*
 * A Vector of named Parameter entries. Each name is fixed at creation, while its value can be
 * replaced through setValue.
 */
package com.norlabex.pk.comms;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 *  ParameterList is a <code>List</code> over <code>Parameter</code> objects.
 */
public class ParameterList extends Vector {

	private static final long serialVersionUID = 6523392164796729406L;

	public static class Parameter implements Serializable {
		
		private static final long serialVersionUID = 2692887947189134275L;
		private final String name;
		private Object jObject;
		
		public Parameter(String param_name ,Object param_value) {
			name = param_name;
			jObject = param_value;
		}
		public String getName() {
			return name;
		}
		public Object getValue() {
			return jObject;
		}
		public void setValue(Object newValue) {
			jObject = newValue;
		}
		
	}

	
	public void add(String parameterName, Object value) {
		super.add(new Parameter(parameterName, value));
	}

	/**
	 * Stores the name with a null value.
	 */
	public void add(String parameterName) {
		super.add(new Parameter(parameterName, null));
	}
	
	/**
	 * The plain Vector iterator, yielding Parameter objects in insertion order.
	 */
	public Iterator getIterator() {
		return super.iterator();
	}
	

}
