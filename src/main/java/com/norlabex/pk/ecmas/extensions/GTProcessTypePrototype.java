/*
 * Exposes a process definition's parameters, results and permissions to scripts as list-returning
 * built-in methods on a process type object. The constructor that takes a BaseProcess fills three
 * lists once: parameters and results are resolved by name against the inherited field list, and
 * permissions are wrapped in new permission prototypes. The other constructors leave all three
 * lists empty. A script call reaches the public callInstanceBuiltInMethod, which tries the private
 * name dispatcher first and hands any other name to the superclass.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.BaseProcess;
import com.norlabex.common.bpd.base.GTPermission;
import com.norlabex.common.bpd.base.GTPermissionEnumeration;
import com.norlabex.common.bpd.base.GTProcessType;
import com.norlabex.common.bpd.base.Parameter;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Prototype class for ProcessTypes. Has methods to get lists of parameters
 * and results.
 */
public class GTProcessTypePrototype extends GTObjectTypePrototype {

	private static final long serialVersionUID = 1L;
	/**
	 * Field prototypes matched to the definition's parameters, kept in parameter order; filled
	 * only by the BaseProcess constructor.
	 */
	private final List<GTFieldPrototype>		parameterList;
	/**
	 * Field prototypes matched to the definition's results, in result order; a result name with no
	 * matching field adds a null entry.
	 */
	private final List<GTFieldPrototype>		resultList;
	/**
	 * Permission prototypes built from a ProcessDefinition's permissions; stays empty for any
	 * other kind of BaseProcess.
	 */
	private final List<GTPermissionPrototype>	permissionList;

	public GTProcessTypePrototype(GTProcessTypeConstructor	constructor,
			ESObject				prototype,
			Evaluator				evaluator)
			throws EcmaScriptException {
		super(constructor, prototype, evaluator);
		this.parameterList	= new ArrayList<GTFieldPrototype>();
		this.resultList		= new ArrayList<GTFieldPrototype>();
		this.permissionList	= new ArrayList<GTPermissionPrototype>();
	}

	public GTProcessTypePrototype(GTProcessTypeConstructor	constructor,
			ESObject				prototype,
			Evaluator				evaluator,
			BaseProcess				processDefinition)
			throws EcmaScriptException {
		// The superclass must be set up first, because getFieldList below reads the fields it
		// builds from the same definition.
		super(constructor, prototype, evaluator, processDefinition);
		this.parameterList	= new ArrayList<GTFieldPrototype>();
		this.resultList		= new ArrayList<GTFieldPrototype>();
		this.permissionList	= new ArrayList<GTPermissionPrototype>();

		// get array of parameters
		Parameter[] parameters = processDefinition.getParameters();
		if (parameters != null) {
			addParametersToParameterList(parameters);
		}
		
		Result[] results = processDefinition.getResults();
		if (results != null) {
			// Results are resolved the same way as parameters: a lookup by name in a map built
			// from the current field list.
			List<GTFieldPrototype> fieldList = getFieldList();
			Map<String, GTFieldPrototype> fieldMap = createFieldMap(fieldList);
			for (Result result : results) {
				String paramName = result.getName();
				resultList.add(fieldMap.get(paramName));
			}
		}
		
		// Only a ProcessDefinition carries permissions, so other BaseProcess types skip this block
		// entirely.
		if (processDefinition instanceof ProcessDefinition) {
			GTPermissionEnumeration permissionEnum =
				((ProcessDefinition) processDefinition).getPermissions();
			if (permissionEnum != null) {
				GTPermission[] permissions = permissionEnum.getPermissionss();
				// A null array from getPermissionss would make Arrays.asList throw, so this step
				// relies on the enumeration always returning an array.
				List<GTPermission> permissionsList = Arrays.asList(permissions);
				for (GTPermission permission : permissionsList) {
					// Each permission gets its own constructor and prototype, both built with the
					// same prototype object and evaluator passed to this constructor.
					GTPermissionConstructor permissionConstructor =
					new GTPermissionConstructor(prototype, evaluator, prototype, permission);
					GTPermissionPrototype permissionPrototype =
					new GTPermissionPrototype(permissionConstructor, prototype, evaluator, permission);
					permissionList.add(permissionPrototype);
				}
			}

		}
	}

	/**
	 * Builds the name map once and then appends, for each parameter in order, the field with the
	 * same name; for example, fields a, b, c and parameters c, a give parameterList [c, a].
	 */
	private void addParametersToParameterList(Parameter[] parameters) {
		List<GTFieldPrototype> fieldList = getFieldList();
		Map<String, GTFieldPrototype> fieldMap = createFieldMap(fieldList);
		// loop over array and add each parameter to the list
		for (Parameter parameter : parameters) {
			String paramName = parameter.getName();
			parameterList.add(fieldMap.get(paramName));
		}
	}

	/**
	 * Indexes fields by name; when two fields share a name, the later one in the list wins,
	 * because put overwrites the earlier entry.
	 */
	private Map<String, GTFieldPrototype> createFieldMap(List<GTFieldPrototype> fieldList) {
		Map<String, GTFieldPrototype> fieldMap = new HashMap<String, GTFieldPrototype>();
		for (GTFieldPrototype field : fieldList) {
			fieldMap.put(field.getName(), field);
		}
		return fieldMap;
	}

	public GTProcessTypePrototype(
			ESObject					pPrototype,
			GtEvaluator					pEvaluator) {
		super(pPrototype, pEvaluator);
		this.parameterList	= new ArrayList<GTFieldPrototype>();
		this.resultList		= new ArrayList<GTFieldPrototype>();
		this.permissionList	= new ArrayList<GTPermissionPrototype>();
	}

	/**
	 * Returns a new, empty list from the evaluator without adding parameterList; the script method
	 * getParameterFields goes through the private getParameters(Evaluator) instead, which fills
	 * the list.
	 */
	public RecordDefinitionPrototype getParameters()
			throws EcmaScriptException {
		return (RecordDefinitionPrototype) ((GtEvaluator)getEvaluator()).newGTList();
	}

	/**
	 * The cached hash is compared first as a cheap filter, and the string comparison then confirms
	 * the name; null means the name is not one of these three methods.
	 */
	private ESValue callInstanceBuiltInMethod(
			Evaluator	evaluator,
			String		functionName,
			int			hash)
		throws EcmaScriptException
	{
		if (hash == GTProcessType.esIMgetParameterFieldsHash && functionName.equals("getParameterFields"))
		{
			return getParameters(evaluator);
		}
		else if (hash == GTProcessType.esIMgetResultFieldsHash && functionName.equals("getResultFields"))
		{
			return getResults(evaluator);
		}
		else if (hash == (GTProcessType.esIMgetPermissionsHash) && functionName.equals("getPermissions"))
		{
			return getPermissions(evaluator);
		}
		
		return null;
	}

	/**
	 * A null from the private dispatcher means the name was not handled, so the call falls through
	 * to the superclass.
	 */
	public ESValue callInstanceBuiltInMethod(
			Evaluator	evaluator,
			ESObject	target,
			String		functionName,
			int			hash,
			ESValue[]	arguments)
		throws EcmaScriptException
	{
		ESValue retval = callInstanceBuiltInMethod(evaluator, functionName, hash);
		if (retval == null) {
			retval = ESUndefined.theUndefined;
			retval = super.callInstanceBuiltInMethod(
					evaluator, target, functionName, hash, arguments);
		}
		return retval;
	}
	/**
	 * Builds a new list from the evaluator on every call and adds the stored result fields to it.
	 */
	private RecordDefinitionPrototype getResults(Evaluator evaluator) throws EcmaScriptException {
		ListDefinitionPrototype returnList = (ListDefinitionPrototype) ((GtEvaluator)evaluator).newGTList();
		returnList.addAll(resultList);
		return returnList;
	}
	/**
	 * Same pattern as getResults, but adds the parameter fields.
	 */
	private RecordDefinitionPrototype getParameters(Evaluator evaluator) throws EcmaScriptException {
		ListDefinitionPrototype returnList = (ListDefinitionPrototype) ((GtEvaluator)evaluator).newGTList();
		returnList.addAll(parameterList);
		return returnList;
	}
	
	/**
	 * Same pattern as getResults, but adds the permission prototypes.
	 */
	private RecordDefinitionPrototype getPermissions(Evaluator evaluator) throws EcmaScriptException {
		ListDefinitionPrototype returnList = (ListDefinitionPrototype) ((GtEvaluator)evaluator).newGTList();
		returnList.addAll(permissionList);
		return returnList;
	}
	/**
	 * Reports this object to reflection code as a process type rather than a record type.
	 */
	protected ESString getReflectionType() {
		return GTReflectionObject.PROCESS_TYPE_STRING;
	}

}
