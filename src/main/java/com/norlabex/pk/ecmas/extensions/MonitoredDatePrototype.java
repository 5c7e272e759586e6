/*
 * Script Date that stamps itself with the interpreter's modification number whenever its date is
 * set, then notifies its listeners. Listeners are weak-map keys, so a listener referenced nowhere
 * else can drop out. A frozen object accepts no new listeners and drops its existing ones.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.DatePrototype;
import FESI.Data.ESObject;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class MonitoredDatePrototype extends DatePrototype implements MonitoredPrototype {
	private int modificationNumber;
	/**
	 * Transient and created lazily, so it is null after deserialization and is rebuilt on the next
	 * add.
	 */
	private transient Map<ModificationListener, Object> changeListeners;
	private static final long serialVersionUID = -902593989119568455L;
	
	public MonitoredDatePrototype(Evaluator evaluator, Date date) {
		super(evaluator, date);
	}
	
	public MonitoredDatePrototype(ESObject dp, Evaluator evaluator) {
		super(dp, evaluator);
	}
	
	public MonitoredDatePrototype(Evaluator evaluator, long l){
		super(evaluator, l);
	}
	
	public void addModificationListener(ModificationListener aListener){
		// On a non-extensible object, such as a frozen one, the add is silently ignored.
		if (isExtensible()){
			getChangeListeners().put(aListener, null);
		}
	}
	
	public void removeModificationListener(ModificationListener aListener){
		// The null check avoids creating a map just to remove from it.
		if (changeListeners != null){
			getChangeListeners().remove(aListener);
		}
	}
	
	public int getModificationNumber(){
		return modificationNumber;
	}

	public void onZeroListeners() {
	}
	
	private Map getChangeListeners() {
		if (changeListeners == null){
			changeListeners = new WeakHashMap<ModificationListener, Object>();
		}
		return changeListeners;
	}

	protected void setDate(Date date){
		super.setDate(date);
		// The stamp is taken before notifying, so listeners that read `getModificationNumber` see
		// the new value.
		modificationNumber = getGtEvaluator().getModificationNumber();
		if (changeListeners != null){
			Set<ModificationListener> listeners = changeListeners.keySet();
			for(ModificationListener ml : listeners){
				ml.updateModificationNumber(this);
			}
		}
	}
	
	private GtEvaluator getGtEvaluator(){
		// Requires the evaluator to be a `GtEvaluator`; any other evaluator makes `setDate` throw
		// `ClassCastException`.
		return (GtEvaluator) getEvaluator();
	}

	@Override
	public void freeze() throws TypeError {
		super.freeze();
		if (changeListeners != null){
			changeListeners.clear();
		}
	}
	
	
}
