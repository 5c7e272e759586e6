/*
 * Chooses and runs a public Java constructor, or chooses a public method, that fits a list of
 * script arguments. A candidate list of the right arity comes from an IClass. If more than one
 * candidate is left, each argument is classified and prunes the list by its parameter position.
 * Any remaining tie is broken first by a summed type distance and then by a per-parameter rating.
 * The three shared classifier instances must be initialised before primitiveClassifiedArguments,
 * which stores the boolean one.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ArrayPrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNumber;
import FESI.Data.ESValue;
import FESI.Data.ESWrapper;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AutoBeanUtil {

	/**
	 * Stateless classifiers shared by every call; field order matters because the static map
	 * initialiser below reads ESBOOLEAN_CLASSIFIED_OBJECT.
	 */
	private static final NullClassifiedArgument NULL_CLASSIFIED_OBJECT = new NullClassifiedArgument();
	private static final ESNumberClassifiedArgument ESNUMBER_CLASSIFIED_OBJECT = new ESNumberClassifiedArgument();
	private static final ESBooleanClassifiedArgument ESBOOLEAN_CLASSIFIED_OBJECT = new ESBooleanClassifiedArgument();

	private static final ObjectTranslator objectTranslator;

	static {
		objectTranslator = new ObjectTranslator();
	}

	/**
	 * Describes one script argument. pruneInvalidCallables drops candidates whose parameter at the
	 * given index cannot take it, and isMatch decides whether a parameter type counts as an exact
	 * fit in getDistance.
	 */
	private static abstract class ClassifiedArgument {
		abstract boolean isMatch(final Class parameterClass);

		public abstract void pruneInvalidCallables(
				List<ICallable> allCallablesWithNumberOfParameters,
				int paramIndexToCheck);
	}

	/**
	 * Argument holding a non-null Java object that is not a wrapped number or boolean; it keeps
	 * the object's runtime class and the script value it came from.
	 */
	private static class ObjectClassifiedArgument extends ClassifiedArgument {

		private final Class classOfArgument;
		private final ESValue originalArgument;

		public ObjectClassifiedArgument(final Class classOfArgument,
				final ESValue argument) {
			this.classOfArgument = classOfArgument;
			this.originalArgument = argument;
		}

		@Override
		public void pruneInvalidCallables(
				final List<ICallable> allCallablesWithNumberOfParameters,
				final int paramIndexToCheck) {
			Iterator<ICallable> iter = allCallablesWithNumberOfParameters
					.iterator();
			while (iter.hasNext()) {
				ICallable callable = iter.next();
				Class[] parameterTypes = callable.getParameterTypes();
				Class parameterType = parameterTypes[paramIndexToCheck];

				// A candidate is kept if its parameter accepts the runtime class, e.g. a String
				// argument keeps f(Object) and f(CharSequence) but drops f(Integer), or if the
				// parameter is an array and the script value is a script array.
				if (!parameterType.isAssignableFrom(classOfArgument)
						&& !areParameterAndValueArrayTypes(parameterType)) {
					iter.remove();
				}
			}
		}

		private boolean areParameterAndValueArrayTypes(
				final Class parameterType) {
			return parameterType.isArray()
					&& originalArgument.getClass().equals(ArrayPrototype.class);
		}

		@Override
		boolean isMatch(final Class parameterClass) {
			// Returning true adds no distance, so getDistance never looks up a non-primitive
			// parameter type in distanceValueMap.
			return true;
		}

		public Class getClassOfArgument() {
			return this.classOfArgument;
		}
	}

	private static class ESBooleanClassifiedArgument extends ClassifiedArgument {

		@Override
		public void pruneInvalidCallables(
				final List<ICallable> allCallablesWithNumberOfParameters,
				final int paramIndexToCheck) {

			Iterator<ICallable> iter = allCallablesWithNumberOfParameters
					.iterator();
			while (iter.hasNext()) {
				ICallable callable = iter.next();
				Class[] parameterTypes = callable.getParameterTypes();
				Class parameterType = parameterTypes[paramIndexToCheck];

				if (!ObjectTranslator.isBoolean(parameterType)) {
					iter.remove();
				}
			}
		}

		@Override
		boolean isMatch(final Class parameterClass) {
			// Only the boxed and primitive boolean types are exact fits; after pruning, other
			// parameters add their distance.
			return parameterClass.equals(Boolean.class)
					|| parameterClass.equals(boolean.class);
		}
	}

	private static class NullClassifiedArgument extends ClassifiedArgument {

		@Override
		public void pruneInvalidCallables(
				final List<ICallable> allCallablesWithNumberOfParameters,
				final int paramIndexToCheck) {
			Iterator<ICallable> iter = allCallablesWithNumberOfParameters
					.iterator();
			while (iter.hasNext()) {
				ICallable callable = iter.next();
				Class[] parameterTypes = callable.getParameterTypes();
				Class parameterType = parameterTypes[paramIndexToCheck];

				// Null cannot be passed to a primitive parameter, so only reference-typed
				// parameters survive.
				if (parameterType.isPrimitive()) {
					iter.remove();
				}
			}
		}

		@Override
		boolean isMatch(final Class parameterClass) {
			// the actual call will do the transform
			return true;
		}

	}

	/**
	 * Keeps only candidates whose parameter at the index is a key of primitiveClassifiedArguments.
	 */
	private static abstract class NumberClassifiedArgument extends
			ClassifiedArgument {

		@Override
		public void pruneInvalidCallables(
				final List<ICallable> allCallablesWithNumberOfParameters,
				final int paramIndexToCheck) {
			Iterator<ICallable> iter = allCallablesWithNumberOfParameters
					.iterator();
			while (iter.hasNext()) {
				ICallable callable = iter.next();
				Class[] parameterTypes = callable.getParameterTypes();
				Class paramToCheck = parameterTypes[paramIndexToCheck];

				if (!isNumber(paramToCheck)) {
					iter.remove();
				}
			}
		}
	}

	private static class ESNumberClassifiedArgument extends
			NumberClassifiedArgument {
		@Override
		boolean isMatch(final Class parameterClass) {
			// A script number is never an exact fit, so every numeric parameter adds its distance
			// and the smallest one wins, e.g. f(double) at 1 beats f(int) at 4.
			return false;
		}
	}

	/**
	 * True exactly for the keys of primitiveClassifiedArguments: the boxed and primitive number
	 * types, char and Character, plus Boolean.class.
	 */
	public static boolean isNumber(final Class c) {
		return primitiveClassifiedArguments.containsKey(c);
	}

	/**
	 * Maps a boxed or primitive type to the classifier used for a wrapped Java value of that type.
	 * Each boxed/primitive pair shares one classifier that counts both as exact fits.
	 */
	private static Map<Class, ClassifiedArgument> primitiveClassifiedArguments = Collections
			.unmodifiableMap(new HashMap<Class, ClassifiedArgument>() {

				private static final long serialVersionUID = -2550421928468355962L;

				{
					put(Boolean.class, ESBOOLEAN_CLASSIFIED_OBJECT);
					putClassifiedArgument(Byte.class, byte.class);
					putClassifiedArgument(Character.class, char.class);
					putClassifiedArgument(Short.class, short.class);
					putClassifiedArgument(Integer.class, int.class);
					putClassifiedArgument(Long.class, long.class);
					putClassifiedArgument(Double.class, double.class);
					putClassifiedArgument(Float.class, float.class);
				}

				private void putClassifiedArgument(final Class<?> objectClass,
						final Class<?> primitiveClass) {
					NumberClassifiedArgument classifiedArgument = new NumberClassifiedArgument() {

						@Override
						boolean isMatch(final Class parameterClass) {
							return parameterClass.equals(objectClass)
									|| parameterClass.equals(primitiveClass);
						}
					};

					put(objectClass, classifiedArgument);
					put(primitiveClass, classifiedArgument);
				}
			});

	/**
	 * Cost of passing a number to a parameter of the key type; each boxed/primitive pair shares a
	 * value. count++ is post-increment, so Double and double get 1, Long 2, Float 3, Integer 4,
	 * Short 5, Character 6, Byte 7, Boolean 8. Insertion order is kept for getParameterRating,
	 * which rates by position instead: Double 1, double 2, up to boolean 16.
	 */
	private static Map<Class, Integer> distanceValueMap = Collections
			.unmodifiableMap(new LinkedHashMap<Class, Integer>() {

				private static final long serialVersionUID = 2789215476366733985L;

				{
					int count = 1;
					put(Double.class, count);
					put(double.class, count++);

					put(Long.class, count);
					put(long.class, count++);

					put(Float.class, count);
					put(float.class, count++);

					put(Integer.class, count);
					put(int.class, count++);

					put(Short.class, count);
					put(short.class, count++);

					put(Character.class, count);
					put(char.class, count++);

					put(Byte.class, count);
					put(byte.class, count++);

					put(Boolean.class, count);
					put(boolean.class, count++);
				}
			});

	/**
	 * Constructs a new Java Object
	 * 
	 * @return An instance of a new Java Object
	 */
	public Object construct(final Class javaObject, final ESValue[] arguments)
			throws EcmaScriptException {
		// Selection relies on arguments.length and the script types; the chosen constructor then
		// converts each argument itself.
		ICallable callableConstructor = getBestMatchConstructor(javaObject,
				arguments);
		return callableConstructor.call(arguments);
	}

	public ICallable getMethod(final String methodName,
			final Class javaObject, final ESValue[] arguments)
			throws EcmaScriptException {
		// Only selects the method; the caller uses the returned ICallable.
		MethodClass methodClass = new MethodClass(javaObject, methodName);
		return getBestMatchCallable(arguments, methodClass);
	}

	private ICallable getBestMatchConstructor(final Class javaObject,
			final ESValue[] arguments) throws EcmaScriptException {
		ConstructorClass constructorClass = new ConstructorClass(javaObject);
		return getBestMatchCallable(arguments, constructorClass);
	}

	/**
	 * With exactly one candidate of the right arity, it is returned without any type check.
	 * Otherwise arguments prune the list left to right, stopping as soon as one remains. An empty
	 * list or an unresolved tie is reported as an EcmaScriptException.
	 */
	private ICallable getBestMatchCallable(final ESValue[] arguments,
			final IClass callableClass) throws EcmaScriptException {
		List<ICallable> allCallablesWithEqualNumberOfParameters = getAllCallablesWithNumberOfParameters(
				callableClass, arguments.length);
		ICallable callable = null;

		if (allCallablesWithEqualNumberOfParameters.size() == 1) {
			callable = allCallablesWithEqualNumberOfParameters.get(0);
		} else if (allCallablesWithEqualNumberOfParameters.size() == 0) {
			throw new EcmaScriptException("No matching "
					+ callableClass.getType() + " was found");
		} else {
			List<ClassifiedArgument> classifiedArguments = classifyArguments(arguments);
			for (int i = 0; i < classifiedArguments.size(); i++) {
				ClassifiedArgument argument = classifiedArguments.get(i);
				argument.pruneInvalidCallables(
						allCallablesWithEqualNumberOfParameters, i);
				if (allCallablesWithEqualNumberOfParameters.size() == 1) {
					callable = allCallablesWithEqualNumberOfParameters.get(0);
					break;
				} else if (allCallablesWithEqualNumberOfParameters.size() == 0) {
					throw new EcmaScriptException("No matching "
							+ callableClass.getType() + " was found");
				}
			}

			if (callable == null) {
				// Reached only when at least two candidates survived pruning, so
				// getBestFitCallable never sees an empty list.
				callable = getBestFitCallable(
						allCallablesWithEqualNumberOfParameters,
						classifiedArguments);
				if (callable == null) {
					throw new EcmaScriptException("Could not determine "
							+ callableClass.getType()
							+ " to use due to ambiguous arguments");
				}
			}
		}
		return callable;
	}

	/**
	 * Keeps every candidate with the lowest summed distance. Only if several share it are they
	 * passed to the rating tie-break, which may return null.
	 */
	private ICallable getBestFitCallable(
			final List<ICallable> allCallablesWithNumberOfParameters,
			final List<ClassifiedArgument> classifiedArguments) {
		List<ICallable> nearestCallableFound = new ArrayList<ICallable>();
		int distanceOfNearestCallableFound = -1;

		for (int i = 0; i < allCallablesWithNumberOfParameters.size(); i++) {
			ICallable callable = allCallablesWithNumberOfParameters.get(i);
			Class[] paramTypes = callable.getParameterTypes();
			int distance = getDistance(paramTypes, classifiedArguments);

			if (nearestCallableFound.size() == 0) {
				nearestCallableFound.add(callable);
				distanceOfNearestCallableFound = distance;
			} else {
				if (distance < distanceOfNearestCallableFound) {
					nearestCallableFound.clear();
					nearestCallableFound.add(callable);
					distanceOfNearestCallableFound = distance;
				} else if (distance == distanceOfNearestCallableFound) {
					nearestCallableFound.add(callable);
				}
			}
		}

		ICallable nearestCallable = nearestCallableFound.get(0);
		if (nearestCallableFound.size() > 1) {
			nearestCallable = determineHighestPriorityCallable(
					nearestCallableFound, classifiedArguments);
		}
		return nearestCallable;
	}

	/**
	 * Walks the parameter positions, keeping at each one only the candidates with the lowest
	 * rating, and stops once one is left. It returns null if several still remain after the last
	 * position. For example, f(Integer) rated 7 and f(int) rated 8 leave f(Integer).
	 */
	private ICallable determineHighestPriorityCallable(
			final List<ICallable> nearestCallableFound,
			final List<ClassifiedArgument> classifiedArguments) {

		ICallable bestConstructor = null;

		for (int i = 0; i < classifiedArguments.size(); i++) {
			int[] ratedCallables = new int[nearestCallableFound.size()];

			for (int j = 0; j < nearestCallableFound.size(); j++) {
				ratedCallables[j] = getParameterRating(
						nearestCallableFound.get(j).getParameterTypes()[i],
						classifiedArguments.get(i));
			}
			pruneHighestRatingCallable(ratedCallables, nearestCallableFound);
			if (nearestCallableFound.size() == 1) {
				bestConstructor = nearestCallableFound.get(0);
				break;
			}
		}

		return bestConstructor;
	}

	private void pruneHighestRatingCallable(final int[] ratedObject,
			final List<ICallable> nearestCallableFound) {
		int minimumRating = getMinimumRating(ratedObject);
		int index = 0;
		Iterator<?> iter = nearestCallableFound.iterator();
		while (iter.hasNext()) {
			iter.next();
			// The rating array is indexed in step with the list, so removal must go through the
			// iterator to keep index and element aligned.
			if (ratedObject[index] > minimumRating)
				iter.remove();
			index++;
		}
	}

	private int getMinimumRating(final int[] ratedConstructor) {
		int minVal = ratedConstructor[0];

		for (int i = 1; i < ratedConstructor.length; i++) {
			if (ratedConstructor[i] < minVal) {
				minVal = ratedConstructor[i];
			}
		}

		return minVal;
	}

	/**
	 * A primitive or boxed parameter is rated by its 1-based position in distanceValueMap's key
	 * order. Any other type gets -1 if it equals the argument's exact runtime class, or 0
	 * otherwise. Both are below every positional rating, so an object parameter beats a primitive
	 * one, and an exact class beats a supertype.
	 */
	private int getParameterRating(final Class parameterClass,
			final ClassifiedArgument argument) {
		Set<Class> keySet = distanceValueMap.keySet();
		int rating = 1;
		boolean found = false;

		for (Class indexRatingClass : keySet) {
			if (parameterClass.equals(indexRatingClass)) {
				found = true;
				break;
			}
			rating++;
		}

		if (!found) {
			if (argumentMatchesParameterClass(parameterClass, argument)) {
				rating = -1;
			} else {
				rating = 0;
			}
		}
		return rating;
	}

	private boolean argumentMatchesParameterClass(final Class parameterClass,
			final ClassifiedArgument argument) {
		return ((argument instanceof ObjectClassifiedArgument) && parameterClass
				.equals(((ObjectClassifiedArgument) argument)
						.getClassOfArgument()));
	}

	private int getDistance(final Class[] paramTypes,
			final List<ClassifiedArgument> classifiedArguments) {
		int distance = 0;
		for (int index = 0; index < paramTypes.length; index++) {
			Class paramType = paramTypes[index];
			ClassifiedArgument argument = classifiedArguments.get(index);

			// The lookup is safe because a parameter that is not an exact fit here has survived
			// number or boolean pruning and is a key of the map.
			if (!argument.isMatch(paramType)) {
				distance += distanceValueMap.get(paramType).intValue();
			}
		}
		return distance;
	}

	/**
	 * Script numbers and booleans get the shared classifiers. A wrapped Java number or boolean is
	 * looked up by its boxed runtime class, e.g. an Integer gives the Integer/int classifier. Any
	 * other value is classified by its runtime class, or as null.
	 */
	private List<ClassifiedArgument> classifyArguments(
			final ESValue[] arguments) {
		List<ClassifiedArgument> argList = new ArrayList<ClassifiedArgument>();
		for (ESValue argument : arguments) {
			if (argument instanceof ESNumber) {
				argList.add(ESNUMBER_CLASSIFIED_OBJECT);
			} else if (argument instanceof ESBoolean) {
				argList.add(ESBOOLEAN_CLASSIFIED_OBJECT);
			} else {
				Object javaObject = argument.toJavaObject();
				if (isJavaNumber(argument) || isJavaBoolean(argument)) {
					ClassifiedArgument primitiveArgument = primitiveClassifiedArguments
							.get(javaObject.getClass());
					argList.add(primitiveArgument);
				} else {
					if (javaObject != null) {
						argList.add(new ObjectClassifiedArgument(javaObject
								.getClass(), argument));
					} else
						argList.add(NULL_CLASSIFIED_OBJECT);
				}
			}
		}
		return argList;
	}

	private boolean isJavaNumber(final ESValue esValue) {
		return (((esValue instanceof ESWrapper) && isNumber(((ESWrapper) esValue)
				.getJavaObject().getClass())) || ((esValue instanceof AutoBeanObjectPrototype) && isNumber(((AutoBeanObjectPrototype) esValue)
				.toJavaObject().getClass())));
	}

	private boolean isJavaBoolean(final ESValue esValue) {
		return (((esValue instanceof ESWrapper) && ObjectTranslator
				.isBoolean(((ESWrapper) esValue).getJavaObject().getClass())) || ((esValue instanceof AutoBeanObjectPrototype) && ObjectTranslator
				.isBoolean(((AutoBeanObjectPrototype) esValue).toJavaObject()
						.getClass())));
	}

	/*
	 * Get a list of all public callables that have length number of
	 * parameters
	 */
	private List<ICallable> getAllCallablesWithNumberOfParameters(
			final IClass callableClass, final int length) {
		List<ICallable> matchingCallable = new ArrayList<ICallable>();
		List<ICallable> callables = callableClass.getCallables();

		for (ICallable callable : callables) {
			if (callable.getParameterTypes().length == length) {
				int modifiers = callable.getModifiers();
				if (Modifier.isPublic(modifiers)) {
					matchingCallable.add(callable);
				}
			}
		}

		return matchingCallable;
	}

	private class ConstructorClass implements IClass {

		private final Class javaObject;

		public ConstructorClass(final Class javaObject) {
			this.javaObject = javaObject;
		}

		@Override
		public List<ICallable> getCallables() {
			// getConstructors yields only public constructors; each one is wrapped so it can be
			// chosen like a method.
			Constructor[] constructors = javaObject.getConstructors();
			List<ICallable> allConstructors = new ArrayList<ICallable>();

			for (Constructor constructor : constructors) {
				allConstructors.add(new ConstructorWrapper(constructor));
			}
			return allConstructors;
		}

		@Override
		public String getType() {
			return "constructor";
		}
	}

	private class MethodClass implements IClass {
		private final Class javaObject;
		private final String methodName;

		public MethodClass(final Class javaObject, final String methodName) {
			this.javaObject = javaObject;
			this.methodName = methodName;
		}

		@Override
		public List<ICallable> getCallables() {
			// getMethods includes inherited public methods. Bridge methods are skipped so they are
			// not counted as extra candidates with the same name and arity.
			Method[] methods = javaObject.getMethods();
			List<ICallable> allMethods = new ArrayList<ICallable>();

			for (Method method : methods) {
				if (method.getName().equals(methodName) && !method.isBridge()) {
					allMethods.add(new MethodWrapper(method));
				}
			}
			return allMethods;
		}

		@Override
		public String getType() {
			return "method";
		}
	}

	private class MethodWrapper implements ICallable {

		private final Method method;

		public MethodWrapper(final Method method) {
			this.method = method;
		}

		@Override
		public Class[] getParameterTypes() {
			return method.getParameterTypes();
		}

		@Override
		public int getModifiers() {
			return method.getModifiers();
		}

		@Override
		public Object call(final ESValue[] arguments) throws EcmaScriptException {
			return null;

		}

		@Override
		public Method getMethod() {
			return method;
		}

	}

	private static class ConstructorWrapper implements ICallable {

		private final Constructor constructor;

		public ConstructorWrapper(final Constructor constructor) {
			this.constructor = constructor;
		}

		@Override
		public Class[] getParameterTypes() {
			return constructor.getParameterTypes();
		}

		@Override
		public int getModifiers() {
			return constructor.getModifiers();
		}

		/**
		 * @return An instance of a new Java Object
		 */
		@Override
		public Object call(final ESValue[] arguments) throws EcmaScriptException {
			// The arity equals the constructor's parameter count because selection filtered on it.
			// Each script value is converted to the declared parameter type by the shared
			// translator.
			Object[] convertedArgs = new Object[arguments.length];
			Class[] params = constructor.getParameterTypes();

			for (int i = 0; i < convertedArgs.length; i++) {
				convertedArgs[i] = AutoBeanUtil.getObjectTranslator()
						.toJavaObject(params[i], arguments[i]);
			}

			try {
				return constructor.newInstance(convertedArgs);
			} catch (IllegalArgumentException e) {
				throw new EcmaScriptException(e.getMessage(), e);
			} catch (InstantiationException e) {
				throw new EcmaScriptException(e.getMessage(), e);
			} catch (IllegalAccessException e) {
				throw new EcmaScriptException(e.getMessage(), e);
			} catch (InvocationTargetException e) {
				throw new EcmaScriptException(e.getMessage(), e);
			}
		}

		@Override
		public Method getMethod() {
			// A constructor has no Method, so asking for one is treated as a programming error
			// rather than a script error.
			throw new ProgrammingError(
					"Constructor cannot be used as a method");
		}
	}

	public static ObjectTranslator getObjectTranslator() {
		return objectTranslator;
	}

	private interface IClass {
		List<ICallable> getCallables();

		String getType();
	}
}
