package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.ApplicationServer;
import com.norlabex.common.bpd.base.ApplicationServerReference;
import com.norlabex.common.bpd.base.BeanObject;
import com.norlabex.common.bpd.base.EnterpriseJavaBeanObject;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.Property;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * This class is the extension used for Enterprise JavaBeans objects
 */
public class EJBObjectConstructor extends BeanObjectConstructor {
	private static final long serialVersionUID = -7241280627076441288L;

	/**
	 * The home is looked up once, from the constructor. If the lookup or class loading fails,
	 * these fields stay null (possibly only some of them), and home calls then return null to the
	 * script instead of throwing.
	 */
	private EJBHome ejbHome = null;
	private Class ejbHomeClass = null;
	private Class ejbClass = null;

	/**
	 * Built lazily on the first lookup and reused afterwards; never rebuilt, even when a lookup
	 * fails.
	 */
	private Context initialContext = null;
	private JavaObjectTranslator translator = null;

	/**
	 * Gets the EnterpriseJavaBeanObject used to model this object
	 * @return returns the EnterpriseJavaBeanObject used to model this object
	 * @see com.norlabex.common.bpd.base.EnterpriseJavaBeanObject
	 **/
	protected final EnterpriseJavaBeanObject getEnterpriseJavaBeanObject() {
		return (EnterpriseJavaBeanObject) getTypeDefinition();
	}

	/**
	 * Constructor
	 * @param ESObject functionPrototype This is the FunctionPrototype
	 * @param Evaluator This is the FESI Evaluator
	 * @param EnterpriseJavaBeanObject This is the EnterpriseJavaBeanObject
	 * @see com.norlabex.common.bpd.base.EnterpriseJavaBeanObject
	 **/
	protected EJBObjectConstructor(ESObject functionPrototype, Evaluator evaluator, EnterpriseJavaBeanObject odef) {
		super(functionPrototype, evaluator, null, odef);
		// Lookup failures are only logged here, so construction always completes; a broken bean
		// surfaces later as null results, not as a constructor error.
		lookupEJBHome();
		translator = new JavaObjectTranslator(getEvaluator());
	}

	/**
	 * This method reports the error stating that the EJB needs to be instantiated another way
	 * @param ESObject the thisObject
	 * @param ESValue[] the arguments to the constructor
	 * @param ESObject the prototype
	 * @return returns the ESObject
	 **/
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments, ESObject prototype) throws EcmaScriptException {
		// Instances exist only as results of home create/find calls (see processResult), so script
		// `new` on this type is always rejected.
		throw new EcmaScriptException("Cannot construct an EJB Object. Use the createXXX static method instead.");
	}

	/**
	 * Initializes the constructor to be used
	 * @param EnterpriseJavaBeanObject This is the EnterpriseJavaBeanObject
	 * @param Evaluator This is the Evaluator used in FESI
	 * @return Returns TypeDefinitionConstructor
	 */
	public static TypeDefinitionConstructor initializeConstructor(EnterpriseJavaBeanObject objdef, Evaluator evaluator) {
		FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
		return new EJBObjectConstructor(fp, evaluator, objdef);
	}

	/**
	 * Gets the InitialContext
	 * @return returns the InitialContext
	 */
	private Context getInitialContext() throws NamingException {
		// With no application server reference, or one resolving to null, the properties stay
		// empty and InitialContext falls back to the default JNDI environment.
		if (initialContext == null) {
			// Get the Initial Context Properties for the currently selected application server.
			Property[] icp = new Property[0];
			ApplicationServerReference ref = getEnterpriseJavaBeanObject().getApplicationServer();
			ApplicationServer server = null;
			if (ref != null) {
				server = (ApplicationServer) ref.getObject();
				if (server != null) {
					icp = server.getInitialContextProperties();
				}
			}

			Properties properties = new Properties();
			ShipsLog.out.asDebug("KEY", "Creating initial context with the following properties");
			for (int i = 0; i < icp.length; i++) {
				ShipsLog.out.asDebug("EJBOC006", icp[i].getName(), icp[i].getValue(),
						"Property: {0} = {1}");
				// A later property with the same name replaces an earlier one.
				properties.put(icp[i].getName(), icp[i].getValue());
			}

			initialContext = new InitialContext(properties);
		}
		return initialContext;
	}

	/**
	 * Looks up the EJB's home
	 */
	private void lookupEJBHome() {
		try {
			Context initialContext = getInitialContext();
			EnterpriseJavaBeanObject ejbobj = getEnterpriseJavaBeanObject();
			Object objref = initialContext.lookup(ejbobj.getEJBHomeLookupName());
			ejbHomeClass = Class.forName(getEnterpriseJavaBeanObject().getEJBHomeClassName());
			// narrow, not a plain cast, because the looked-up reference may be an RMI-IIOP stub
			// that only narrow can convert.
			ejbHome = (EJBHome) PortableRemoteObject.narrow(objref, ejbHomeClass);
			// If only this class fails to load, the home is usable but every prototype it produces
			// carries a null class, and its bean calls are skipped.
			ejbClass = Class.forName(getEnterpriseJavaBeanObject().getEJBObjectClassName());
		} catch (ClassNotFoundException cnfe) {
			ShipsLog.out.asError("EJBOC001", "Failed to load the EJBHome or the EJBObject class. Check the EnterpriseJavaBean object and the kernel classpath.");
			ShipsLog.out.asError(cnfe);
		} catch (NamingException ne) {
			ShipsLog.out.asError("EJBOC002", "Failed to lookup the EJBHome.");
			ShipsLog.out.asError(ne);
		}
	}

	/**
	 * Makes a static call to the EJB
	 * @param Evaluator The Ecmascript evaluator
	 * @param ESObject The Ecmascript
	 * @param String The name of the function
	 * @param ESValue[] The arguments to the call
	 * @return Returns the ESValue
	 */
	@Override
	public ESValue callStaticUserDefinedMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
		ESValue retval = null;
		Procedure proc = findStaticProcedure(functionName, hash);
		IncrementalLoader.loadProcedure(getObjdef(), proc);
		if (proc != null) {
			retval = callEJBHomeProcedure(proc, arguments);
		} else {
			ShipsLog.out.asError("Could not find procedure " + functionName + " for " + getEnterpriseJavaBeanObject().getName());
		}
		// A missing procedure, a void home method or a swallowed failure all reach the script as
		// null, never as Java null.
		if (retval == null) {
			retval = ESNull.theNull;
		}
		return retval;
	}

	/**
	 * Calls a method on the EJB home
	 * @param Procedure The procedure for the EJB home
	 * @param ESValue[] The arguments for the EJB home
	 * @return Returns an ESValue
	 */
	private ESValue callEJBHomeProcedure(Procedure proc, ESValue[] arguments) throws EcmaScriptException {
		ESValue retval = ESNull.theNull;
		Method method = null;
		// processParameters fills both arrays from the script values. getMethod then needs an
		// exact match on these parameter types, so the converted types decide which home method is
		// chosen.
		Object[] args = new Object[arguments.length];
		Class[] parameters = new Class[arguments.length];
		translator.processParameters(proc, arguments, parameters, args);
		try {
			if ((ejbHomeClass != null) && (ejbHome != null)) {
				method = ejbHomeClass.getMethod(proc.getName(), parameters);
				if (method == null)
					throw new NoSuchMethodException("There is no such method: " + proc.getName());
				Object result = method.invoke(ejbHome, args);
				retval = processResult(result, method);
			}
		} catch (NoSuchMethodException e) {
			throw new EcmaScriptException(e.toString());
		} catch (IllegalAccessException e) {
			ShipsLog.out.asError("EJBOC003", proc.getName(), "The method {0} is not public");
			throw new EcmaScriptException(e.toString());
		} catch (InvocationTargetException e) {
			// Create and finder failures are logged and reported through RemoteErrorHandler, and
			// the call returns null instead of throwing into the script.
			Throwable t = e.getTargetException();
			RemoteErrorHandler.fireErrorEvent("RemoteError", method.getDeclaringClass().getName(), method.getName(), t, getEvaluator());
			if (t instanceof CreateException) {
				ShipsLog.out.asError("EJBOC004", "Cannot create an EJB");
				ShipsLog.out.asError(t);
			} else if (t instanceof FinderException) {
				ShipsLog.out.asError("EJBOC005", "Cannot find EJB");
				ShipsLog.out.asError(t);
			} else {
				ShipsLog.out.asError("EJBOC005", "Unknown EJB error");
				ShipsLog.out.asError(t);
			}
		} catch (Throwable general) {
			// Every other throwable, including an EcmaScriptException from processResult, is
			// reported as a remote error and swallowed, and the script gets null.
			RemoteErrorHandler.fireErrorEvent("RemoteError", method.getDeclaringClass().getName(), method.getName(), general, getEvaluator());
		}
		return retval;
	}

	/**
	 * Processes the result returned by the EJB
	 * @param Object The result
	 * @param Method The called EJB method
	 * @return Returns an ESValue
	 */
	ESValue processResult(Object result, Method method) throws EcmaScriptException {
		// Results are mapped by method name prefix. A void method gives null. A create* result is
		// cast to EJBObject and wrapped. A find* Enumeration or Collection becomes a list in
		// iteration order, and an empty result gives an empty list. A single find* result is
		// wrapped. Anything else goes through the translator.
		ESValue retval = null;
		String returnType = method.getReturnType().getName();
		if (!returnType.equals("void")) {
			if (method.getName().startsWith("create")) {
				retval = createEJBObjectPrototype((EJBObject) result);
			} else if (method.getName().startsWith("find")) {
				if (result instanceof Enumeration) {
					ListDefinitionPrototype list = (ListDefinitionPrototype) getGtEvaluator().newGTList();
					Enumeration enumeration = (Enumeration) result;
					while (enumeration.hasMoreElements()) {
						ESValue ejb = createEJBObjectPrototype((EJBObject) enumeration.nextElement());
						list.add(ejb);
					}
					retval = list;
				} else if (result instanceof Collection) {
					ListDefinitionPrototype list = (ListDefinitionPrototype) getGtEvaluator().newGTList();
					Iterator it = ((Collection) result).iterator();
					while (it.hasNext()) {
						ESValue ejb = createEJBObjectPrototype((EJBObject) it.next());
						list.add(ejb);
					}
					retval = list;
				} else {
					retval = createEJBObjectPrototype((EJBObject) result);
				}
			} else {
				retval = translator.processResultValue(result, returnType);
			}
		}
		return retval;
	}

	/**
	 * Creates an EJBObject prototype
	 * @param EJBObject The EJBObject to wrap
	 * @return Returns an EJBObjectPrototype
	 * @see EJBObjectPrototype
	 */
	private EJBObjectPrototype createEJBObjectPrototype(EJBObject obj) throws EcmaScriptException {
		FunctionPrototype fp = (FunctionPrototype) getEvaluator().getFunctionPrototype();
		return new EJBObjectPrototype(this, fp, getEvaluator(), getEnterpriseJavaBeanObject(), obj, ejbClass);
	}

	/**
	 * Finds the method to invoke
	 * @param String The name of the function
	 * @param ESValue[] The arguments
	 * @return Returns the method to invoke
	 */
	Method findMethod(String functionName, ESValue[] arguments) {
		// Instance methods are resolved on the remote interface class, not on the home; with a
		// null class the lookup depends on ObjectTranslator.
		Method method = ObjectTranslator.getMethod((BeanObject) getObjdef(), ejbClass, functionName, arguments);
		if (method == null) {
			ShipsLog.out.asError("Could not find procedure " + functionName + " for " + ((EnterpriseJavaBeanObject) getObjdef()).getEJBObjectClassName());
		}
		return method;
	}

	@Override
	public ESValue getInstanceUserDefinedFunction(String functionName, ESValue[] arguments) throws EcmaScriptException {
		// The method is resolved once per lookup and captured by the wrapper; if none matches,
		// resolution falls back to the superclass.
		final Method method = findMethod(functionName, arguments);
		if (method != null) {
			return new FunctionWrapper() {
				private static final long serialVersionUID = 1L;

				@Override
				public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
					// The wrapper only runs against EJBObjectPrototype receivers; any other
					// receiver throws.
					if (thisObject instanceof EJBObjectPrototype) {
						EJBObjectPrototype object = (EJBObjectPrototype) thisObject;
						return object.callBeanMethod(method, functionName, arguments);
					} else {
						throw new EcmaScriptException("Attempting to invoke Soap Procedure on non soap object");
					}
				}
			};
		}
		return super.getInstanceUserDefinedFunction(functionName, arguments);
	}
}
