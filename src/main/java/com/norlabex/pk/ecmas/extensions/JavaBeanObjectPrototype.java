package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Util.IAppendable;

import com.norlabex.common.bpd.base.BeanObject;
import com.norlabex.common.bpd.base.FieldMapping;
import com.norlabex.common.bpd.base.JavaBeanObject;
import com.norlabex.common.bpd.base.ProcedureMapping;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.systemProperties.SystemProperties;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Object used to represent instances of DataType: JavaBeanObject and handle calls to the underlying bean.
 *
 *
 */
public class JavaBeanObjectPrototype extends BeanObjectPrototype implements IEcmascriptObject {
    
	private static final long serialVersionUID = 6347164152669398394L;

	private static final Object[] REFLECTION_NO_PARAMETERS = new Object[]{};
    private static final Class[] REFLECTION_NO_PARAMETER_TYPES = new Class[]{};
    private static final String AXIS_FAULT_CLASSNAME = "org.apache.axis2.AxisFault";
    private static final String AXIOM_OM_ELEMENT_CLASSNAME = "org.apache.axiom.om.OMElement";
    
    // The bean instance
	private Object _bean_obj;
	
	// The class of the bean
	protected Class _bean_class;
	
	/**
	 * The constructor for Javabeans.
	 * First param the JavaBeanObjectConstructor from which this object derives.
	 * Second param the prototype object.
	 * Third param Evaluator object used to create the bean.
	 * Fourth param List of ESValue objects representing the arguments for the bean constructor.
	 * 
	 */
	public JavaBeanObjectPrototype( JavaBeanObjectConstructor constructor, ESObject p, Evaluator evaluator,  ESValue[] arguments) throws EcmaScriptException {
		super(constructor, p, evaluator, arguments);
		constructBean(arguments);	
	}
	
	protected void constructBean(ESValue[] arguments) {
	    JavaBeanObject objdef = getJavaBeanObj();
	    // Exactly one ESString argument selects the bean's String constructor. Null, empty,
	    // multiple or non-string arguments use the no-argument constructor.
	    if(arguments!=null && arguments.length==1 && (arguments[0] instanceof ESString)){
	        loadBean(objdef, arguments);
	    }else {
	        loadBean(objdef);
	    }
	}
	
	public JavaBeanObjectPrototype(ESObject p, Evaluator evaluator, JavaBeanObject objdef) {
        super(p, evaluator);
        loadBean(objdef, false);
    }
	
	
	/**
	 * No definition is loaded here. The class is resolved lazily on the first bean call.
	 */
	public JavaBeanObjectPrototype(Evaluator e) {
		super(null, e); 	
	}
	
	/**
	 * Constructor used with an existing BeanObject definition.
	 * Param 1 the JavaBeanObjectConstructor of this object.
	 * Param 2 the prototype object
	 * Param 3 Evaluator used to create this bean instance
	 * Param 4 BeanObject definition
	 * 
	 */
	public JavaBeanObjectPrototype(JavaBeanObjectConstructor constructor, ESObject p, Evaluator evaluator, BeanObject bo) throws EcmaScriptException {
		super(constructor, p, evaluator, bo);
	}

	/**
	 * Constructor used to wrap an existing Javabean Instance.
	 * Note the special behavior here.  The passed in object can be an object other than an instance
	 * of the specified JavaBeanObject.  In this case the class doesn't have to match what the jbobj
	 * refers to exactly.  It just has to be castable to what the JavaBeanObject refers to.
	 * Param 1 Evaluator used to create this bean instance
	 * Param 2 Object the underlying javabean
	 * Param 3 the JavaBeanObjectConstructor holding the JavaBeanObject definition.
	 * Param 4 the prototype object
	 * 
	 */
	
	public JavaBeanObjectPrototype( Evaluator e, Object javaObject, JavaBeanObjectConstructor constructor, ESObject prototype) throws EcmaScriptException {
	    super(constructor, prototype, e, constructor.jbobj);
	    setBean(javaObject);
	}
	
	protected void loadBean(JavaBeanObject jbobj){
		loadBean(jbobj,true);
	}
	
	/**
	 * With instantiate false only the class is resolved and _bean_obj is left as it was.
	 */
	protected void loadBean(JavaBeanObject jbobj, boolean instantiate){
        // Without a class definition nothing is loaded and _bean_class stays null.
        if (jbobj.getJbod() != null) {

            /**
             * First try to get the class registered through the JavaClassDefinition object.
             * If that fails, use the classname on the JavaClassDefinition object.
             */

            _bean_class = jbobj.getJbod().getBeanClass();

            // Falls back to loading by class name. A missing class becomes a script-level
            // ClassNotFoundException.
            if (_bean_class == null) {
                try {
                    _bean_class = Class.forName(jbobj.getJbod().getClassName());
                } catch (ClassNotFoundException e) {
                    throw ExceptionService.createException(
                        "ClassNotFoundException",
                        "Class not found "
                            + jbobj.getJbod().getClassName(),
                        getGtEvaluator(), e);
                }
            }

            if (_bean_class != null && instantiate) {
                try {
                    // Needs an accessible no-argument constructor. On InstantiationException the
                    // object is still created with a null _bean_obj, and later bean calls return
                    // undefined.
                    _bean_obj = _bean_class.newInstance();
                } catch (IllegalAccessException e) {
                	ShipsLog.out.asError("The constructor of "+_bean_class.getName() + " might not be public");
                    throw ExceptionService.createException(
                            "IllegalAccessException",
                            e.getMessage(),
                            getGtEvaluator(), e);
                    
                } catch (InstantiationException e) {
                    // A static method may be called without an instance, so the exception is only logged.
                	ShipsLog.out.asWarning(_bean_class.getName()+ " could not be instantiated, a static method may have been called.");
                }
            }
        }
    }
	
	/**
	 * Loads up the bean with a variable amount of arguments. We currently expect
	 * the args passed in to be a string which we will call toString on.
	 * 
	 * @param jbobj
	 * @param args
	 */
	protected void loadBean(JavaBeanObject jbobj, ESValue[] args) {
        if (jbobj.getJbod() != null) {

            /**
             * First try to get the class registered through the
             * JavaClassDefinition object. If that fails, use the classname on
             * the JavaClassDefinition object.
             */

            _bean_class = jbobj.getJbod().getBeanClass();

            if (_bean_class == null) {
                try {
                    _bean_class = Class.forName(jbobj.getJbod().getClassName());
                } catch (ClassNotFoundException e) {
                    throw ExceptionService.createException(
                        "ClassNotFoundException",
                        "Class not found "
                            + jbobj.getJbod().getClassName(),
                        getGtEvaluator(), e);
                }
            }

            if (_bean_class != null) {
                try {
                    // Needs a public constructor taking exactly one String. The script argument is
                    // passed as its toString() value.
                    _bean_obj = _bean_class.getConstructor(String.class).newInstance(args[0].toString());
                } catch (java.lang.IllegalAccessException e) {
                    ShipsLog.out.asError("The constructor of " + _bean_class.getName()
                                + " might not be public");
                    throw ExceptionService.createException("IllegalAccessException", e
                            .getMessage(), getGtEvaluator(), e);
                } catch (java.lang.InstantiationException e) {
                    throw ExceptionService.createException("InstantiationException",
                            "Class not instantiated " + jbobj.getJbod().getClassName(),
                            getGtEvaluator(), e);
                } catch (IllegalArgumentException e) {
                    throw ExceptionService.createException("IllegalArgumentException",
                            "Illegal argument supplied for constructor on "
                                    + jbobj.getJbod().getClassName(), getGtEvaluator(), e);
                } catch (SecurityException e) {
                    throw ExceptionService.createException("SecurityException",
                            "Security Exception caused when creating "
                                    + jbobj.getJbod().getClassName(), getGtEvaluator(), e);
                } catch (InvocationTargetException e) {
                    throw ExceptionService.createException("InvocationTargetException",
                        "Error trying to create " + jbobj.getJbod().getClassName(),
                        getGtEvaluator(), e);
                } catch (NoSuchMethodException e) {
                    throw ExceptionService.createException("NoSuchMethodException", "No such method on "
                            + jbobj.getJbod().getClassName(), getGtEvaluator(), e);
                }
            }
        }
    }
	
	/**
	 * Get the JavaBeanObject definition associated with this DataType.
	 * 
	 */
	protected final JavaBeanObject getJavaBeanObj(){
		return (JavaBeanObject)this.getTypeDefinition();
	}
		
	public Object toJavaObject(){
        return _bean_obj;
	}
	
	/**
	 * Change the bean instance wrapped by this object.
	 * 
	 * @param obj 
	 */
	public void setBean(Object obj){
		// obj must not be null, since its class is read from it. The class comes from the instance
		// itself, so it may be a subclass of the defined bean class.
		_bean_obj = obj;
		// The bean class is always taken from the object.
		_bean_class = obj.getClass();
	}
	
	private void updatePrototypeField(String fieldName, int hashcode, ESValue val) throws EcmaScriptException {	
		 int index = findAttributeIndex(hashcode, fieldName);
		 setInstanceVariableValue(index, val);
	}

	
	/**
	 * Property access prefers the mapped setter or getter. Without a mapping it falls back to a
	 * public field of the bean class, and a missing field surfaces as a script
	 * NoSuchFieldException.
	 */
	protected AbstractProperty findInstanceProperty(final String fieldName, final int hash)
	throws FESI.Exceptions.EcmaScriptException {
	    return new AbstractProperty() {
	        public void setValue(ESValue propertyValue)  throws EcmaScriptException {
	            ESValue[] args = new ESValue[1];
	            args[0] = propertyValue;

	            String setter = getSetter(fieldName);
	            try {
	                if (setter != null) {
	                    callBeanProcedure(setter, args, true);
	                } else {
	                    // no setter. Set the public field directly
	                    if (_bean_class == null) {
	                        loadBean(getJavaBeanObj());
	                    }
	                    Field f = _bean_class.getField(fieldName);
	                    if (f != null) {
	                        // The value is unwrapped with the ESValue's own toJavaObject, not with
	                        // the object translator used for method arguments.
	                        f.set(_bean_obj, propertyValue.toJavaObject());
	                    }
	                }
	            } catch (NoSuchFieldException e) {
	                GTXException gtException = ExceptionService.createException(
	                        "NoSuchFieldException", "Could not find field " + fieldName
	                                + " for "
	                                + getJavaBeanObj().getJbod().getClassName(),
	                        getGtEvaluator(), e);
	                throw gtException;
	            } catch (IllegalAccessException e) {
	                GTXException gtException = ExceptionService.createException(
	                        "IllegalAccessException", e.getMessage(),
	                        getGtEvaluator(), e);
	                throw gtException;
	            }
	        }

	        public ESValue getValue() throws EcmaScriptException {
	            Field f;
	            ESValue retval = null;
	            ESValue[] args = new ESValue[0];

	            String getter = getGetter(fieldName);

	            try {
	                if (getter != null) {
	                    retval = callBeanProcedure(getter, args, true);
	                } else {
	                    // no getter. Field might have a default value
	                    if (_bean_class == null) {
	                        loadBean(getJavaBeanObj());
	                    }
	                    f = _bean_class.getField(fieldName);
	                    if (f != null) {
	                        // Field values are converted back to script values with the same
	                        // translator used for method results.
	                        retval = getObjectTranslator().toJavaScriptValue(getEvaluator(),f.get(_bean_obj));
	                    } else {
	                        retval = getPropertyIfAvailable(fieldName, hash);
	                    }
	                }
	                return retval;
	            } catch (NoSuchFieldException e) {
	                GTXException gtException = ExceptionService.createException(
	                        "NoSuchFieldException", "Could not find field " + fieldName
	                                + " for "
	                                + getJavaBeanObj().getJbod().getClassName(),
	                        getGtEvaluator(), e);
	                throw gtException;
	            } catch (IllegalAccessException e) {
	                GTXException gtException = ExceptionService.createException(
	                        "IllegalAccessException", e.getMessage(),
	                        getGtEvaluator(), e);
	                throw gtException;
	            }
	        }
	    };	
	}
	 
	/**
	 * Retrieve the getter for a given field. If the fieldMapping can't be found 
	 * then null is returned.
	 * 
	 * @param fieldName
	 * @return
	 */
	protected String getGetter(String fieldName) {
		int c;
		String getter = null;

		JavaBeanObject jbo = getJavaBeanObj();

		// The first mapping with a matching name wins, compared case-sensitively. Returns null
		// both when no mapping matches and when the mapping has no getter.
		for (c = 0; c < jbo.getNumberFieldmappings(); c++) {
			FieldMapping fm = jbo.getFieldmapping(c);

			if (fm.getName().equals(fieldName)) {
				getter = fm.getGetter();
				break;
			}
		}
		return getter;
	}

	/**
	 * Obtain the setter for a given field mapping. If the fieldMapping can't be
	 * found then null is returned.
	 * 
	 * @param fieldName
	 * @return
	 */
	protected String getSetter(String fieldName) {
		int c;
		String setter = null;
		JavaBeanObject jbo = getJavaBeanObj();

		for (c = 0; c < jbo.getNumberFieldmappings(); c++) {
			FieldMapping fm = jbo.getFieldmapping(c);

			if (fm.getName().equals(fieldName)) {
				setter = fm.getSetter();
				break;
			}
		}
		return setter;
	}

	public JavaBeanObjectConstructor getConstructor(){
		return (JavaBeanObjectConstructor)super.getConstructor();
	}
	
	private ESValue callBeanProcedure(String procedureName, ESValue args[], boolean setAsFieldValue) throws EcmaScriptException, GTXException {
	    // Lazy load for instances created without a definition. loadBean with one argument also
	    // instantiates, so this replaces _bean_obj with a new instance.
	    if (_bean_class == null){
	        loadBean(this.getJavaBeanObj());
	    }
	    // the constructor resolves the method to call
	    Method m = getConstructor().findMethod(procedureName, args, setAsFieldValue);
	    return callBeanMethod(m, procedureName, args);
	}
	
	ESValue callBeanMethod(Method m, String procedureName, ESValue args[]) throws EcmaScriptException{
	    // With no bean instance, for example after the instantiation failure logged in loadBean,
	    // no method is invoked at all and the script gets undefined, even for static methods.
	    Object beanObj = _bean_obj;
        if (beanObj == null) {
            return ESUndefined.theUndefined;
        } else {
            return invokeBeanMethod(beanObj, m, procedureName, args);
        }
	}
	
	public ESValue invokeBeanMethod(Object beanObj, Method m, String procedureName, ESValue args[]) throws EcmaScriptException {
	    Class<?>[] parameters =  m.getParameterTypes();
	    
	    // convert from ecmascript args to null or java object args
	    Object[] java_args = this.getObjectTranslator().toJavaObject(this.getEvaluator(), parameters, args);

        try {
            if (_bean_class != null) {               
                String shortBeanClassName = getShortClassName(_bean_class.getName());
                String beanMethodArgs = getBeanArgumentsString(java_args);
                Date startTimestamp = new Date();
                ShipsLog.out.asDebug("Calling " + shortBeanClassName + "."+ procedureName + "(" + beanMethodArgs + ")");
                // ensure that we can call protected and private methods
                m.setAccessible(true);
                Object result = m.invoke(beanObj, java_args);
                // Runs only after a successful invoke, so the mirrored script field changes only
                // when the bean method did not throw.
                updatePrototypeField(procedureName, args);
                String beanReturnValue = getBeanReturnValueString(result);
                Date endTimestamp = new Date();
                long elapsedTimeMilliSeconds = endTimestamp.getTime() - startTimestamp.getTime();
                // Converts milliseconds to seconds in two steps, for example 2500 ms / 10.0 =
                // 250.0, then / 100.0 = 2.5 seconds.
                double elapsedTimeSeconds = (elapsedTimeMilliSeconds/10.0)/100.0;
                ShipsLog.out.asDebug("Finished calling BEAN:" + shortBeanClassName + "." + procedureName + "() ["
                                    + beanReturnValue + " after " + elapsedTimeSeconds + " seconds]");
                // Void methods, and calls made while _bean_class is null, fall through to
                // undefined at the end.
                if (!m.getReturnType().getName().equals("void")) {
                    return getObjectTranslator().toJavaScriptValue(getEvaluator(), result);
                }
            }
        } catch (IllegalAccessException e) {
        	ShipsLog.out.asError("The method " + procedureName + " is not public");
            GTXException gtException = ExceptionService.createException(
                    "IllegalAccessException", e.getMessage(), getGtEvaluator(), e);
            throw gtException;
            
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            ShipsLog.out.asError(cause);
            GTXException gtxException = null;
            if (cause != null) {
                // A GTXException raised inside the bean is rethrown unchanged so the script sees
                // its original type and properties.
                if (cause instanceof GTXException) {
                    ShipsLog.out.asError("Rethrowing GTXException");
                    throw (GTXException) cause;
                }
                // When this property is true, the AxisFault translation is skipped and every cause
                // is wrapped as a plain InvocationTargetException.
                if (!SystemProperties
                        .getValueAsBoolean("kernel.backwardsCompatibility.throwJavabeanInvocationTargetExceptions")) {
                    // AxisFault is looked up by name through this class's loader so the class has
                    // no compile-time dependency on it. Any failure here, including a missing
                    // class or a reflection error, is only logged and the generic exception below
                    // is used.
                    try {
                        // There is a possibility the AXIS2 classes do not exist
                        // on the classpath.
                        Class axisFaultClass = this.getClass().getClassLoader()
                                .loadClass(AXIS_FAULT_CLASSNAME);
                        if (axisFaultClass.isInstance(cause)) {
                            gtxException = createSoapException(axisFaultClass, cause, getConstructor().getFunctionName(), procedureName);
                        }
                    } catch (Exception e1) {
                        ShipsLog.out.asWarning("Could not retrieve AxisFault information, cannot determine cause of exception: " + e1.getMessage());
                    }
                }
                if (gtxException == null) {
                    gtxException = ExceptionService.createException("InvocationTargetException", cause.getMessage(), getGtEvaluator(), cause);
                }
            } else {
                // An InvocationTargetException without a cause becomes a script exception with an
                // empty message.
                gtxException = ExceptionService.createException("InvocationTargetException", "", getGtEvaluator(), null);
            }
            throw gtxException;
        }
	    return ESUndefined.theUndefined;
    }
	
    /**
     * className receives the script function name and functionName receives the procedure name.
     */
    private GTXException createSoapException(Class axisFaultClass, Throwable cause,
            String className, String functionName) throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException, ClassNotFoundException {
        Method getReasonMethod = axisFaultClass.getMethod("getReason", REFLECTION_NO_PARAMETER_TYPES);
        String reason =  (String)getReasonMethod.invoke(cause, REFLECTION_NO_PARAMETERS);
        Method getFaultCodeMethod = axisFaultClass.getMethod("getFaultCode", REFLECTION_NO_PARAMETER_TYPES);
        // If there is no fault code, there wasn't any SOAP fault information
        // and no SOAPFault javascript wrapper is created.
        Object faultCode = getFaultCodeMethod.invoke(cause, REFLECTION_NO_PARAMETERS);
        GTSoapFaultObjectPrototype soapFaultPrototype = null;
        // A fault code is expected to be a QName. Without one, no soapFault property is added.
        if (faultCode != null) {
            String faultDetail = "";
            Method getDetailMethod = axisFaultClass.getMethod("getDetail", REFLECTION_NO_PARAMETER_TYPES);
            // OMElement
            Object omElement = getDetailMethod.invoke(cause, REFLECTION_NO_PARAMETERS);
            if (omElement != null) {
                // Only try to get the toString value of the element if we have
                // one.
                Class omElementClass = this.getClass().getClassLoader().loadClass(
                        AXIOM_OM_ELEMENT_CLASSNAME);
                Method getTextMethod = omElementClass
                        .getMethod("toString", REFLECTION_NO_PARAMETER_TYPES);
                faultDetail = (String) getTextMethod
                        .invoke(omElement, REFLECTION_NO_PARAMETERS);
            }

            QName faultCodeName = (javax.xml.namespace.QName) faultCode;
            // For example, prefix "soapenv" and local part "Server" give "soapenv:Server". An
            // empty prefix gives ":Server".
            String faultCodeString = faultCodeName.getPrefix() + ":"
                    + faultCodeName.getLocalPart();

            soapFaultPrototype = new GTSoapFaultObjectPrototype(null, getEvaluator());
            soapFaultPrototype.setFaultActor("");
            soapFaultPrototype.setFaultCode(faultCodeString);
            soapFaultPrototype.setFaultDetail(faultDetail);
            soapFaultPrototype.setFaultString(reason);
        }
        Map properties = new HashMap();
        properties.put("className", className);
        properties.put("methodName", functionName);
        // A null reason is stored as "" in the properties but passed as is for the message.
        properties.put("reason", (reason != null ? reason : ""));
        // No HTTP status is taken from the fault, so this is always "-1".
        properties.put("httpStatusCode", "-1");
        if (soapFaultPrototype != null) {
            properties.put("soapFault", soapFaultPrototype);
        }
        return ExceptionService.createException("SOAPException",
                reason, getGtEvaluator(), null, null, properties);
    }
	
	/**
	 * Update the prototype field that is mapped by its setter to the specified procedureName.
	 * This allows us to pass back values that have been populated from the procedures that we call.
	 * This method assumes that the value is set in the first element of the arguments of the procedure.
	 * 
	 * @param procedureName
	 * @param arguments
	 * @throws EcmaScriptException
	 */
	protected void updatePrototypeField(String procedureName, ESValue[] arguments) throws EcmaScriptException {

		// Only single-argument procedures can mirror a value into a mapped field.
		if (arguments == null || arguments.length != 1) {
			// Only single-argument procedures can be setters of a mapped field.
			return;
		}

		JavaBeanObject jbo = this.getJavaBeanObj();

		// Try and map between the procedure name and the procedure that we are actually
		// calling.
		String realProcedureName = getRealProcedureName(jbo, procedureName);

		int c;
		for (c = 0; c < jbo.getNumberFieldmappings(); c++) {
			FieldMapping fm = jbo.getFieldmapping(c);
			// The setter is compared with the mapped real procedure name. Only the first matching
			// field mapping is updated.
			if (fm.getSetter() != null && fm.getSetter().equals(realProcedureName)) {
				// The script field receives the script value passed to the setter, not a value
				// read back from the bean.
				this.updatePrototypeField(fm.getName(), fm.getName().hashCode(), arguments[0]);
				break;
			}

		}
	}


	/**
	 * Find the real procedure name.
	 * @param javaBeanObject
	 * @param procedureName
	 * @return
	 */
	private String getRealProcedureName(JavaBeanObject javaBeanObject, String procedureName) {

		// The first mapping whose name matches wins. Without a match the name is returned
		// unchanged.
		ProcedureMapping mappings[] = javaBeanObject.getMappings();

		if (mappings != null) {

			int c;
			for (c = 0; c < mappings.length; c++) {

				ProcedureMapping mapping = mappings[c];

				if (mapping.getName().equals(procedureName)) {
					return mapping.getRealname(); 
				}
			}
		}
		return procedureName;
	}


	/**
	 * Returns a string which represents the return values.
	 * 
	 * @param result
	 * @return
	 */
	private String getBeanReturnValueString(Object result) {
		// A null result adds nothing to the log line.
		if (result == null) {
			return "";
		} else {
			return " returned " + result;
		}
	}


	/**
	 * Generate a formatted string of the different parameter values being passed to the bean method.
	 * 
	 * @param args
	 * @return
	 */
	private String getBeanArgumentsString(Object args[]) {

		// For example, the arguments ["a", 1, null] give "a, 1, null". Null or empty input gives
		// "".
		if (args == null || args.length == 0) {
			return "";
		} else {
			IAppendable argsString = AppendableFactory.createAppendable(args.length*2,10);
			argsString.append(args[0]);

			int c;
			for (c=1; c < args.length; c++) {
				argsString.append(", ").append(args[c]);
			}

			return argsString.toString();
		}
	}
	
	/**
	 * "a.b.Foo" gives "Foo". A name without a dot is returned whole, since lastIndexOf returns -1.
	 */
	private String getShortClassName(String beanClassName) {

		int lastIndexOfDot = beanClassName.lastIndexOf(".");
		return beanClassName.substring(lastIndexOfDot+1);
	}


	//----- Implementation of IEcmascriptObject
	public ESValue callInstanceUserDefinedMethodWithInheritance(Evaluator runtime, ESObject target, String methodName, int methodNameHashCode, ESValue[] args) throws EcmaScriptException {
		return callBeanProcedure(methodName, args);
	}

	private ESValue callBeanProcedure(String procedureName, ESValue args[]) throws EcmaScriptException {
		// Script calls never receive Java null. A null result is mapped to ESNull.
		ESValue retval = callBeanProcedure(procedureName, args, false);
		if (retval == null) {
			retval = ESNull.theNull;
		}
		return retval;
	}

	/**
	 * An ESValue argument is unwrapped to its Java object before comparing. A wrapper without a
	 * bean equals nothing, not even another empty wrapper.
	 */
	public boolean equals(Object object){
		Object toCompare = object;
		if(object instanceof FESI.Data.ESValue){
			FESI.Data.ESValue value = (FESI.Data.ESValue)object;
			toCompare = value.toJavaObject();
		}
		if(_bean_obj != null){
			return _bean_obj.equals(toCompare);
		}else{
			return false;
		}
	}
	
	/**
	 * Returns 0 for a missing bean, matching equals, which delegates to the bean.
	 */
	public int hashCode(){
		return (_bean_obj != null ? _bean_obj.hashCode() : 0);
	}

}
