// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import java.lang.reflect.Array;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/** A Java array seen from scripts: "length" and indexed elements. */
public class ESArrayWrapper extends ESObject {
	private static final long serialVersionUID = 1L;
	private final Object javaArray;

	public ESArrayWrapper(Object javaArray, Evaluator evaluator) {
		super(evaluator == null ? null : evaluator.getObjectPrototype(), evaluator);
		this.javaArray = javaArray;
	}

	public Object toJavaObject() { return javaArray; }
	public String getESClassName() { return "Java Array"; }
	public ESValue getDefaultValue(int hint) throws EcmaScriptException { return new ESString(toString()); }

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Array.getLength(javaArray); i++) sb.append(i == 0 ? "" : ",").append(Array.get(javaArray, i));
		return sb.toString();
	}

	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
		if (propertyName.equals("length")) return ESNumber.valueOf(Array.getLength(javaArray));
		try {
			return getPropertyIfAvailable(Integer.parseInt(propertyName));
		} catch (NumberFormatException e) {
			return super.getPropertyIfAvailable(propertyName, hash);
		}
	}

	public ESValue getPropertyIfAvailable(int index) throws EcmaScriptException {
		if (index < 0 || index >= Array.getLength(javaArray)) return null;
		return ESWrapper.toES(Array.get(javaArray, index), getEvaluator());
	}

	public void putProperty(int index, ESValue propertyValue) throws EcmaScriptException {
		if (index < 0 || index >= Array.getLength(javaArray)) throw new EcmaScriptException("Index " + index + " out of bounds of Java array");
		Array.set(javaArray, index, ESWrapper.toJava(propertyValue, javaArray.getClass().getComponentType()));
	}

	public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
		try {
			putProperty(Integer.parseInt(propertyName), propertyValue);
		} catch (NumberFormatException e) {
			super.putProperty(propertyName, propertyValue, hash);
		}
	}
}
