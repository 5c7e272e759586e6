package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Util.IAppendable;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.so.IBrokerSession;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Scripting object that provides access to the operations available at the T-Kernel broker
 */
class GtBrokerObject extends ObjectPrototype {
	private static final long serialVersionUID = -587728741277513782L;
	public static final String esClassname = "GTBroker".intern();
	public static final int esClassnameHash = esClassname.hashCode();
	/**
	 * Field initialisers run right after super(prototype, evaluator) returns and before the
	 * constructor's null check, so getEvaluator() already yields the evaluator passed in. That
	 * evaluator must be a GtEvaluator, or construction fails with a ClassCastException.
	 */
	private IBrokerSession brokerSession = ((GtEvaluator) getEvaluator()).getKernelSession().getBrokerSession();

	/**
	 * Creates a scripting object for the GtBroker
	 */
	public GtBrokerObject(ESObject prototype, Evaluator evaluator, FunctionPrototype functionPrototype) throws EcmaScriptException {
		super(prototype, evaluator);
		// A missing broker session aborts construction, and makeBrokerObject reports it as a
		// ProgrammingError.
		if (brokerSession == null)
			throw new EcmaScriptException("No Broker found");

		putFunction(new BuiltinSystemFunctionString("executeCommand", evaluator, functionPrototype) {
			private static final long serialVersionUID = 1L;

			public String applySystemFunction(ESValue[] arguments) throws EcmaScriptException {
				return executeCommand(arguments);
			}
		});
		putFunction(new BuiltinSystemFunctionArray("queryInstance", evaluator, functionPrototype) {
			private static final long serialVersionUID = 1L;

			public GtArray applySystemFunction(ESValue[] arguments) throws EcmaScriptException {
				return queryInstance(arguments);
			}
		});
		putFunction(new BuiltinSystemFunctionArray("queryAllInstances", evaluator, functionPrototype) {
			private static final long serialVersionUID = 1L;

			public GtArray applySystemFunction(ESValue[] arguments) throws EcmaScriptException {
				return queryAllInstances(arguments);
			}
		});
		putFunction(new BuiltinSystemFunctionBoolean("setAttribute", evaluator, functionPrototype) {
			private static final long serialVersionUID = 1L;

			public boolean applySystemFunction(ESValue[] arguments) throws EcmaScriptException {
				return setAttribute(arguments);
			}
		});
	}

	/**
	 * Sends a command to the broker.
	 * Sample: brokerInstance.executeCommand(GTBrokerCommand.DEFINE_CLASS,
	 * "MyClass attr1is string attr2is number attr3is object\n")
	 * 
	 * @param arguments Command: First arguments is the broker command, the
	 *        second argument is the String with the parameters
	 * @return The result of the command's execution
	 * @exception EcmaScriptException Thrown if the broker command and
	 *            arguments are wrong
	 */
	public String executeCommand(ESValue[] arguments) throws EcmaScriptException {
		// The command code is normally read from a GTBrokerCommand property and the parameters are
		// a single string.
		if (arguments.length != 2)
			throw new EcmaScriptException("Wrong number of arguments.");
		if (arguments[0].isNumberValue() == false)
			throw new EcmaScriptException("command is not of type Number");
		if (arguments[1].isStringValue() == false)
			throw new EcmaScriptException("params is not of type String");
		// The number is truncated toward zero. For example, 5.9 becomes 5, and NaN becomes 0,
		// which is SANITY in GTBrokerCommand.
		int command = (int) arguments[0].doubleValue();
		String parameters = arguments[1].toString();
		String reply = "";

		// A GtBrokerException is passed to the script as an EcmaScriptException.
		try {
			reply = brokerSession.brokerMessage(command, parameters);
		}
		catch (GtBrokerException gbe) {
			throw new EcmaScriptException("Broker command failed: " + gbe.getMessage());
		}

		return reply;
	}

	/**
	 * Sends a query instance command to the broker.
	 * Sample: introspectionInstance.queryInstance("script10", "sale_num", "descrip")
	 * 
	 * @param arguments Command: First arguments is the class name, the second
	 *        and following arguments are the names of the attributes to be included in the result of the query
	 * @return An array, where each element of the array is another array.
	 *         Each sub array contains the values of the attributes specified as arguments when invoking the command
	 * @exception EcmaScriptException Thrown if the broker command and
	 *            arguments are wrong
	 */
	public GtArray queryInstance(ESValue[] arguments) throws EcmaScriptException {
		// The call needs the class name and at least one attribute name. The class name is not
		// type-checked here and is converted with toString.
		if (arguments.length < 2)
			throw new EcmaScriptException("Wrong number of arguments.");

		IAppendable params = AppendableFactory.createAppendable(arguments.length * 2, 100);
		params.append(arguments[0].toString());
		// Arguments are joined by single spaces, so ("script10", "sale_num", "descrip") becomes
		// "script10 sale_num descrip".
		for (int i = 1; i < arguments.length; i++) {
			if (arguments[i].isStringValue() == false)
				throw new EcmaScriptException("attribute name is not of type String");
			params.append(" ").append(arguments[i].toString());
		}

		String reply = "";
		try {
			// 5 is the QUIN broker command
			reply = brokerSession.brokerMessage(5, params.toString());
		}
		catch (GtBrokerException gbe) {
			throw new EcmaScriptException("Broker command failed: " + gbe.getMessage());
		}

		GtEvaluator gte = (GtEvaluator) getEvaluator();
		// The reply holds one instance per line and one value per comma. StringTokenizer drops
		// blank lines, but empty values are kept in place: "a,,c" yields ["a", "", "c"].
		// An empty reply gives an empty outer array.
		StringTokenizer instances = new StringTokenizer(reply, "\n"), oneInstance;
		Vector instancesArray = new Vector(), instanceAttributes;
		while (instances.hasMoreTokens()) {
			String[] values = instances.nextToken().split(",", -1);
			instanceAttributes = new Vector();
			for (int j = 0; j < values.length; j++) {
				instanceAttributes.add(new ESString(values[j]));
			}
			instancesArray.add(gte.newArray(instanceAttributes));
		}

		return (GtArray) gte.newArray(instancesArray);
	}

	/**
	 * Sends a query all instance command to the broker.
	 * Sample: introspectionInstance.queryAllInstances("script10", "sale_num", "descrip")
	 * 
	 * @param arguments Command: First arguments is the class name, the second
	 *        and following arguments are the names of the attributes to be included in the result of the query
	 * @return An array, where each element of the array is another array.
	 *         Each sub array contains the values of the attributes specified as arguments when invoking the command
	 * @exception EcmaScriptException Thrown if the broker command and
	 *            arguments are wrong
	 */
	public GtArray queryAllInstances(ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length < 2)
			throw new EcmaScriptException("Wrong number of arguments.");

		// Unlike queryInstance, this method requires the class name to be a string.
		if (arguments[0].isStringValue() == false)
			throw new EcmaScriptException("className is not of type String");

		IAppendable params = AppendableFactory.createAppendable(arguments.length * 2, 100);
		params.append(arguments[0].toString());
		for (int i = 1; i < arguments.length; i++) {
			if (arguments[i].isStringValue() == false)
				throw new EcmaScriptException("attribute name is not of type String");
			params.append(" ").append(arguments[i].toString());
		}

		String reply = "";
		try {
			// 6 is the QUOB broker command
			reply = brokerSession.brokerMessage(6, params.toString());
		}
		catch (GtBrokerException gbe) {
			throw new EcmaScriptException("Broker command failed: " + gbe.getMessage());
		}

		GtEvaluator gte = (GtEvaluator) getEvaluator();
		// The reply is parsed as in queryInstance: newline-separated instances, comma-separated
		// values, with blank lines dropped and empty values kept.
		StringTokenizer instances = new StringTokenizer(reply, "\n"), oneInstance;
		Vector instancesArray = new Vector(), instanceAttributes;
		while (instances.hasMoreTokens()) {
			String[] values = instances.nextToken().split(",", -1);
			instanceAttributes = new Vector();
			for (int j = 0; j < values.length; j++) {
				instanceAttributes.add(new ESString(values[j]));
			}
			instancesArray.add(gte.newArray(instanceAttributes));
		}

		return (GtArray) gte.newArray(instancesArray);
	}

	/**
	 * Sends a set command to the broker.
	 * Sample: introspectionInstance.setAttribute("sale_num", "script10",
	 * "attr_number", 1666)
	 * 
	 * @param arguments Command: First arguments is the class name, the second
	 *        and third the name-value for the attributes to be set. The last attributes are optional. This allows for multiple attributes to be set simultaneouly
	 * @return true if the set operation was successfull
	 * @exception EcmaScriptException Thrown if the broker command and
	 *            arguments are wrong
	 */
	public boolean setAttribute(ESValue[] arguments) throws EcmaScriptException {
		// No argument is type-checked, and each is converted with toString, so 1666 is sent as
		// "1666". Arguments after the third are appended without checking that they form
		// name-value pairs.
		if (arguments.length < 3)
			throw new EcmaScriptException("Wrong number of arguments.");

		IAppendable params = AppendableFactory.createAppendable(arguments.length * 2, 100);
		params.append(arguments[0].toString());
		for (int i = 1; i < arguments.length; i++) {
			params.append(" ").append(arguments[i].toString());
		}

		boolean result = false;
		String reply = "";
		try {
			// 8 is the SET broker command
			reply = brokerSession.brokerMessage(8, params.toString());
		}
		catch (GtBrokerException gbe) {}
		// Boolean.valueOf is true only for "true", ignoring case. Any other reply, including the
		// empty one left after a GtBrokerException, gives false.
		result = Boolean.valueOf(reply).booleanValue();

		return result;
	}

	/**
	 * Method called by the scripting engine to create the scripting broker object
	 */
	public static ESObject makeBrokerObject(Evaluator evaluator, ESObject prototype, ESObject functionPrototype) {
		try {
			// The casts expect an ObjectPrototype and a FunctionPrototype. A ClassCastException is
			// not caught here and reaches the caller unchanged.
			return new GtBrokerObject((ObjectPrototype) prototype, evaluator, (FunctionPrototype) functionPrototype);
		}
		catch (EcmaScriptException ese) {
			ese.printStackTrace();
			throw new ProgrammingError(ese.getMessage());
		}
	}

	public String getESClassName() {
		return esClassname;
	}

	/**
	 * The cheap hash comparison rejects most names first, and equals settles hash collisions.
	 */
	public static boolean matchesTypename(String name, int hash) {
		return (hash == esClassnameHash) && esClassname.equals(name);
	}

	private abstract class BuiltinSystemFunctionString extends BuiltinFunctionObject {
		private static final long serialVersionUID = 1778502002522801123L;

		BuiltinSystemFunctionString(String name, Evaluator evaluator, FunctionPrototype fp) {
			// The declared length is 0, so each wrapped method checks its own argument count.
			super(fp, evaluator, name, 0);
		}

		abstract String applySystemFunction(ESValue[] arguments) throws EcmaScriptException;

		public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
			return new ESString(applySystemFunction(arguments));
		}
	}

	private abstract class BuiltinSystemFunctionBoolean extends BuiltinFunctionObject {
		private static final long serialVersionUID = 1381049873520162111L;

		BuiltinSystemFunctionBoolean(String name, Evaluator evaluator, FunctionPrototype fp) {
			super(fp, evaluator, name, 0);
		}

		abstract boolean applySystemFunction(ESValue[] arguments) throws EcmaScriptException;

		public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
			return ESBoolean.makeBoolean(applySystemFunction(arguments));
		}
	}

	private abstract class BuiltinSystemFunctionArray extends BuiltinFunctionObject {
		private static final long serialVersionUID = 6182950925144565933L;

		BuiltinSystemFunctionArray(String name, Evaluator evaluator, FunctionPrototype fp) {
			super(fp, evaluator, name, 0);
		}

		abstract GtArray applySystemFunction(ESValue[] arguments) throws EcmaScriptException;

		public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
			// GtArray is already an ESValue, so the result is returned without wrapping.
			return applySystemFunction(arguments);
		}
	}

	private void putFunction(BuiltinFunctionObject fo) throws EcmaScriptException {
		putHiddenProperty(fo.getFunctionName(), fo);
	}

	public static String getTypename() {
		return esClassname;
	}

	/**
	 * Prevents this object from being frozen
	 */
	public void freeze() throws TypeError {
		ExceptionService.throwCannotBeFrozen();
	}
}
