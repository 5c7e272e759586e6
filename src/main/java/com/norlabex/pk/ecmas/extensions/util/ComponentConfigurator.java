/*
 * Configures a FormItem from a map of property names to string values by calling matching public
 * setters through reflection. configureComponent optionally clones the item first and then applies
 * each entry. For each entry it looks for a setter on the item, then on its locale, converts the
 * string to the setter's first parameter type, and invokes it. Failures at any step are logged as
 * warnings and the remaining properties are still applied. Method lookups go through a per-class
 * cache of public methods keyed by name.
 */
package com.norlabex.pk.ecmas.extensions.util;

import com.norlabex.common.bpd.base.BackgroundColour;
import com.norlabex.common.bpd.base.FontTagReference;
import com.norlabex.common.bpd.base.ForegroundColour;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.Format;
import com.norlabex.common.bpd.base.FormatDefinitionReference;
import com.norlabex.common.bpd.base.RepresentationReference;
import com.norlabex.common.bpd.base.TreeViewDefinitionReference;
import com.norlabex.common.bpd.base.ViewDefinitionReference;
import com.norlabex.common.util.FormComponentFactory;
import com.norlabex.common.util.logging.ShipsLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

public class ComponentConfigurator {
	/**
	 * Shared across calls and threads; Hashtable makes single get and put operations synchronized.
	 */
	private static Hashtable<Class,Hashtable<String,Method>> methodCache = new Hashtable<Class,Hashtable<String,Method>>();

	public static FormItem configureComponent(FormItem formItem, Map<String,String> componentProperties) {
		return configureComponent(formItem, componentProperties, true);
	}

	/**
	 * With cloneComponent true, a default item of the same type name receives copyFrom and a
	 * locale from cloneLocale, and the properties are applied to that new item. With false, the
	 * passed item itself is modified and returned. Map iteration order decides the order the
	 * setters run in.
	 */
	public static FormItem configureComponent(FormItem formItem, Map<String,String> componentProperties, boolean cloneComponent) {
		FormItem configurableFormItem = null;
		if(cloneComponent) {
			configurableFormItem = FormComponentFactory.getDefaultFormItem(formItem.getTypeName());
			configurableFormItem.copyFrom(formItem);
			configurableFormItem.setLocale(configurableFormItem.cloneLocale(formItem.getLocale()));
		} else {
			configurableFormItem = formItem;
		}

		for(Map.Entry<String,String> entry : componentProperties.entrySet()) {
			applyComponentProperty(configurableFormItem, entry.getKey(), entry.getValue());
		}

		return configurableFormItem;
	}

	/**
	 * Apply component property will find the set method on the component for the property and will set it to the value.
	 *
	 * @param formItem
	 * @param name Name of the property to set
	 * @param value Value to set to the property
	 */
	private static void applyComponentProperty(FormItem formItem,String name, String value) {
		/* Find the set method, on the component first and then on its locale */
		char firstChar = name.charAt(0);
		// Builds the setter name from the property name, so name must be non-empty; for example,
		// "fontSize" becomes "setFontSize".
		String modifierMethodName = "set" + Character.toUpperCase(firstChar) + name.substring(1);
		Object targetObject = null;
		Method modifierMethod = getMethod(formItem.getClass(),modifierMethodName);
		if(modifierMethod!=null)
		{
			targetObject = formItem;
		} else
		{
			// The locale is searched only when the item itself has no method of that name.
			modifierMethod = getMethod(formItem.getLocale().getClass(),modifierMethodName);
			if(modifierMethod!=null)
				targetObject = formItem.getLocale();
		}

		if(modifierMethod==null) {
			ShipsLog.out.asWarning("Could not find property " + name + " on component " + formItem.getTypeName());
		} else {
			callModifierMethod(modifierMethod, value, targetObject, formItem);
		}
	}

	private static void callModifierMethod(Method modifierMethod, String value, Object targetObject, FormItem formItem) {
		Object paramterValue = null;
		Class[] paramterTypes = modifierMethod.getParameterTypes();

		// A setter with no parameters leaves the value null, which leads to the warning below
		// instead of a call.
		if(paramterTypes.length>0)
			paramterValue = createParameterValue(value, paramterTypes[0]);

		if(paramterValue!=null)
		{
			callMethodWithParameter(modifierMethod,targetObject,paramterValue);
		} else {
			ShipsLog.out.asWarning("Could not call " + modifierMethod.getName() + " on component " + formItem.getTypeName() + " with parameter " + value);
		}
	}

	/**
	 * Returns null when the type is not one of those listed or when an int cannot be parsed, and
	 * that null makes the caller log and skip the property. Boolean.valueOf gives true only for
	 * "true", ignoring case, so "yes" becomes false.
	 */
	private static Object createParameterValue(String stringValue, Class parameterType) {
		Object parameterValue = null;
		if(parameterType.equals(String.class)) {
			parameterValue = stringValue;
		} else if(parameterType.equals(int.class) || parameterType.equals(Integer.class)) {
			parameterValue = getIntegerValue(stringValue);
		} else if(parameterType.equals(boolean.class) || parameterType.equals(Boolean.class)) {
			parameterValue = Boolean.valueOf(stringValue);
		} else if(parameterType.equals(BackgroundColour.class)) {
			BackgroundColour colourRef = new BackgroundColour();
			colourRef.setName(stringValue);
			parameterValue = colourRef;
		} else if(parameterType.equals(ForegroundColour.class)) {
			ForegroundColour colourRef = new ForegroundColour();
			colourRef.setName(stringValue);
			parameterValue = colourRef;
		} else if(parameterType.equals(ViewDefinitionReference.class)) {
			ViewDefinitionReference viewRef = new ViewDefinitionReference();
			viewRef.setName(stringValue);
			parameterValue = viewRef;
		} else if(parameterType.equals(Format.class)) {
			// A Format parameter is built as a new Format whose formatter is a reference named by
			// the string.
			FormatDefinitionReference formatterRef = new FormatDefinitionReference();
			formatterRef.setName(stringValue);
			Format format = new Format();
			format.setFormatter(formatterRef);
			parameterValue = format;
		} else if(parameterType.equals(FontTagReference.class)) {
			FontTagReference fontRef = new FontTagReference();
			fontRef.setName(stringValue);
			parameterValue = fontRef;
		} else if (parameterType.equals(TreeViewDefinitionReference.class)) {
			TreeViewDefinitionReference treeViewDefinitionReference = new TreeViewDefinitionReference();
			treeViewDefinitionReference.setName(stringValue);
			parameterValue  = treeViewDefinitionReference;
		} else if(parameterType.equals(RepresentationReference[].class)) {
			// An array parameter gets a single-element array holding one reference named by the
			// string.
			RepresentationReference reference = new RepresentationReference();
			reference.setName(stringValue);
			RepresentationReference[] references = new RepresentationReference[1];
			references[0] = reference;
			parameterValue = references;
		}
		return parameterValue;
	}

	/**
	 * Attempt to parse an int from a String. If it isn't an int, then null is returned.
	 *
	 * @param value
	 * @return Integer
	 */
	private static Integer getIntegerValue(String value) {
		Integer integerValue;
		try {
			// For example, "12" gives 12, while "abc", "" or a value beyond the int range throws
			// NumberFormatException and gives null.
			integerValue = Integer.valueOf(value);
		} catch(NumberFormatException e) {
			integerValue = null;
		}
		return integerValue;
	}

	/**
	 * On the first request for a class, every public method of that class, including inherited
	 * ones, is stored by name. Only one Method is kept per name, so for overloaded names the one
	 * that getMethods lists last is used. Later requests for that class answer from the cache,
	 * returning null for names it lacks.
	 */
	static Method getMethod(Class clazz,String methodName)
	{
		Hashtable<String,Method> cachedMethods = methodCache.get(clazz);

		if(cachedMethods!=null)
		{
			return cachedMethods.get(methodName);
		}

		// Cache all public methods of the class by name
		cachedMethods = new Hashtable<String,Method>();
		// The table is registered before it is filled.
		methodCache.put(clazz,cachedMethods);

		Method[] methods = clazz.getMethods();

		Method requestedMethod = null;
		for(Method method : methods)
		{
			String nextMethodName =  method.getName();
			cachedMethods.put(nextMethodName,method);

			if(nextMethodName.equals(methodName)) {
				// Keeps the last match, which is the same Method the cache now holds for that
				// name.
				requestedMethod = method;
			}
		}
		return requestedMethod;
	}

	/**
	 * Exceptions are logged and not rethrown, so a failing setter leaves the item partly
	 * configured while the remaining properties are still applied.
	 */
	private static void callMethodWithParameter(Method method, Object target, Object parameter) {
		try {
			method.invoke(target, parameter);
		} catch(IllegalArgumentException e) {
			ShipsLog.out.asWarning("Illegal argument " + parameter + " passed to method " + method.getName());
		} catch(IllegalAccessException e) {
			ShipsLog.out.asWarning("Illegal access for method " + method.getName());
		} catch(InvocationTargetException e) {
			ShipsLog.out.asWarning("Invocation target Exception when invoking " + method.getName());
		}
	}
}
