package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESNull;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.SQLType;
import com.norlabex.common.bpd.base.StoredProcedure;
import com.norlabex.common.bpd.base.StoredProcedureParameter;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GTHolderObject;
import com.norlabex.pk.ecmas.extensions.ObjectTranslator;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.systemProperties.SystemProperties;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * This is the super class for extensions to JDBCStoredProcedureProvider that make
 * use of OCI Extensions to JDBC.
 */
public class OCIStoredProcedureProvider extends JDBCStoredProcedureProvider {

	private static final ObjectTranslator objectTranslator = new ObjectTranslator();

	/**
	 * This is the method we use to get the underlying physical connection from the one that was
	 * passed in.  We then use reflection to call the WLConnection.getVendorConnection and, if they
	 * classes aren't there, we just return null.</br>
	 *
	 * @param connection
	 * @return a Connection object corresponding to the OCI physical connection
	 */
	private Connection getUnderlyingConnectionFromWebLogic(Connection connection) {
		Connection physicalConnection = null;
		try {
			Class webLogicConnection = getClass("weblogic.jdbc.extensions.WLConnection");
			// A connection that is not this container's wrapper leaves the result null, and the
			// call then fails in callStoredProcedure.
			if (webLogicConnection != null && webLogicConnection.isInstance(connection)) {
				// Null args and null argTypes make getMethod look up the no-parameter overload.
				physicalConnection = (Connection) invokeMethod("weblogic.jdbc.extensions.WLConnection", "getVendorConnection", connection, null, null);
			}
		} catch (Exception e) {
			ShipsLog.out.asError("OCIStoredProcedureProvider - Failed to obtain physical connection");
			ShipsLog.out.asError(e);
			return null;
		}
		return physicalConnection;
	}

	/**
	 * Class.forName never returns null. A container class that is not on the class path throws
	 * ClassNotFoundException, which the callers catch and turn into a null connection.
	 */
	Class getClass(String className) throws ClassNotFoundException {
		return Class.forName(className);
	}

	/**
	 * This is the method we use to get the underlying physical connection from the one that was
	 * passed in.  We then use reflection to call the WrappedConnection.getUnderlyingConnection and, if they
	 * classes aren't there, we just return null.</br>
	 *
	 * @param connection
	 * @return a Connection object corresponding to the OCI physical connection
	 */
	Connection getUnderlyingConnectionFromJBoss(Connection connection) {
		Connection physicalConnection = null;

		try {
			String jbossJDBCWrappedConnectionClass = "org.jboss.jca.adapters.jdbc.WrappedConnection";
			Class jbossWrappedConnection = getClass(jbossJDBCWrappedConnectionClass);
			if (jbossWrappedConnection != null && jbossWrappedConnection.isInstance(connection)) {
				physicalConnection = (Connection) invokeMethod(jbossJDBCWrappedConnectionClass, "getUnderlyingConnection", connection, null, null);
			}
		} catch (Exception e) {
			ShipsLog.out.asError("OCIStoredProcedureProvider - Failed to obtain physical connection");
			ShipsLog.out.asError(e);
			return null;
		}
		return physicalConnection;
	}

	/**
	 * Websphere is a bit weird in that it has two different types of connections
	 * and the type depends on which major version of websphere that you're running.
	 * Therefore this deals with both all the releases.
	 */
	private Connection getUnderlyingConnectionFromWebSphere(Connection wrappedConnection) {
		Connection physicalConnection = null;
		try {
			ClassLoader classLoader = this.getClass().getClassLoader();
			Class websphere4ProxyClass = classLoader.loadClass("com.ibm.ejs.cm.proxy.ConnectionProxy");
			Class wrappedConnectionClass = wrappedConnection.getClass();
			if (websphere4ProxyClass.isAssignableFrom(wrappedConnectionClass)) {
				Method websphere4Method = websphere4ProxyClass.getMethod("getPhysicalConnection", (Class[]) null);
				physicalConnection = (Connection) websphere4Method.invoke(wrappedConnection, (Object[]) null);
			} else {
				Class websphere5AdapterClass = classLoader.loadClass("com.ibm.ws.rsadapter.jdbc.WSJdbcConnection");
				Class websphere5AdapterUtilClass = classLoader.loadClass("com.ibm.ws.rsadapter.jdbc.WSJdbcUtil");
				if (websphere5AdapterClass.isAssignableFrom(wrappedConnectionClass)) {
					// The lookup uses the declared adapter type rather than the runtime subclass,
					// because getNativeConnection is declared with that parameter type.
					Method websphere5Method = websphere5AdapterUtilClass.getMethod("getNativeConnection", websphere5AdapterClass);
					// Method is static so won't use instance
					physicalConnection = (Connection) websphere5Method.invoke(null, wrappedConnection);
				} else {
					ShipsLog.out.asError("OCIStoredProcedureProvider - unknown type of connection - " + wrappedConnectionClass.getName());

				}
			}
			// This is logged but still returns null. The caller is what rejects it.
			if (physicalConnection == null) {
				ShipsLog.out.asError("OCIStoredProcedureProvider - websphere physical connection returned was null");
			}

		} catch (Exception e) {
			ShipsLog.out.asError("OCIStoredProcedureProvider - Failed to obtain physical connection");
			ShipsLog.out.asError(e);
			return null;
		}
		return physicalConnection;
	}

	private Connection getUnderlyingConnection(Connection connection) {
		String containerTypeString = SystemProperties.getValue("kernel.j2ee.container");

		if (containerTypeString.equalsIgnoreCase("jboss")) {
			return getUnderlyingConnectionFromJBoss(connection);
		} else if (containerTypeString.equalsIgnoreCase("websphere")) {
			ShipsLog.out.asDebug("OCIStoredProcedureProvider - Getting websphere connection");
			return getUnderlyingConnectionFromWebSphere(connection);
		} else if (containerTypeString.equalsIgnoreCase("weblogic")) {
			ShipsLog.out.asDebug("OCIStoredProcedureProvider - Getting weblogic connection");
			return getUnderlyingConnectionFromWebLogic(connection);
		}

		// Any other container value gives null, and callStoredProcedure turns that into an
		// EcmaScriptException. The match ignores case, so "JBoss" and "jboss" both pick the same
		// branch.
		ShipsLog.out.asError("OCIStoredProcedureProvider - unsupported application server " + containerTypeString);
		return null;
	}

	@Override
	public ESValue callStoredProcedure(StoredProcedure storedProcedure, ESValue[] args, Connection connection, IEcmascriptInterpreter evaluator, int timeout)
			throws EcmaScriptException, SQLException {

		// All later binding and OCI calls run on the physical connection. The container wrapper
		// goes no further than this point.
		Connection physicalConnection = getUnderlyingConnection(connection);

		if (physicalConnection == null) {
			throw new EcmaScriptException("Couldn't call the stored procedure '" + storedProcedure.getFullyQualifiedName() + "' "
					+ "since couldn't get OCI DB connection.\n" + "At present this feature is only supported when running on JBoss, WebSphere and WebLogic.");
		}
		return super.callStoredProcedure(storedProcedure, args, physicalConnection, evaluator, timeout);
	}

	protected static Method getMethod(String className, String methodName, Class argumentTypes[]) throws EcmaScriptException {
		Class classObj = null;
		Method method = null;

		try {
			classObj = Class.forName(className);
		} catch (ClassNotFoundException e) {
			ShipsLog.out.asError(e);
			throw new EcmaScriptException("Couldn't get method '" + methodName + "' since couldn't find the class '" + className + "'", e);
		}

		try {
			method = classObj.getMethod(methodName, argumentTypes);
		} catch (SecurityException e) {
			ShipsLog.out.asError(e);
			throw new EcmaScriptException("Couldn't get method '" + methodName + "' since it is not visible.", e);
		} catch (NoSuchMethodException e) {
			ShipsLog.out.asError(e);
			throw new EcmaScriptException("Couldn't get method '" + methodName + "' since method doesn't exist.", e);
		}

		return method;
	}


	/**
	 * Method to invoke a given method by reflection.
	 * Mainly utilized to invoke the different OCI-specific stored procedure methods
	 *
	 * @param className The fully qualified name of the class that encloses the method
	 * @param methodName We assume that the given method is public
	 * @param instance The instance on which the method to be invoked is defined.
	 * The instance must be of a class that is assignable to the type of the given class.
	 * If null then we assume the method is static.
	 * @param args Arguments to be passed to the given method.
	 * @param argTypes An array that specifies the types of the arguments that are being
	 * passed as specified by the args parameter.  If the argument types are not given then
	 * the types are determined by the types of the objects given in the args.  This is to ensure
	 * that the correct method is used in the event of overloading.
	 * @return The object returned by the given method.
	 *
	 * @throws EcmaScriptException If the class cannot be found or if the method cannot be found or
	 * if the method cannot be invoked because of the wrong types of arguments are found.
	 */
	protected Object invokeMethod(String className, String methodName, Object instance, Object[] args, Class[] argTypes) throws EcmaScriptException {
		Class[] validatedArgTypes = null;
		// When no types are given they come from the runtime classes. An Integer argument
		// therefore looks for an Integer parameter, not an int one, which is why the OCI helpers
		// below always pass explicit Integer.TYPE arrays. Null args give null types, which selects
		// the no-parameter overload.
		if (argTypes == null) {
			if (args != null) {
				validatedArgTypes = new Class[args.length];
				for (int i = 0; i < args.length; i++) {
					// Assume the argument types match the argument objects.
					// (There may be a problem here when a primitive is being passed.)
					validatedArgTypes[i] = args[i].getClass();
				}
			}
		} else {
			validatedArgTypes = argTypes;
		}

		Method method = getMethod(className, methodName, validatedArgTypes);
		try {
			// Reflection unboxes Integer arguments to int parameters. The instance is null only
			// for static methods.
			return method.invoke(instance, args);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new EcmaScriptException("Couldn't invoke method '" + methodName + "' since illegal arguments were supplied.", e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new EcmaScriptException("Couldn't invoke method '" + methodName + "'.  Most likely the method isn't visible.", e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new EcmaScriptException("Couldn't invoke method '" + methodName + "'.  Most likely the method does not exist on the given instance.", e);
		}

	}

	/**
	 * Convenience method that will make the call to invokeMethod with className set to
	 * the OCI driver's CallableStatement implementation
	 *
	 * @param methodName
	 * @param instance
	 * @param args
	 * @param argTypes
	 * @return the object returned by the invoked method
	 * @throws EcmaScriptException
	 *
	 * @see #invokeMethod(String, String, Object, Object[], Class[])
	 */
	protected Object invokeOCIMethod(String methodName, Object instance, Object[] args, Class[] argTypes) throws EcmaScriptException {
		// Methods are resolved on this class by name, so cs must be an instance of it. Otherwise
		// invoke throws IllegalArgumentException, which is reported as an EcmaScriptException.
		return invokeMethod("oracle.jdbc.driver.OracleCallableStatement", methodName, instance, args, argTypes);
	}

	/**
	 * Invokes the OCI stored procedure <code>setPlsqlIndexTable</code> method with the arguments specified.
	 *
	 * @param cs
	 * @param args The arguments of the function in the order specified
	 * by the function prototype:
	 * <ol>
	 * <li> Integer index of the stored procedure parameter.
	 * <li> Object which specifies the internal Java object that needs to be set.
	 * This will either be a primitive array e.g. String[], int[] etc. or a <code>Object[]</code>
	 * if the element type is an object e.g. java.sql.Date[]
	 * <li> Integer maxElemCnt specifies the size of the table
	 * <li> Integer curElemCnt specifies the current number of elements in the table.
	 * <li> Integer elemSqltype specifies the element SQL type.
	 * <li> Integer elemMaxLen specifies the element type's size.
	 * </ol>
	 * @throws EcmaScriptException If invoking the method fails.
	 */
	protected void invokeSetPlsqlTable(CallableStatement cs, Object[] args) throws EcmaScriptException {
		// Define the arguments of the method
		Class[] argumentTypes = { java.lang.Integer.TYPE, Object.class, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE };

		// The args must follow the argumentTypes order: index, data, max count, current count,
		// element type, element size. setValue builds them in exactly that order. All but the data
		// are primitive int, so Integer values are unboxed.
		invokeOCIMethod("setPlsqlIndexTable", cs, args, argumentTypes);
	}

	/**
	 * Invokes the OCI stored procedure <code>getPlsqlIndexTable</code> method with the arguments specified.
	 *
	 * @param cs
	 * @param index The parameter index of the PL/SQL table parameter.
	 * @return an Object that corresponds to a primitive type array or an array of Objects.
	 * @throws EcmaScriptException If invoking the method fails.
	 */
	protected Object invokeGetPlsqlTable(CallableStatement cs, int index) throws EcmaScriptException {
		Class[] argTypes = { java.lang.Integer.TYPE };
		return invokeOCIMethod("getPlsqlIndexTable", cs, new Object[] { index }, argTypes);
	}

	protected void registerPLSQLTable(CallableStatement cs, int parameterIndex, SQLType elementType, int maxRecords) throws EcmaScriptException {
		Integer paramIndex = parameterIndex;
		Integer maxSize = maxRecords;
		Integer elementTypeCode = DBTypeMapper.getJavaSQLType(elementType.getType());
		Integer elementMaxSize = elementType.getSize();
		// The order matches argumentTypes: index, capacity, element type code, element size.
		// Capacity comes from the bound PLSQLTablePrototype.
		Object[] arguments = { paramIndex, maxSize, elementTypeCode, elementMaxSize };
		Class[] argumentTypes = { java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE };
		invokeOCIMethod("registerIndexTableOutParameter", cs, arguments, argumentTypes);
	}

	/**
	 * Returns true when a result was registered at position 1, and false when the procedure has no
	 * result type.
	 */
	protected boolean registerResult(CallableStatement cs, StoredProcedure storedProcedure, ESValue[] args) throws EcmaScriptException {
		SQLType resultType = storedProcedure.getResultType();
		if (resultType != null) {
			try {
				switch (resultType.getType()) {
				// Codes 20 and 25 both register the OracleTypes.CURSOR value, read by reflection.
				case 20:
				case 25:
					int oracleTypesCursor = getOracleTypesCursor();
					cs.registerOutParameter(1, oracleTypesCursor);
					return true;
				case 24:
					// The table that receives a returned PL/SQL table is taken from args[0]. Its
					// capacity sizes the registered out table.
					if (!(args[0] instanceof PLSQLTablePrototype)) {
						throw new EcmaScriptException("Error: Tried to call stored procedure returning PL/SQL Table with a non-PLSQLTable object bound.");
					} else {
						PLSQLTablePrototype plTable = (PLSQLTablePrototype) args[0];
						SQLType elementType = resultType.getElementType();
						registerPLSQLTable(cs, 1, elementType, plTable.getCapacity());
					}
					return true;
				default:
					cs.registerOutParameter(1, DBTypeMapper.getJavaSQLType(resultType.getType()));
					return true;
				}
			} catch (SQLException sqle) {
				throw new EcmaScriptException("Could not register result as an out parameter", sqle);
			}
		}
		return false;
	}

	/**
	 * We modify this in the OCI extension to allow for PL/SQL table parameters that are bound
	 * to a GTPLSQLTable in EcmaScript
	 */
	protected void setInParameter(CallableStatement cs, int index, int paramsStart, StoredProcedureParameter param, ESValue[] args) throws EcmaScriptException, SQLException {
		// Code 24 bypasses the base in-parameter handling. args is offset by paramsStart, so for
		// example index 3 with paramsStart 2 reads args[1].
		if (param.getParameterType().getType() == 24) {
			setValue(cs, index, param, args[index - paramsStart]);
		} else {
			super.setInParameter(cs, index, paramsStart, param, args);
		}
	}

	protected void registerOutParameter(CallableStatement cs, int index, StoredProcedureParameter param, ESValue[] args) throws SQLException, EcmaScriptException {
		SQLType paramType = param.getParameterType();
		if (paramType.getType() == 20) {
			int oracleTypesCursor = getOracleTypesCursor();
			cs.registerOutParameter(index, oracleTypesCursor);
		} else if (paramType.getType() == 24) {
			SQLType elementType = paramType.getElementType();
			// Parameter indexes are 1-based and args is 0-based, so index 2 reads args[1].
			if (!(args[index - 1] instanceof PLSQLTablePrototype)) {
				throw new EcmaScriptException("Error: Tried to call stored procedure with PL/SQL Table out parameter[" + index + "] with a non-PLSQLTable object bound.");
			} else {
				PLSQLTablePrototype plTable = (PLSQLTablePrototype) args[index - 1];
				registerPLSQLTable(cs, index, elementType, plTable.getCapacity());
			}
		} else {
			cs.registerOutParameter(index, DBTypeMapper.getJavaSQLType(param.getParameterType().getType()));
		}
	}

	/**
	 * Cached only after a successful lookup. A failed lookup is tried again on the next call.
	 */
	private Integer cursorConstant = null;

	/**
	 * Gets the value of oracle.jdbc.OracleTypes.CURSOR by using reflection.
	 *
	 * @return the value of oracle.jdbc.OracleTypes.CURSOR
	 * @throws EcmaScriptException if the class or field cannot be found or read
	 */
	private int getOracleTypesCursor() throws EcmaScriptException {
		if (cursorConstant == null) {
			try {
				Class oracleTypes = getClass("oracle.jdbc.OracleTypes");
				Field f = oracleTypes.getField("CURSOR");
				// CURSOR is a static field, so no receiver is needed.
				cursorConstant = f.getInt(null);
			} catch (ClassNotFoundException e) {
				throw new EcmaScriptException("Could not find class oracle.jdbc.OracleTypes", e);
			} catch (NoSuchFieldException e) {
				throw new EcmaScriptException("Could not find field CURSOR in class oracle.jdbc.OracleTypes", e);
			} catch (IllegalAccessException e) {
				throw new EcmaScriptException("Problem getting value of field CURSOR in class oracle.jdbc.OracleTypes", e);
			}
		}
		return cursorConstant.intValue();
	}

	protected Object preparePLSQLTableData(ESValue value, SQLType elementType) throws EcmaScriptException {
		Object arrayData = null;
		int javaSQLType = DBTypeMapper.getJavaSQLType(elementType.getType());
		if (value instanceof ListDefinitionPrototype) {
			List list = (List) value.toJavaObject();
			if (list.size() == 0) {
				arrayData = Array.newInstance(DBTypeMapper.getClassForJavaSQLType(javaSQLType), 0);
			} else {
				Object firstElement = ((ESValue) list.get(0)).toJavaObject();
				// The array type comes from the first element, so every element must share its
				// class. A mismatch makes Array.set throw, and that is reported with the offending
				// value. An empty list instead uses the class mapped from the SQL type.
				Class elementClass = DBTypeMapper.getClassForJavaInstance(firstElement);
				arrayData = Array.newInstance(elementClass, list.size());
				Object val = null;
				try {
					for (int i = 0; i < list.size(); i++) {
						val = ((ESValue) list.get(i)).toJavaObject();
						Array.set(arrayData, i, val);
					}
				} catch (Exception e) {
					throw new EcmaScriptException("Error: tried to set a PL/SQLTable with value \"" + val + "\"" + " of incorrect type \"" + DBTypeMapper.getClassForJavaInstance(val) + "\""
							+ " instead of \"" + arrayData.getClass().getComponentType() + "\"", e);
				}
			}
		} else {
			// Only ListDefinitionPrototype values are accepted.
			throw new EcmaScriptException("Error, PL/SQL Table stored procedure parameters must be given as either a GTList or a GTPLSQLTable");
		}
		return arrayData;
	}

	protected void setValue(CallableStatement cs, int index, StoredProcedureParameter param, ESValue value) throws EcmaScriptException, SQLException {
		SQLType sqlType = param.getParameterType();
		int sqlTypeCode = DBTypeMapper.getJavaSQLType(sqlType.getType());
		// Only a mapped code of 24 takes the PL/SQL table path. Every other type uses the base
		// binding.
		if (sqlTypeCode != 24) {
			// Just use base version
			super.setValue(cs, index, param, value);
			return;
		}
		// If we reached here then the parameter bound expects an OCI PL/SQL Table.
		// Treat the GTPLSQLTablePrototype objects specially since we need to know
		// the capacity.
		if (value == null || value.equals(ESNull.theNull) || value.equals(ESUndefined.theUndefined) || (value instanceof GTHolderObject && ((GTHolderObject) value).getValue() == null)) {
			cs.setNull(index, sqlTypeCode);
		} else {
			SQLType elementType = sqlType.getElementType();
			Object arrayData = preparePLSQLTableData(value, elementType);
			Integer arrayDataLen = Array.getLength(arrayData);
			Integer maxDataLen = null;
			// A PLSQLTablePrototype may declare a capacity above its element count. A plain list
			// uses its length for both, so 3 elements give max 3 and current 3.
			if (value instanceof PLSQLTablePrototype) {
				maxDataLen = ((PLSQLTablePrototype) value).getCapacity();
			} else {
				maxDataLen = arrayDataLen;
			}
			Integer elementJavaCode = DBTypeMapper.getJavaSQLType(elementType.getType());
			Integer elementSize = elementType.getSize();
			Object[] arguments = { index, arrayData, maxDataLen, arrayDataLen, elementJavaCode, elementSize };
			invokeSetPlsqlTable(cs, arguments);
		}
	}

	protected void getValue(CallableStatement cs, int index, int type, ESValue value, IEcmascriptInterpreter evaluator, StatementCloser closer) throws EcmaScriptException,
			SQLException {
		switch (type) {
		case 20:
			if (!(value instanceof GTResultSetHolderPrototype)) {
				throw new EcmaScriptException("Error: Tried to retrieve a result set out value with a non-result set holder parameter");
			}
			GTResultSetObject val = new GTResultSetObject(evaluator, (ResultSet) cs.getObject(index), closer);
			((GTResultSetHolderPrototype) value).setValue(val);
			break;
		case 24:
			if (!(value instanceof PLSQLTablePrototype)) {
				throw new EcmaScriptException("Error: Tried to call a PL/SQL Table stored procedure with a non-list parameter");
			}
			ListDefinitionPrototype list = (ListDefinitionPrototype) value;
			// Cleared first so that no entries from an earlier call remain mixed with the returned
			// rows.
			list.clear();
			Object table = invokeGetPlsqlTable(cs, index);
			int length = Array.getLength(table);
			for (int i = 0; i < length; i++) {
				list.add(getObjectTranslator().toJavaScriptValue((Evaluator) evaluator, Array.get(table, i)));
			}
			break;
		default:
			super.getValue(cs, index, type, evaluator, closer);
		}
	}

	@Override
	protected boolean returnsResult(StoredProcedure storedProcedure) {
		// Any non-null result type counts, including ones handled by the default branch.
		return storedProcedure.getResultType() != null;
	}

	/**
	 * If this stored procedure returns a result then populate accordingly
	 * otherwise let the super class handle it.
	 *
	 */
	protected ESValue getResult(CallableStatement cs, StoredProcedure storedProcedure, IEcmascriptInterpreter evaluator) throws EcmaScriptException {
		SQLType resultType = storedProcedure.getResultType();
		if (resultType != null) {
			try {
				if (resultType.getType() == 20) {
					// Ensure the stored procedure has been run
					cs.execute();

					ResultSet rs = (ResultSet) cs.getObject(1);
					return createResultSet(evaluator, rs);
				} else if (resultType.getType() == 25) {
					// ensure the stored procedure has been run
					cs.execute();

					ResultSet initialRS = (ResultSet) cs.getObject(1);
					// The statement is passed along so that further result sets can be read after
					// this first one.
					return createMultiResultSet(evaluator, cs, initialRS);
				}
			} catch (SQLException sqle) {
				throw new EcmaScriptException("Could not get result", sqle);
			}
		}
		return super.getResult(cs, storedProcedure, evaluator);
	}

	/* We modify to allow OCI parameter types. */
	protected void getOutParameter(CallableStatement cs, int index, StoredProcedureParameter param, ESValue value, IEcmascriptInterpreter evaluator, StatementCloser closer)
			throws EcmaScriptException, SQLException {
		switch (param.getParameterType().getType()) {
		case 20:
		case 24: {
			// getValue switches on the mapped code, not on the raw parameter type.
			int paramType = DBTypeMapper.getJavaSQLType(param.getParameterType().getType());
			getValue(cs, index, paramType, value, evaluator, closer);
			break;
		}
		default:
			super.getOutParameter(cs, index, param, value, evaluator, closer);

		}
	}

	private ObjectTranslator getObjectTranslator() {
		return objectTranslator;
	}
}
