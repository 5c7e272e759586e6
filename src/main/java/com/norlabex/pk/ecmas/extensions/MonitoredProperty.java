/*
 * Holds a script value for one slot together with the modification number of its last effective
 * change. Setting the value through a listener moves that listener from the old value to the new
 * one when they are monitored. It then stamps the interpreter's counter and notifies the listener.
 * `getChildModificationNumber` reports whichever is newer: this slot or a monitored value inside
 * it.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.systemProperties.SystemProperties;

import java.io.Serializable;

public abstract class MonitoredProperty implements Serializable {
	private static final long serialVersionUID = 2454878874898984982L;
	
	protected ESValue value;
	protected int modificationNumber;
	protected boolean readOnly = false;
	protected boolean configurable = true;
	/**
	 * Read once when the class loads, so a later change to the property does not affect new
	 * instances.
	 */
	private static final boolean initialiseWithNull = SystemProperties.getInstance().getValueAsBoolean("Kernel.backwardsCompatibility.initialiseRecordFieldsAsNull");
	
	public MonitoredProperty(){
		if (initialiseWithNull){
			this.value = ESNull.theNull;
		} else {
			this.value = ESUndefined.theUndefined;
		}
	}

	abstract public ESValue getValueForString(String name);
	
	public final ESValue getValue(){
		return value;
	}
	
	abstract public int getIndex();
	
	public final void setValue(ESValue value, ModificationListener listener){
		setValue(value, listener, false) ;
	}
	public final void setValue(ESValue value, ModificationListener listener, boolean evenIfEqual){
		// A set is skipped only for a non-null value of the same type that compares equal, unless
		// `evenIfEqual` is true. For example, setting 5 over 5 leaves the number unchanged and
		// does not call `postSetValue`.
		if (value == null || value.getTypeOf() != this.value.getTypeOf() || !value.equals(this.value) || evenIfEqual){
			if (listener != null){
				// The listener is detached from the old value before the swap and attached to the
				// new one after it. This keeps it registered only on the value actually held.
				removeListenerFromValue(listener);
				changeInternalValue(value);
				addListenerToValue(listener, value);
				updateToEvaluatorsModificationNumber(listener);
				listener.updateModificationNumber(value);
			} else {
				// Without a listener only the value changes; the modification number stays as it
				// was.
				changeInternalValue(value);
			}
			postSetValue(value);
		}
	}
	
	protected void postSetValue(ESValue value) {
	}
	
	private void addListenerToValue(ModificationListener listener, ESValue value) {
		if (value instanceof MonitoredPrototype){
			((MonitoredPrototype) value).addModificationListener(listener);
		}
	}

	private void removeListenerFromValue(ModificationListener listener) {
		if (this.value instanceof MonitoredPrototype){
			((MonitoredPrototype) this.value).removeModificationListener(listener);
		}
	}

	private void changeInternalValue(ESValue value) {
		// A null is stored as `ESNull`, so `value` is never a Java null.
		this.value = value == null ? ESNull.theNull: value;
	}

	private void updateToEvaluatorsModificationNumber(ModificationListener listener) {
		IEcmascriptInterpreter interp = listener.getGtEvaluator();
		modificationNumber = interp.getModificationNumber();
	}
	
	public final int getModificationNumber(){
		return modificationNumber;
	}
	
	public final int getChildModificationNumber(){
		if (value instanceof MonitoredPrototype){
			int num = ((MonitoredPrototype) value).getModificationNumber();
			// The newer number wins. For example, with own number 7, a child at 9 gives 9 and a
			// child at 4 gives 7.
			if (num > modificationNumber){
				return num;
			}
		}
		return modificationNumber;
	}
}
