/*
 * Exposes a Java class to the FESI script interpreter as a script type: class variables are the
 * class's public static fields and procedures are its public static methods, all reached by
 * reflection. initializeConstructor builds the shared prototype and this constructor.
 * setInitialValues must store the bean class before the inherited initialisation runs, since every
 * static lookup reads it. Instance calls are resolved through ObjectTranslator and wrapped so they
 * run on a JavaBeanObjectPrototype. doConstruct wraps an existing Java object as such an instance.
 * Values reach the script through the object translator and come back to Java through
 * toJavaObject.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ESWrapper;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.BeanProcedureParameter;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.JavaBeanObject;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcedureMapping;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class JavaBeanObjectConstructor extends BeanObjectConstructor {
	
	JavaBeanObject jbobj = null;
	private static final long serialVersionUID = -7974131106916031358L;
	/**
	 * Bean class whose static members back class variables and procedures; it stays null until
	 * setInitialValues runs.
	 */
	protected Class<?> _bean_class = null;
	/**
	 * Shared zero-length parameter list, so the conversion loop in callProcedure runs zero times
	 * when no mapping matches.
	 */
	private static final BeanProcedureParameter[] EMPTY_PARAMS = new BeanProcedureParameter[0];

	/**
	 * Keeps the definition a second time with its JavaBeanObject type, so bean-specific accessors
	 * need no cast.
	 */
	protected JavaBeanObjectConstructor(ESObject functionPrototype, Evaluator evaluator,
			BeanObjectPrototype userp, JavaBeanObject odef) {
		super(functionPrototype, evaluator, userp, odef);
		this.jbobj = odef;
	}

	/**
	 * Each script construction creates a new JavaBeanObjectPrototype from that call's arguments.
	 */
	protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) throws EcmaScriptException {
		return new JavaBeanObjectPrototype(this, prototype, getEvaluator(), arguments);
	}
	
	/**
	 * Builds the user prototype from the evaluator's object prototype, then builds the constructor
	 * on the function prototype; both casts assume the evaluator returns those FESI types.
	 */
	public static TypeDefinitionConstructor initializeConstructor(JavaBeanObject objdef, Evaluator evaluator) {
		ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
		
		BeanObjectPrototype userp = new JavaBeanObjectPrototype(op, evaluator, objdef);
		return new JavaBeanObjectConstructor(fp, evaluator, userp, objdef);
	}
	
	protected void setInitialValues() throws EcmaScriptException {
		// _bean_class is set first, because the initial values of class fields are written to the
		// bean's static fields.
		this._bean_class = jbobj.getJbod().getBeanClass();
		super.setInitialValues();		
	}

	/**
	 * Reads the public field named by the definition and converts it to a script value. A missing,
	 * inaccessible or unreadable field prints its stack trace and yields null instead of raising
	 * an error.
	 */
	private ESValue getBeanFieldValue(FieldDefinition fieldDef
		) {
		ESValue fieldValue = null;
		String fieldName = fieldDef.getName();
		// use the field definition to retrieve the field value, and to return an ESValue wrapper
		Field field = null;
		try {
			field = _bean_class.getField(fieldName);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		if (field != null) {
			try {
				fieldValue = getObjectTranslator().toJavaScriptValue(getEvaluator(), field.get(jbobj));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return fieldValue;
	}

	/**
	 * Runs a script procedure as a static method. The first mapping whose name equals the
	 * procedure name, ignoring case, supplies the Java method name and the parameter type names.
	 * For example, two parameters valued java.lang.String and java.lang.Integer give the signature
	 * (String, Integer), and the first two script arguments are converted with toJavaObject.
	 */
	protected ESValue callProcedure(Procedure proc, ESValue[] arguments)
		throws EcmaScriptException {
		ProcedureMapping[] mappings = jbobj.getMappings();
		String methodName = proc.getName();
		String realMethodName = null;
		BeanProcedureParameter[] params = EMPTY_PARAMS;
		for (ProcedureMapping map: mappings) {
			String name = map.getName();
			if(methodName.equalsIgnoreCase(name)) {
				realMethodName = map.getRealname();
				params = map.getParamss();
				break;
			}
		}
		try {
			Class<?>[] parameters = new Class[params.length];
			Object[] convertedParams = new Object[params.length];
			for (int i = 0; i < params.length; i++) {
				parameters[i] = Class.forName(params[i].getValue());
				convertedParams[i] = arguments[i].toJavaObject();
			}
			Method mainMethod = _bean_class.getMethod(realMethodName, parameters);

			// The null target means the call only succeeds for a static method.
			Object result = mainMethod.invoke(null, convertedParams);

			// Methods declared void give the script null rather than a converted result.
			if (!mainMethod.getReturnType().getName().equals("void")) { // NOSONAR
				return getObjectTranslator().toJavaScriptValue(getEvaluator(), result);
			} 
			return ESNull.theNull;				
			
		} catch (Exception e) {
			// Every failure gets this same not-found message. That includes no matching mapping,
			// too few script arguments, an unknown parameter type, or an exception thrown by the
			// method itself.
			throw new EcmaScriptException("Static Method [" + realMethodName +"] not found on JavaBean ["+_bean_class+"]", e);
		}
	}
	
	/**
	 * Reads go straight to the static field, so a null from getBeanFieldValue reaches the caller
	 * unchanged.
	 */
	protected ESValue getClassVariableValue(int index)  {
			FieldDefinition field = getField(index);
			return getBeanFieldValue(field);
	}
	
	/**
	 * The script value is converted with toJavaObject, so the field's type must accept the
	 * resulting Java object. Otherwise the IllegalArgumentException branch turns the failure into
	 * a script error.
	 */
	protected void setClassVariableValue(int index, ESValue value) throws EcmaScriptException {
		FieldDefinition field = getField(index);
		// write the value into the static bean field
		try {
			Field f = _bean_class.getField(field.getName());
			f.set(null, value.toJavaObject());
			// The inherited value is updated only after the static field write succeeds. Any
			// failure leaves both values unchanged and is a script error.
			super.setClassVariableValue(index, value);
		} catch (SecurityException e) {
			throw new EcmaScriptException("Static field [" + field.getName() + "] cannot be set on JavaBean [" + _bean_class + "]", e);
		} catch (NoSuchFieldException e) {
			throw new EcmaScriptException("Static field [" + field.getName() + "] cannot be set on JavaBean [" + _bean_class + "]", e);
		} catch (IllegalArgumentException e) {
			throw new EcmaScriptException("Static field [" + field.getName() + "] cannot be set on JavaBean [" + _bean_class + "]", e);
		} catch (IllegalAccessException e) {
			throw new EcmaScriptException("Static field [" + field.getName() + "] cannot be set on JavaBean [" + _bean_class + "]", e);
		}
	}
	
    /**
     * Resolves a bean method for the given arguments by exact or case-insensitive name. When
     * nothing matches, it throws a script-level NoSuchMethodException instead of returning null.
     */
    Method findMethod(String functionName, ESValue[] arguments, boolean ignoreCase) {
        // Look up the method by name, optionally ignoring case
        Method method = null;
        if (ignoreCase) {
        	method = ObjectTranslator.getMethodIgnoreCase(jbobj, _bean_class, functionName, arguments);
        } else {
        	method = ObjectTranslator.getMethod(jbobj, _bean_class, functionName, arguments);
        }
        
        if(method == null) {
			String classname = jbobj.getJbod().getClassName();
			GTXException gtException = ExceptionService.createException("NoSuchMethodException","Could not find method " + functionName + " for "+classname,getGtEvaluator(), null);
			throw gtException;
        }
        return method;
    }
	
	/**
	 * Looks up the method with exact case matching and returns a function that, on each call,
	 * hands the method to the receiving prototype. A receiver of any other type is rejected with a
	 * script error.
	 */
	public ESValue getInstanceUserDefinedFunction(final String functionName, final ESValue[] arguments)
		throws EcmaScriptException {

		final Method method = findMethod(functionName, arguments, false);

		if (method != null) {
			return new FunctionWrapper() {
				private static final long serialVersionUID = 1L;

				public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
					if (thisObject instanceof JavaBeanObjectPrototype) {
						JavaBeanObjectPrototype object = (JavaBeanObjectPrototype) thisObject;
						return object.callBeanMethod(method, functionName, arguments);
					} else {
						throw new EcmaScriptException("Attempting to invoke Method on incompatible object");
					}
				}
			};
		}
		return super.getInstanceUserDefinedFunction(functionName, arguments);
	}
	
	protected AbstractProperty findStaticField(String propertyName) throws EcmaScriptException {
		// The name class is answered before the inherited lookup, exposing the bean class itself
		// as a read-only wrapped value.
		if(propertyName.equals("class")) return createUnmodifiableClassProperty();
		return super.findStaticField(propertyName);
	}

	private AbstractProperty createUnmodifiableClassProperty() {
		return new AbstractProperty() {			
			public void setValue(ESValue value) throws EcmaScriptException {
				throw new EcmaScriptException("Cannot alter class property on bean type ["+_bean_class.getName()+"]");				
			}
			public ESValue getValue() throws EcmaScriptException {				
				return new ESWrapper(_bean_class, getEvaluator());
			}		
		};
	}
	
	/**
	 * Wraps an already existing Java object as a script instance of this type, using this
	 * constructor's prototype.
	 */
	public JavaBeanObjectPrototype doConstruct(Object javaObject) throws EcmaScriptException {
		return new JavaBeanObjectPrototype(getEvaluator(), javaObject, this, getPrototype());
	}
}
