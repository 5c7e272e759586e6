/*
 * Wraps one ICache as a script object with getName, lookup, put, invalidate and invalidateAll,
 * each forwarding to the wrapped cache. constructInstance builds an instance with no cache to
 * serve as the prototype, while instances bound to a cache come from GTCacheManagerObject.create.
 * lastCheckTime does not touch the cache at all. It throttles stale-cache checks per datazone
 * using static timestamps shared by every instance in the JVM.
 */
package com.norlabex.pk.ecmas.extensions.cache;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTCache;
import com.norlabex.pk.ecmas.extensions.DataGraphCallableObjectPrototype;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GTCachePrototype extends DataGraphCallableObjectPrototype {
	
	private static final long serialVersionUID = 1L;
	private ICache cache;
	/**
	 * One lock object per datazone name, shared by all instances; the map is guarded by
	 * synchronizing on itself.
	 */
	private static HashMap<String,CacheStaleCheckLock> checkLockMap = new HashMap<String,CacheStaleCheckLock>();
	private static final String DEFAULT_DATAZONE = "DefaultDataZone";
	private static final int INTERVAL_THRESHOLD_LOWER_LIMIT = 0;
	/**
	 * The property is read once at class load and is in seconds, so a value of 30 gives 30000 ms.
	 */
	private static final int CHECK_INTERVAL = SystemProperties.getValueAsInt("Kernel.cache.staleCacheCheckInterval") * 1000;
	/*
	 * Holds the last check timestamp of one datazone for the lastCheckTime function.
	 */
	private static class CacheStaleCheckLock {
		/**
		 * Zero means no check has been recorded yet for this datazone.
		 */
		public long timestamp = 0;		
	};
	/**
	 * Constructor for function objects.
	 */
	public GTCachePrototype(ESObject prototype, Evaluator evaluator) throws EcmaScriptException {
		this(prototype, evaluator, null);
	}

	/**
	 * Constructor for function objects.
	 */
	public GTCachePrototype(ESObject prototype, Evaluator evaluator, ICache cache ) throws EcmaScriptException {
		super(prototype, evaluator);
		registerFunctions(prototype, evaluator );
		this.cache = cache;
	}

	static public GTCachePrototype constructInstance(Evaluator evaluator, ESObject prototype) {
		try {
			return new GTCachePrototype(prototype, evaluator);
		} catch (EcmaScriptException e) {
			e.printStackTrace();					
			throw new ProgrammingError(e.getMessage());
		}

	}

	public String getIdentifiableName() {
		return GTCache.getESClassname();
	}
	
	ICache getCache() {
		return this.cache;
	}
	
	
	private void registerFunctions(ESObject prototype, Evaluator evaluator) throws EcmaScriptException {
	    putFunction( new BuiltinFunctionObject( prototype, evaluator, "getName", 0 ) {
		    private static final long serialVersionUID = 1L;
	        public ESValue callFunction(final ESObject thisObject, final ESValue[] arguments) throws EcmaScriptException {
	            // A missing name maps to undefined instead of a null string.
	            String value= cache.getName();
	            if( value == null ) {
	                return ESUndefined.theUndefined;
	            } else {
	                return new ESString(value);
	            }
	        }
	    } );
		
	    putFunction( new BuiltinFunctionObject( prototype, evaluator, "lookup", 0 ) {
		    private static final long serialVersionUID = 1L;
	        public ESValue callFunction(final ESObject thisObject, final ESValue[] arguments) throws EcmaScriptException {
	            // A missing entry comes back from the cache as null and is turned into undefined
	            // below.
	            String key = getArgumentAsString( arguments, 0 );
	            ESValue value= cache.lookup(key);
	            if( value == null ) {
	                return ESUndefined.theUndefined;
	            } else {
	                return value;
	            }
	        }
	    } );

	    putFunction( new BuiltinFunctionObject( prototype, evaluator, "put", 0 ) {
		    private static final long serialVersionUID = 1L;
	        public ESValue callFunction(final ESObject thisObject, final ESValue[] arguments) throws EcmaScriptException {
	        	// The value comes first and the keys follow; example: put(v, "a", "b") stores v
	        	// under the list ["a", "b"].
	        	ESValue esValue = getArgumentAsESValue(arguments, 0);
				List<String> keys = new ArrayList<String>();				
	        	String key1 = getArgumentAsString(arguments, 1);
	        	keys.add(key1);
	            // At most five keys are collected, and arguments past the sixth are ignored.
	            if ( arguments.length >= 3 ) {
					String key2 = getArgumentAsString(arguments, 2);
					keys.add(key2);
				}
				if (arguments.length >= 4) {
					String key3 = getArgumentAsString(arguments, 3);
					keys.add(key3);
				}
				if (arguments.length >= 5) {
					String key4 = getArgumentAsString(arguments, 4);
					keys.add(key4);
				}
				if (arguments.length >= 6) {
					String key5 = getArgumentAsString(arguments, 5);
					keys.add(key5);
				}
				cache.put(keys, esValue);
				return ESUndefined.theUndefined;
			}
	    } );

	
		putFunction(new BuiltinFunctionObject(prototype, evaluator, "invalidate", 0) {

			private static final long serialVersionUID = 1L;

			public ESValue callFunction(ESObject thisObject,
					ESValue[] arguments) throws EcmaScriptException {
				String key = getArgumentAsString(arguments, 0);
				cache.invalidate(key);
				return ESUndefined.theUndefined;
			}
		});

		putFunction(new BuiltinFunctionObject(prototype, evaluator, "invalidateAll", 0) {

			private static final long serialVersionUID = 1L;

			public ESValue callFunction(ESObject thisObject,
					ESValue[] arguments) throws EcmaScriptException {
				cache.invalidateAll();
				return ESUndefined.theUndefined;
			}
		});

		
		// Returns the previous check time in milliseconds only when more than CHECK_INTERVAL has
		// passed since it, and then records now as the new check time. Otherwise it returns
		// undefined, so a script can treat a numeric result as a signal to run its stale check.
		putFunction(new BuiltinFunctionObject(prototype, evaluator, "lastCheckTime", 0) {

			private static final long serialVersionUID = 1L;

			public ESValue callFunction(ESObject thisObject,
					ESValue[] arguments) throws EcmaScriptException {
				CacheStaleCheckLock lock = null;
				String datazoneName = "";
				// The datazone is read only when exactly one argument is given, so with zero or
				// two arguments it stays empty.
				if ( arguments.length == 1 ) {
					datazoneName = getArgumentAsString(arguments, 0);
					datazoneName = datazoneName.trim();
				}
				// An empty or all-blank name such as "  " becomes DefaultDataZone after the trim.
				if ( datazoneName.isEmpty() ) {
					datazoneName = DEFAULT_DATAZONE;
				}
				// Lock creation happens under the map's monitor, so two first callers for the same
				// datazone end up sharing one lock.
				synchronized (checkLockMap) {
					if( checkLockMap.get(datazoneName) == null ) {
						lock = new CacheStaleCheckLock();
						checkLockMap.put(datazoneName, lock);
					}
					else {
						lock = checkLockMap.get(datazoneName);
					}
				}
				// Per-datazone locking lets different datazones update their timestamps without
				// blocking each other.
				synchronized (lock) {
					long currentTimestamp = new Date().getTime();

					if ( CHECK_INTERVAL <= INTERVAL_THRESHOLD_LOWER_LIMIT )	{
						throw new EcmaScriptException("Argument must be greater than: " + INTERVAL_THRESHOLD_LOWER_LIMIT);
					}
					// The first call only records the time and returns undefined.
					if ( lock.timestamp == 0 )	{ //first time usage
						lock.timestamp = currentTimestamp;
					}
					else if ( ((currentTimestamp - lock.timestamp) > CHECK_INTERVAL) && (lock.timestamp >= 0) ) {
						long previousTimestamp = lock.timestamp;
						lock.timestamp = currentTimestamp;
						ESValue esvalue = ESNumber.valueOf(previousTimestamp);
						if (esvalue != null) {
							return esvalue;
						}
					}
				}
				return ESUndefined.theUndefined;
			}
		});
	}
}
