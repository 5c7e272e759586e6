// Stand-in for the Cisco CTI OS client library (CIL), which no registry serves: only the members this project calls.
package com.cisco.cti.ctios.cil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A keyed list of values: keys are keyword IDs or names, values strings, numbers or nested lists.
 * Elements are numbered from 1 in the order they were first set.
 */
public class Arguments implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private final LinkedHashMap<Object, Object> values = new LinkedHashMap<Object, Object>();

	public void Clear() { values.clear(); }
	public Object Clone() { Arguments copy = new Arguments(); copy.values.putAll(values); return copy; }
	public int NumElements() { return values.size(); }
	public boolean IsValid(int key) { return values.containsKey(key); }
	private Object element(int index) { List<Map.Entry<Object, Object>> all = new ArrayList<Map.Entry<Object, Object>>(values.entrySet()); return index >= 1 && index <= all.size() ? all.get(index - 1) : null; }
	public String GetElementKey(int index) { Object e = element(index); return e == null ? null : String.valueOf(((Map.Entry<?, ?>) e).getKey()); }
	public String GetElementString(int index) { Object e = element(index); return e == null ? null : String.valueOf(((Map.Entry<?, ?>) e).getValue()); }

	Object get(Object key) { return values.get(key); }
	void put(Object key, Object value) { values.put(key, value); }
	static String string(Object v) { return v == null || v instanceof Arguments ? null : String.valueOf(v); }
	static Integer integer(Object v) { if (v instanceof Number) return ((Number) v).intValue(); if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0; try { return v == null ? null : Integer.valueOf(v.toString().trim()); } catch (NumberFormatException e) { return null; } }
	static Arg arg(final Object v) { return v == null ? null : new Arg() { public Integer GetValueIntObj() { return integer(v); } public String GetValueString() { return string(v); } }; }

	public Arg GetValue(String key) { return arg(get(key)); }
	public Arguments GetValueArray(String key) { Object v = get(key); return v instanceof Arguments ? (Arguments) v : null; }
	public Arguments GetValueArray(int key) { Object v = get(key); return v instanceof Arguments ? (Arguments) v : null; }
	public Boolean GetValueBoolObj(int key) { Object v = get(key); return v == null ? null : v instanceof Boolean ? (Boolean) v : Integer.valueOf(1).equals(integer(v)); }
	public Integer GetValueIntObj(String key) { return integer(get(key)); }
	public Integer GetValueIntObj(int key) { return integer(get(key)); }
	public Short GetValueShortObj(int key) { Integer v = integer(get(key)); return v == null ? null : v.shortValue(); }
	public String GetValueString(String key) { return string(get(key)); }
	public String GetValueString(int key) { return string(get(key)); }
	public void SetValue(String key, String value) { put(key, value); }
	public void SetValue(String key, int value) { put(key, value); }
	public void SetValue(int key, Arguments value) { put(key, value); }
	public void SetValue(int key, String value) { put(key, value); }
	public void SetValue(int key, int value) { put(key, value); }
}
