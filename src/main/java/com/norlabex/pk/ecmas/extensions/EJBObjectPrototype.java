package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.EnterpriseJavaBeanObject;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBObject;

/**
 * This class is the extension used for Enterprise JavaBeans objects
 */
class EJBObjectPrototype extends BeanObjectPrototype implements IEcmascriptObject{
	/**
	 * Wraps one remote EJBObject. Both fields are fixed at construction and either may be null, in
	 * which case bean calls do nothing and return undefined.
	 */
	private static final long serialVersionUID = -4229840944247779703L;
	
	/**
	 * Our EJB reference
	 */
	private final EJBObject ejbObject;
	
	/**
	 * The class of the ejb object
	 */
	private final Class ejbClass;

	/**
	 * Constructor
	 * @param EJBObjectConstructor The EJBObjectConstructor
	 * @param ESObject The prototype object to use to build this EJBObjectPrototype
	 * @param Evaluator The Ecmascript evaluator
	 * @param ESValue[] The arguments
	 * @param EJBObject The EJBObject we're wrapping
	 * @param Class The EJBObject class
	 * @see javax.ejb.EJBObject
	 */
	public EJBObjectPrototype(EJBObjectConstructor constructor, ESObject prototype, Evaluator evaluator, ESValue[] arguments, EJBObject ejbObject, Class ejbClass) throws EcmaScriptException {
		super(constructor, prototype, evaluator, arguments);
		this.ejbObject = ejbObject;
		this.ejbClass = ejbClass;
	}

	/**
	 * Used for every create/find result; this form takes the type definition instead of
	 * constructor arguments.
	 */
	public EJBObjectPrototype(EJBObjectConstructor constructor, ESObject prototype, Evaluator evaluator, EnterpriseJavaBeanObject objdef, EJBObject ejbObject, Class ejbClass) throws EcmaScriptException {
		super(constructor, prototype, evaluator, objdef);
		this.ejbObject = ejbObject;
		this.ejbClass = ejbClass;
	}

	/**
	 * Gets this object as a generic Java Object (the EJB)
	 * @return Returns the object
	 * @see javax.ejb.EJBObject
	 */
	@Override
	public Object toJavaObject() {
		return ejbObject;
	}

	/**
	 * Gets the Constructor we were created from
	 * @return EJBObjectConstructor This is the constructor we were created from
	 * @see com.norlabex.pk.ecmas.extensions.EJBObjectConstructor
	 */
	@Override
	public EJBObjectConstructor getConstructor() {
		return (EJBObjectConstructor) super.getConstructor();
	}

	/**
	 * Calls the method on the EJB server
	 * @param Method The method to call
	 * @param String The method name
	 * @param ESValue[] The arguments
	 * @return Returns the ESValue with the results
	 * @see  java.lang.reflect.Method
	 */
	ESValue callBeanMethod(Method method, String functionName, ESValue[] arguments) throws EcmaScriptException {
		// Stays undefined for void methods, for null fields and for any swallowed remote failure.
		ESValue retval = ESUndefined.theUndefined;
		Class[] parameters = method.getParameterTypes();
		// Conversion runs outside the try, so its failures reach the script; it needs the declared
		// parameter types, so the method must already be resolved.
		Object[] args = getObjectTranslator().toJavaObject(getEvaluator(), parameters, arguments);

		try {
			if (ejbClass != null && ejbObject != null) {
				Object result = method.invoke(ejbObject, args);
				if (!method.getReturnType().getName().equals("void")) {
					retval = getObjectTranslator().toJavaScriptValue(getEvaluator(), result);
				}
			} 
		} catch (InvocationTargetException i) {
			// Remote and runtime failures are reported to RemoteErrorHandler and swallowed; only
			// IllegalAccessException is rethrown to the script.
			Throwable t = i.getTargetException();
			RemoteErrorHandler.fireErrorEvent("RemoteError", method.getDeclaringClass().getName(), method.getName(), t, getEvaluator());
		} catch (IllegalAccessException e) {
			ShipsLog.out.asError("The method " + functionName + " is not public");
			throw new EcmaScriptException(e.toString());
		} catch(RuntimeException re) {
			RemoteErrorHandler.fireErrorEvent("RemoteError", method.getDeclaringClass().getName(), method.getName(), re, getEvaluator());
		} catch (Exception e) {
			RemoteErrorHandler.fireErrorEvent("RemoteError", method.getDeclaringClass().getName(), method.getName(), e, getEvaluator());
		}
		return retval;
	}

	@Override
	public boolean isCallAgainstMasterPrototype() {
		return false;
	}
}
