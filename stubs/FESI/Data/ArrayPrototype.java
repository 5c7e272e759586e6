// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import java.util.Vector;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/** A script array: elements in theArray, "length" and index properties mapped onto it. */
public class ArrayPrototype extends ESObject {
	private static final long serialVersionUID = 1L;
	protected Vector theArray = new Vector();

	public ArrayPrototype(ESObject prototype, Evaluator evaluator) { super(prototype, evaluator); }

	public String getESClassName() { return "Array"; }
	public int size() { return theArray.size(); }

	/** Truncates or pads with undefined. */
	public void setSize(int size) {
		if (size < theArray.size()) theArray.setSize(size);
		while (theArray.size() < size) theArray.addElement(ESUndefined.theUndefined);
	}

	public void setElementAt(ESValue value, int index) {
		if (index >= theArray.size()) setSize(index + 1);
		theArray.setElementAt(value, index);
	}

	private static int index(String name) {
		int n = name.length();
		if (n == 0 || n > 9 || (n > 1 && name.charAt(0) == '0')) return -1;
		for (int i = 0; i < n; i++) if (!Character.isDigit(name.charAt(i))) return -1;
		return Integer.parseInt(name);
	}

	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
		if (propertyName.equals("length")) return ESNumber.valueOf(theArray.size());
		int i = index(propertyName);
		if (i >= 0) return i < theArray.size() ? (ESValue) theArray.elementAt(i) : null;
		return super.getPropertyIfAvailable(propertyName, hash);
	}

	public ESValue getPropertyIfAvailable(int index) throws EcmaScriptException {
		return index >= 0 && index < theArray.size() ? (ESValue) theArray.elementAt(index) : null;
	}

	public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
		if (propertyName.equals("length")) {
			setSize(propertyValue.toInt32());
			return;
		}
		int i = index(propertyName);
		if (i >= 0) putProperty(i, propertyValue);
		else super.putProperty(propertyName, propertyValue, hash);
	}

	public void putProperty(int index, ESValue propertyValue) throws EcmaScriptException {
		if (isFrozen()) throw new FESI.Exceptions.TypeError("Cannot change a frozen Array");
		setElementAt(propertyValue, index);
	}

	public java.util.Enumeration getProperties() {
		Vector<String> names = new Vector<String>();
		for (int i = 0; i < theArray.size(); i++) names.add(Integer.toString(i));
		for (java.util.Enumeration e = super.getProperties(); e.hasMoreElements();) names.add((String) e.nextElement());
		return names.elements();
	}

	public String[] getSpecialPropertyNames() { return new String[] { "length" }; }

	/** The elements as a Java array of componentType, each converted from its script value. */
	public Object toJavaArray(Class componentType) throws EcmaScriptException {
		Object a = java.lang.reflect.Array.newInstance(componentType, theArray.size());
		for (int i = 0; i < theArray.size(); i++)
			java.lang.reflect.Array.set(a, i, ESWrapper.toJava((ESValue) theArray.elementAt(i), componentType));
		return a;
	}
}
