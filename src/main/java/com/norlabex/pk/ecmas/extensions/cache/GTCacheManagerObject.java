/*
 * Exposes a cache manager to scripts through the functions create, lookup and invalidate. The
 * backend is a pluggable ICacheManagerInstance, loaded by class name from the system property
 * kernel.cache.classname when constructInstance runs. create asks that backend for a cache, wraps
 * it in a GTCachePrototype and remembers the wrapper by name in cacheMap. lookup and
 * invalidateSessionCaches only see caches already created through this object, so create must run
 * first. invalidate instead goes straight to the backend by name.
 */
package com.norlabex.pk.ecmas.extensions.cache;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTCacheManager;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.DataGraphCallableObjectPrototype;
import com.norlabex.systemProperties.SystemProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

final public class GTCacheManagerObject extends DataGraphCallableObjectPrototype {

	private static final long serialVersionUID = 1L;
	/**
	 * Wrappers keyed by cache name, filled only by create; a later create with the same name
	 * returns the stored wrapper and ignores its properties.
	 */
	private Map<String, GTCachePrototype> cacheMap;
	/**
	 * Backend that builds caches and invalidates entries by cache name; it is null if
	 * constructCacheManagerInstance failed.
	 */
	private ICacheManagerInstance cacheManagerInstance;

	/**
	 * Constructor for function objects.
	 */
	public GTCacheManagerObject(ESObject prototype, Evaluator evaluator, ICacheManagerInstance cacheManagerInstance ) throws EcmaScriptException {
		super(prototype, evaluator);
		// Registers the script functions before the fields are assigned; the function bodies only
		// read the fields when a script calls them.
		registerFunctions(prototype, evaluator );
		this.cacheMap = new HashMap<>();
		this.cacheManagerInstance = cacheManagerInstance;
	}

	public String getIdentifiableName() {
		return GTCacheManager.getESClassname();
	}
	
	/**
	 * Example: create("users", p) twice calls the backend once, and the second call returns the
	 * same wrapper. If the backend yields null, nothing is stored and null is returned, so a later
	 * call asks the backend again.
	 */
	ESValue create(String cacheName, Properties properties) throws EcmaScriptException {
		GTCachePrototype cachePrototype = cacheMap.get(cacheName);
		if ( cachePrototype == null ) {
			// The evaluator is cast to the interpreter interface the backend expects.
			ICache cache = this.cacheManagerInstance.getInstance(cacheName, properties, (IEcmascriptInterpreter) getEvaluator());
			if ( cache == null ) {
				return null;
			} else {
				// The wrapper shares this object's prototype and evaluator, so script functions
				// registered for caches resolve on it.
				cachePrototype = new GTCachePrototype(getPrototype(), getEvaluator(), cache);
				cacheMap.put(cacheName, cachePrototype);							
			}
		}
		return cachePrototype;		
	}
	
	/**
	 * Returns the wrapper itself, or null when no cache of that name has been created here.
	 */
	GTCachePrototype lookup(String cacheName) {
		return cacheMap.get(cacheName);		
	}
	
	/**
	 * Looks the key up in a created cache; both an unknown cache name and a missing entry give
	 * undefined rather than null.
	 */
	ESValue lookup(String cacheName, String key) throws EcmaScriptException {
		GTCachePrototype cachePrototype = cacheMap.get(cacheName);
		ESValue returnValue = null;
		if( cachePrototype != null ) {
			returnValue = cachePrototype.getCache().lookup(key);			
		}
		if ( returnValue == null ) {
			returnValue = ESUndefined.theUndefined;
		}		
		return returnValue;
	}
	
	/**
	 * Does not consult cacheMap, so it reaches the backend even for names never created through
	 * this object.
	 */
	void invalidate(String cacheName, String key) {
		this.cacheManagerInstance.invalidate(cacheName, key);
	}
	
	private void registerFunctions(ESObject prototype, Evaluator evaluator) throws EcmaScriptException {
		putFunction(new BuiltinFunctionObject(prototype, evaluator, "create", 0) {

			private static final long serialVersionUID = 1L;

			public ESValue callFunction(ESObject thisObject,
					ESValue[] arguments) throws EcmaScriptException {
				String cacheName = getArgumentAsString(arguments, 0);
				Properties properties = getArgumentAsProperties(arguments, 1);				
				return create(cacheName, properties);
			}
		});

		putFunction(new BuiltinFunctionObject(prototype, evaluator, "lookup", 0) {

			private static final long serialVersionUID = 1L;

			public ESValue callFunction(ESObject thisObject,
					ESValue[] arguments) throws EcmaScriptException {
				String cacheName = getArgumentAsString(arguments, 0);
				String key;
				// One argument returns the cache wrapper, and two return a single entry. Any other
				// argument count falls through to undefined.
				switch(arguments.length) {
				case 1:
					return lookup(cacheName);					
				case 2:
					key = getArgumentAsString(arguments, 1);
					return lookup(cacheName, key);
				}
				return ESUndefined.theUndefined;
			}
		});
		
		putFunction(new BuiltinFunctionObject(prototype, evaluator, "invalidate", 0) {

			private static final long serialVersionUID = 1L;

			public ESValue callFunction(ESObject thisObject,
					ESValue[] arguments) throws EcmaScriptException {
				String cacheName = getArgumentAsString(arguments, 0);
				// A null or undefined key is passed on as Java null, which goes to the backend
				// unchanged.
				String key = getKeyParameter(arguments);
				invalidate(cacheName, key);
				return ESUndefined.theUndefined;
			}

			private String getKeyParameter(ESValue[] arguments)
					throws EcmaScriptException {
				// Example: invalidate("users") throws here, while invalidate("users", null) passes
				// a null key.
				if( arguments.length < 2 ) {
					throw new EcmaScriptException( "Missing argument 2 to invalidate" );
				}
				ESValue keyArgument = arguments[1];
				if( keyArgument == ESNull.theNull || keyArgument == ESUndefined.theUndefined ) {
					return null;
				} else if( ! (keyArgument instanceof ESString) ) {
					throw new EcmaScriptException( "Argument 2 to invalidate is not a String: " + keyArgument.toDetailString() );
				} else {
					return (String) keyArgument.toJavaObject();
				}
			}
		});

	}
	
	/**
	 * Wraps the checked exception from the constructor in ProgrammingError, so callers need not
	 * declare it.
	 */
	static public GTCacheManagerObject constructInstance(Evaluator evaluator, ESObject prototype) {
		ICacheManagerInstance cacheManagerInstance = constructCacheManagerInstance();
		try {
			return new GTCacheManagerObject(prototype, evaluator, cacheManagerInstance );
		} catch (EcmaScriptException e) {
			e.printStackTrace();
			throw new ProgrammingError(e.getMessage());
		}
	}

	/**
	 * The class is loaded with this class's loader and built with its no-argument constructor.
	 * Cast, lookup and instantiation failures are only logged, and the method then returns null.
	 */
	private static ICacheManagerInstance constructCacheManagerInstance() {
		String classname = SystemProperties
				.getValue("kernel.cache.classname");
		ShipsLog.out.asDebug("Using class [" + classname
				+ "] as cache implementation");
		ICacheManagerInstance instance = null;
		try {
			ClassLoader classLoader = GTCacheManagerObject.class
					.getClassLoader();
			Class<?> cacheClass = classLoader.loadClass(classname);
			instance = (ICacheManagerInstance) cacheClass.newInstance();
		} catch (ClassCastException e) {
			ShipsLog.out.asError("Cache implementation [" + classname
					+ "] is not an instance of ["
					+ ICacheManagerInstance.class.getName() + "]");
		} catch (ClassNotFoundException e) {
			ShipsLog.out.asError("Cache implementation [" + classname
					+ "] not found");
			ShipsLog.out.asError(e);
		} catch (InstantiationException e) {
			ShipsLog.out
					.asError("Problem instantiating cache implementation ["
							+ classname + "]");
			ShipsLog.out.asError(e);
		} catch (IllegalAccessException e) {
			ShipsLog.out
					.asError("Problem instantiating cache implementation ["
							+ classname + "]");
			ShipsLog.out.asError(e);
		}
		return instance;
	}

	/**
	 * For each cache owned by CacheManager, ask it to invalidate all session-scoped entries.
	 */
	public void invalidateSessionCaches() {
		// Covers only caches created through this manager; backend caches never wrapped here are
		// not asked.
		for (GTCachePrototype gtCachePrototype : this.cacheMap.values()) {
			gtCachePrototype.getCache().invalidateSessionValues();
		}
	}

}
