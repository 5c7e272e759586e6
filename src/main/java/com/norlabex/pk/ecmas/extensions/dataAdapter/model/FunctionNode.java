/*
 * Runs one method call inside a data graph and keeps its arguments and result as readable fields.
 * The call may be a constructor, a built-in class or instance method, or a user-defined method.
 * execute() first decides whether the method name is a constructor, then tries the built-in class
 * and instance checks in turn, and otherwise takes the user-defined path. That path picks
 * parameter names from whichever definition kind the record is (data adapter, SOAP, remote, fetch,
 * Java bean, interface) and falls back to a located procedure. Argument values arrive through
 * setField into parameterValues, and constructArgs reads them in declared parameter order; out and
 * in/out values are copied back after the call. When iterating, the same call repeats once per
 * element of a source list within a start/stop/step range, so the iterator fields must be set
 * before execute.
 */
package com.norlabex.pk.ecmas.extensions.dataAdapter.model;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.BeanProcedureParameter;
import com.norlabex.common.bpd.base.ClassProcedureSignatures;
import com.norlabex.common.bpd.base.DataAdapter;
import com.norlabex.common.bpd.base.DataGraph;
import com.norlabex.common.bpd.base.Definition;
import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.FetchProcedure;
import com.norlabex.common.bpd.base.FetchProcedures;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.InstanceProcedureSignatures;
import com.norlabex.common.bpd.base.InterfaceDefinition;
import com.norlabex.common.bpd.base.JavaBeanObject;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ParameterDataNode;
import com.norlabex.common.bpd.base.ParameterList;
import com.norlabex.common.bpd.base.ParentInterfaces;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcedureMapping;
import com.norlabex.common.bpd.base.ProcedureSignature;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.bpd.base.Referenceable;
import com.norlabex.common.bpd.base.RemoteObject;
import com.norlabex.common.bpd.base.RemoteParameter;
import com.norlabex.common.bpd.base.RemoteProcedure;
import com.norlabex.common.bpd.base.SoapInputMessage;
import com.norlabex.common.bpd.base.SoapObject;
import com.norlabex.common.bpd.base.SoapProcedure;
import com.norlabex.common.bpd.base.Superclass;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.implementation.ObjectDefinition;
import com.norlabex.common.bpd.interfaces.IInterfaceDefinition;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GTBooleanHolderPrototype;
import com.norlabex.pk.ecmas.extensions.GTDateHolderPrototype;
import com.norlabex.pk.ecmas.extensions.GTDecimalHolderPrototype;
import com.norlabex.pk.ecmas.extensions.GTFloatHolderPrototype;
import com.norlabex.pk.ecmas.extensions.GTHolderObject;
import com.norlabex.pk.ecmas.extensions.GTIntegerHolderPrototype;
import com.norlabex.pk.ecmas.extensions.GTStringHolderPrototype;
import com.norlabex.pk.ecmas.extensions.IDataGraphCallable;
import com.norlabex.pk.ecmas.extensions.IExecutionScope;
import com.norlabex.pk.ecmas.extensions.InExecutionScope;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.ObjectTranslator;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.dataAdapter.GTDataAdapter;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.jdbc.GTResultSetHolderPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Node that invokes one method on the record type it references and exposes the arguments, the
 * result and the iterator settings as fields.
 */
public class FunctionNode extends RecordNode {

    /**
     * Method to call; it is also compared with the type name to decide whether this node is a
     * constructor call.
     */
    private final String methodName;

    /**
     * True when the call targets a class (static) method rather than an instance method.
     */
    private final boolean classMethod;

    /**
     * Argument names for built-in calls as free text; getParameterNames splits it on every comma
     * and every space, so "a, b" gives the names a and b.
     */
    private final String parameterNames;

    /**
     * Value of the latest call; when iterating it ends up holding the value from the final
     * iteration.
     */
    protected ESValue result;

    /**
     * Field name to ESValue map holding argument values set through setField, out values copied
     * back after calls, and, when iterating, the numeric iterator fields as well.
     */
    private final HashMap parameterValues;

    /**
     * When true, execute repeats the call over sourceList instead of calling once.
     */
    private final boolean iterating;

    /**
     * Name of the parameter that receives each list element while iterating; if no parameter has
     * this name, every iteration uses the same arguments.
     */
    private final String listParameterName;

    /**
     * List iterated over; it is set through the ".sourceList" field and must be set before execute
     * runs when iterating.
     */
    private ListDefinitionPrototype sourceList;

    /**
     * Optional list that collects each iteration's result; when it is null, results are not
     * gathered.
     */
    private ListDefinitionPrototype destinationList;

    /**
     * First index visited; it is clamped into 0..list size by checkIteratorLimits.
     */
    private int startIndex = 0;

    /**
     * Exclusive bound when stepping up and inclusive bound when stepping down; the default -1,
     * like any negative value or one past the list size, becomes the list size.
     */
    private int stopIndex = -1;

    /**
     * Index increment per iteration; zero is replaced by 1 or -1 depending on whether stop lies
     * above start.
     */
    private int step = 1;

    /**
     * Stores the call configuration only; parameterValues starts empty, so any argument never set
     * reaches the call as undefined.
     */
    public FunctionNode(final int ID, final IEcmascriptInterpreter evaluator, final RecordDefinitionReference recordDefinitionReference, final String methodName, final boolean classMethod, final boolean iterating, final String listParameterName, final String parameterNames, final boolean builtIn, final int sector, final String condition,
                        final FieldDefinition[] conditionParameters) {

        super(ID, evaluator, recordDefinitionReference, false, false, builtIn, sector, condition, conditionParameters);

        this.methodName = methodName;
        this.classMethod = classMethod;
        this.parameterNames = parameterNames;
        parameterValues = new HashMap();
        this.iterating = iterating;
        this.listParameterName = listParameterName;

    }

    /**
     * Dispatches to exactly one of the four call paths and then records debug state. Every
     * built-in type is caught by one of the first three branches, so the user-defined path only
     * runs for non-built-in types.
     */
    public void execute() throws EcmaScriptException {

        // Limits are normalized before any branch runs, so every branch's loop sees the same
        // clamped start, stop and step.
        if (iterating) {
            checkIteratorLimits();
        }

        // A call is a constructor when the method name equals the type name; this check comes
        // before the class-method checks.
        if (isConstructor()) {

            if (builtInType) {
                executeBuiltInConstructor();
            } else {
                executeUserDefinedConstructor();
            }

        } else if (classMethod && isBuiltInClassMethod()) {

            // For non-built-in types, this branch is taken only when no user-defined class
            // procedure of that name exists, so user procedures win over built-in ones.
            executeBuiltInClassMethod();

        } else if (isBuiltInInstanceMethod()) {

            executeBuiltInInstanceMethod();

        } else {

            // Both built-in checks failed, so the method is looked up among user-defined
            // procedures.
            executeUserDefinedMethod();
        }

        // State is stored only after the call, so the recorded fields include the new result and
        // any copied-back out values.
        if (debugging()) {
            storeStateData();
        }
    }

    /**
     * Builds the field list from argument names currently in parameterValues plus the dotted
     * special fields; the iterator names are included only for iterating nodes, and ".instance" is
     * always last.
     */
    public List getFieldNames() {

        List names = new LinkedList();
        names.addAll(parameterValues.keySet());
        names.add(".result");
        if (iterating) {
            names.add(".sourceList");
            names.add(".destinationList");
            names.add(".startIndex");
            names.add(".stopIndex");
            names.add(".step");
        }
        names.add(".instance");
        return names;
    }

    /**
     * Always true for built-in types. Otherwise it is true only when the type reports a class
     * method of that name and either the definition is not an ObjectDefinition or the Locator
     * finds no user class procedure with that name.
     */
    private boolean isBuiltInClassMethod() {

        return (builtInType ||
                ((!(recordDefinition instanceof ObjectDefinition) || Locator.getInstance().findClassProcedure((ObjectDefinition) recordDefinition, methodName) == null)
                        && recordDefinition.esHasClassMethod(methodName)));
    }

    /**
     * Class methods are never treated as instance methods here. Built-in types always count as
     * built-in. Other types qualify only when their prototype is a TypeDefinitionPrototype that
     * has a built-in instance method of that name and no user-defined instance procedure overrides
     * it.
     */
    private boolean isBuiltInInstanceMethod() throws EcmaScriptException {

        if (classMethod) return false;
        if (builtInType) return true;
        ESObject prototype = getPrototype();
        if (!(prototype instanceof TypeDefinitionPrototype)) return false;
        TypeDefinition typeDefinition = ((TypeDefinitionPrototype) prototype).getTypeDefinition();
        return (isNotUserDefinedMethod(typeDefinition, methodName) && isBuiltInMethod(typeDefinition, methodName));
    }

    /**
     * True for non-ObjectDefinition types and for object definitions where the Locator finds no
     * instance procedure with this name.
     */
    private boolean isNotUserDefinedMethod(TypeDefinition typeDefinition, String methodName) {
        return !(typeDefinition instanceof ObjectDefinition)
                || Locator.getInstance().findInstanceProcedure((ObjectDefinition) typeDefinition, methodName) == null;
    }

    private boolean isBuiltInMethod(TypeDefinition typeDefinition, String methodName) {
        return typeDefinition.esHasInstanceMethod(methodName);
    }

    /**
     * Looks up the built-in type as a global by name and hash and constructs through it, with the
     * current execution scope's object as the construction context. Arguments are named by the
     * parameterNames text.
     */
    private void executeBuiltInConstructor() throws EcmaScriptException {

        String name = recordDefinitionReference.getName();
        ESValue globalObject = getGtEvaluator().lookupGlobal(name, name.hashCode());
        // A missing global and a global that is not an object give separate messages, so the two
        // cases can be told apart.
        if (globalObject == null) {
            throw new EcmaScriptException("Could not construct a new instance of built in type \"" + name + "\", not found");
        }
        if (!(globalObject instanceof ESObject)) {
            throw new EcmaScriptException("Could not construct a new instance of built in type \"" + name + "\", not a type");
        }

        String[] paramNames = getParameterNames(parameterNames);
        ESValue[] args = constructArgs(getParameterNameHolders(paramNames));

        IExecutionScope executionScope = getGtEvaluator().getExecutionScope();
        if (!iterating) {
            // Only a single construction sets the node's instance; an iterating construction fills
            // the destination list and leaves the instance untouched.
            result = ((ESObject) globalObject).doConstruct(executionScope.getObject(), args);
            setInstance(result);
        } else {
            int listParameterIndex = findListParameterIndex(paramNames);
            List list = (List) sourceList.toJavaObject();
            // The bound depends on direction: with size 5, start 0 and step 1 the loop visits 0 to
            // 4, and with start 4, stop 0 and step -1 it visits 4, 3, 2, 1, 0. The same args array
            // is reused, so only the list slot changes between iterations.
            for (int i = startIndex; step > 0 ? i < stopIndex : i >= stopIndex; i += step) {
                ESValue value = (ESValue) list.get(i);
                if (listParameterIndex != -1) setListParameter(args, value, listParameterIndex);
                result = ((ESObject) globalObject).doConstruct(executionScope.getObject(), args);
                if (destinationList != null) destinationList.add(result);
            }
        }
    }

    /**
     * Validates the definition through the Locator and finds the procedure named like the type.
     * That procedure is loaded incrementally before its parameters are read, because its parameter
     * list supplies the argument names and order passed to newInstance.
     */
    private void executeUserDefinedConstructor() throws EcmaScriptException {

        ObjectDefinition objectDefinition = (ObjectDefinition) Locator.getInstance().validateDefinition(recordDefinition);
        Procedure procedure = Locator.getInstance().findProcedure(objectDefinition, methodName);
        IncrementalLoader.loadProcedure(objectDefinition, procedure);
        ParameterHolder[] paramNames = getParameterNameHolders(getParameters(procedure));
        ESValue[] args = constructArgs(paramNames);
        if (!iterating) {
            result = (ESValue) getGtEvaluator().newInstance(objectDefinition, args);
            setInstance(result);
        } else {
            int listParameterIndex = findListParameterIndex(paramNames);
            List list = (List) sourceList.toJavaObject();
            for (int i = startIndex; step > 0 ? i < stopIndex : i >= stopIndex; i += step) {
                ESValue value = (ESValue) list.get(i);
                if (listParameterIndex != -1) setListParameter(args, value, listParameterIndex);
                result = (ESValue) getGtEvaluator().newInstance(objectDefinition, args);
                if (destinationList != null) destinationList.add(result);
            }
        }
    }

    /**
     * Resolves the class-level callable and runs the call with that callable as the execution
     * scope, so code running inside the call sees the class as its scope.
     */
    private void executeBuiltInClassMethod() throws EcmaScriptException {

        final String[] paramNames = getParameterNames(parameterNames);
        IDataGraphCallable callable = getStaticCallable();
        InExecutionScope.execute(getGtEvaluator(), callable, new InExecutionScope.Function() {
            public void exec() throws EcmaScriptException {
                executeBuiltInMethod(callable, paramNames);
            }
        });
    }

    /**
     * Built-in types are found as globals under their reference name; other types come from the
     * evaluator's session type for the definition. Both results are cast to IDataGraphCallable.
     */
    private IDataGraphCallable getStaticCallable() throws EcmaScriptException {

        IDataGraphCallable callable;
        if (builtInType) {
            String name = recordDefinitionReference.getName();
            callable = (IDataGraphCallable) getGtEvaluator().lookupGlobal(name, name.hashCode());
        } else {
            callable = (IDataGraphCallable) getGtEvaluator().lookupSessionType(recordDefinition);
        }
        return callable;
    }

    /**
     * Calls a built-in method on this node's prototype object, which must be a data graph
     * callable, inside that object's execution scope.
     */
    private void executeBuiltInInstanceMethod() throws EcmaScriptException {

        final String[] paramNames = getParameterNames(parameterNames);
        ESObject obj = getPrototype();
        if (obj instanceof IDataGraphCallable) {
            final IDataGraphCallable callable = (IDataGraphCallable) obj;
            InExecutionScope.execute(getGtEvaluator(), callable, new InExecutionScope.Function() {
                public void exec() throws EcmaScriptException {
                    executeBuiltInMethod(callable, paramNames);
                }
            });
        } else {
            throw new EcmaScriptException("Could not call method \"" + methodName + "\" on instance \"" + obj + "\" because it is not a data graph callable");
        }
    }

    /**
     * Passes null as the this-object and the method name with its hash. In iteration the list
     * element replaces the argument slot directly, without the holder handling of
     * setListParameter. A NoSuchMethodException becomes an EcmaScriptException naming the
     * callable's type.
     */
    private void executeBuiltInMethod(IDataGraphCallable callable, String[] paramNames) throws EcmaScriptException {

        try {

            ESValue[] args = constructArgs(getParameterNameHolders(paramNames));
            if (!iterating) {
                result = callable.callBuiltInMethod(getGtEvaluator(), null, methodName, methodName.hashCode(), args);
            } else {
                int listParameterIndex = findListParameterIndex(paramNames);
                List list = (List) sourceList.toJavaObject();
                for (int i = startIndex; step > 0 ? i < stopIndex : i >= stopIndex; i += step) {
                    ESValue value = (ESValue) list.get(i);
                    if (listParameterIndex != -1) args[listParameterIndex] = value;
                    result = callable.callBuiltInMethod(getGtEvaluator(), null, methodName, methodName.hashCode(), args);
                    if (destinationList != null) destinationList.add(result);
                }
            }

        } catch (NoSuchMethodException e) {
            throw new EcmaScriptException("Method \"" + methodName + "\" not found for type " + callable.getIdentifiableName());
        }
    }

    /**
     * Chooses the parameter name holders by definition kind, using the first kind that matches in
     * the order listed, and then makes the call. Only a remote object can set updateArguments,
     * because only its parameters carry out directions. This path only runs for non-built-in
     * types, so getObjectDefinition either returns a definition or throws.
     */
    private void executeUserDefinedMethod() throws EcmaScriptException {

        ObjectDefinition objectDefinition = getObjectDefinition();

        ParameterHolder[] paramNames = null;
        boolean updateArguments = false;
        // Data adapter and fetch definitions supply parameters only for class methods; instance
        // calls on them fall through to the later checks or the fallback.
        if (classMethod && objectDefinition instanceof DataAdapter) {
            paramNames = getDataGraphParameterNameHolders();
        } else if (objectDefinition instanceof SoapObject) {
            paramNames = getSoapParameterNameHolders((SoapObject) objectDefinition);
        } else if (objectDefinition instanceof RemoteObject) {
            paramNames = getRemoteObjectParameterNameHolders((RemoteObject) objectDefinition);
            updateArguments = hasOutParameter(paramNames);
        } else if (classMethod && objectDefinition instanceof Fetch) {
            paramNames = getFetchProcedureParameterNameHolders((Fetch) objectDefinition);
        } else if (objectDefinition instanceof JavaBeanObject) {
            paramNames = getJavaBeanParameterNameHolders((JavaBeanObject) objectDefinition);
        } else if (objectDefinition instanceof InterfaceDefinition) {
            if (classMethod) {
                paramNames = getInterfaceDefinitionStaticParameterNameHolders((InterfaceDefinition) objectDefinition);
            } else {
                paramNames = getInterfaceDefinitionParameterNameHolders((InterfaceDefinition) objectDefinition);
            }
        }

        // Every kind-specific lookup returns null when the method is not declared there, which
        // sends the call to the generic procedure lookup.
        if (paramNames == null) {

            paramNames = getParameterHoldersFromFunction(objectDefinition);
        }

        // Static methods on a JavaBeanObject that is not an auto bean are called through reflection.
        if (classMethod && objectDefinition instanceof JavaBeanObject && !((JavaBeanObject) objectDefinition).getAutoBean()) {
            // The Java class comes from the referenced bean's own descriptor. The mapping search
            // is case-insensitive, unlike the exact match used when reading its parameter names.
            // If no mapping matches, the name and params stay null, and the reflective call then
            // fails inside its try block with the "not found" error.
            String javaPath = ((JavaBeanObject) recordDefinitionReference.getObject()).getJbod().getClassName();
            ProcedureMapping[] mappings = ((JavaBeanObject) objectDefinition).getMappings();
            String realMethodName = null;
            BeanProcedureParameter[] params = null;
            for (int i = 0, n = mappings.length; i < n; i++) {
                ProcedureMapping map = mappings[i];
                String name = map.getName();
                if (methodName.equalsIgnoreCase(name)) {
                    realMethodName = map.getRealname();
                    params = map.getParamss();
                    break;
                }
            }
            executeStaticJavaMethod(paramNames, updateArguments, javaPath, realMethodName, params);
            return;
        }

        // The previous scope is saved so that the finally block can restore it even when the call
        // throws.
        ObjectDefinitionConstructor constructor = (ObjectDefinitionConstructor) getGtEvaluator().lookupSessionType(objectDefinition);
        IExecutionScope previousScope = getGtEvaluator().getExecutionScope();
        try {

            // Class methods without a static procedure on the constructor fall through to the
            // instance path and run against the prototype.
            if (classMethod && constructor.hasStaticProcedure(methodName)) {

                getGtEvaluator().setExecutionScope(constructor);
                executeUserDefinedMethod(constructor, paramNames, updateArguments);

            } else {

                ESObject obj = getPrototype();
                if (!(obj instanceof ObjectDefinitionPrototype)) {
                    throw new EcmaScriptException("Could not call method \"" + methodName + "\" on instance \"" + obj + "\" because it is not an ObjectDefinition");
                }
                ObjectDefinitionPrototype prototype = (ObjectDefinitionPrototype) obj;
                getGtEvaluator().setExecutionScope(prototype);
                executeUserDefinedMethod(prototype, paramNames, updateArguments);
            }

        } finally {

            getGtEvaluator().setExecutionScope(previousScope);
        }
    }

    /**
     * Calls the static Java method once, or once per list element. Out values are copied back
     * after every call when required, so later iterations see updated field values.
     */
    private void executeStaticJavaMethod(ParameterHolder[] methodParameters, boolean updateArguments, String javaPath, String realMethodName, BeanProcedureParameter[] params) throws EcmaScriptException {

        ESValue[] args = constructArgs(methodParameters);
        if (!iterating) {
            result = callStaticJavaMethod(javaPath, realMethodName, args, params);
            if (updateArguments) updateArgumentsFromCall(methodParameters, args);
        } else {
            int listParameterIndex = findListParameterIndex(methodParameters);
            List list = (List) sourceList.toJavaObject();
            for (int i = startIndex; step > 0 ? i < stopIndex : i >= stopIndex; i += step) {
                ESValue value = (ESValue) list.get(i);
                if (listParameterIndex != -1) setListParameter(args, value, listParameterIndex);
                result = callStaticJavaMethod(javaPath, realMethodName, args, params);
                if (updateArguments) updateArgumentsFromCall(methodParameters, args);
                if (destinationList != null) destinationList.add(result);
            }
        }
    }

    /**
     * Loads the bean class and one parameter type per BeanProcedureParameter value, converts each
     * argument with toJavaObject, and invokes the method statically with a null receiver. The
     * arguments array must be at least as long as params. Any failure during loading, lookup,
     * conversion or invocation is reported with the same "not found" message, with the cause
     * attached.
     */
    private ESValue callStaticJavaMethod(String javaPath, String realMethodName, ESValue[] arguments, BeanProcedureParameter[] params) throws EcmaScriptException {

        ESValue result;

        try {

            // load the bean class
            Class clazz = Class.forName(javaPath);

            Class[] parameters = new Class[params.length];
            Object[] convertedParams = new Object[params.length];
            for (int i = 0; i < params.length; i++) {

                parameters[i] = Class.forName(params[i].getValue());

                convertedParams[i] = arguments[i].toJavaObject();
            }

            Method mainMethod = clazz.getMethod(realMethodName, parameters);
            Object result1 = mainMethod.invoke(null, convertedParams);
            // A void method gives ESNull; any other return value is converted through the shared
            // ObjectTranslator.
            if (!mainMethod.getReturnType().getName().equals("void")) {
                result = getObjectTranslator().toJavaScriptValue(evaluator.getEvaluator(), result1);
            } else {
                result = ESNull.theNull;
            }

        } catch (Exception e) {
            throw new EcmaScriptException("Static Method [" + realMethodName + "] not found on JavaBean [" + javaPath + "]", e);
        }

        return result;
    }

    /**
     * Returns the record definition when it is an ObjectDefinition. For other definitions, a
     * built-in type gives null, and any other type raises a DataGraphDesignException built by
     * ExceptionService.
     */
    protected ObjectDefinition getObjectDefinition() {

        if (!(recordDefinition instanceof ObjectDefinition)) {
            if (!builtInType) {
                String message = "Unable to get ObjectDefinition for method '" + methodName + "' on class '" + recordDefinitionReference.getName() + "'";
                throw ExceptionService.createException("DataGraphDesignException", message, getGtEvaluator(), null);
            } else {
                return null;
            }
        } else {

            return (ObjectDefinition) recordDefinition;
        }
    }

    /**
     * Returns the list of fields that can be used as procedure parameters.
     *
     * @param function the procedure, data graph, fetch procedure or procedure mapping
     * @return the parameter fields, or null if none are known
     */
    public FieldDefinition[] getParameters(Definition function) {

        // Stays null for unrecognized definition kinds and for data graphs or fetch procedures
        // that declare no parameters.
        FieldDefinition fields[] = null;

        if (function != null) {
            if (function instanceof Procedure) {
                fields = ((Procedure) function).getParameters();
            } else if (function instanceof DataGraph) {
                DataGraph dataGraph = (DataGraph) function;
                if (dataGraph.getParameterNode() != null) {
                    fields = dataGraph.getParameterNode().getParameters();
                }
            } else if (function instanceof FetchProcedure) {
                FetchProcedure.FetchProcedureParameters fetchProcedureParameters = ((FetchProcedure) function).getFetchProcedureParameters();
                if (fetchProcedureParameters != null) {
                    fields = fetchProcedureParameters.getParameters();
                }
            } else if (function instanceof ProcedureMapping) {
                ProcedureMapping procMapping = (ProcedureMapping) function;
                // Each bean mapping parameter becomes a new FieldDefinition that carries only its
                // name.
                int numParams = procMapping.getNumberParamss();
                fields = new FieldDefinition[numParams];
                for (int i = 0; i < numParams; i++) {
                    BeanProcedureParameter beanProcParam = procMapping.getParams(i);
                    fields[i] = new FieldDefinition();
                    fields[i].setName(beanProcParam.getName());
                }
            }
        }
        return fields;
    }

    /**
     * Looks for the procedure on the definition and then on its direct superclass only, one level
     * up. If neither has it, the result is an empty array, so the call runs with no arguments.
     */
    private ParameterHolder[] getParameterHoldersFromFunction(ObjectDefinition objectDefinition) {

        Definition function = loadFunction(objectDefinition);

        if (function == null) {
            //try superclasses
            Superclass sc = objectDefinition.getSuperclass();
            if (sc!=null){
                Object superObject = sc.getObject();
                if (superObject!=null && superObject instanceof ObjectDefinition){
                   function = loadFunction((ObjectDefinition) superObject);
                }
            }
        }

        ParameterHolder[] paramNames;
        if (function != null) {
            paramNames = getParameterNameHolders(getParameters(function));
        } else {
            paramNames = new ParameterHolder[0];
        }
        return paramNames;
    }

    /**
     * Resolves the procedure against this node's own object definition.
     */
    public Definition loadFunction() {

        return loadFunction(null);
    }

    /**
     * Tries the definition's own collections (graphs, fetch procedures, SOAP procedures, bean
     * mappings) first, then the Locator's procedure, which is loaded incrementally before being
     * returned. A null definition, possible for built-in types, gives null.
     */
    public Definition loadFunction(ObjectDefinition objectDef) {

        ObjectDefinition objectDefinition = objectDef;
        if (objectDef == null) {
            objectDefinition = getObjectDefinition();
        }

        Referenceable referenceable = null;
        if (objectDefinition != null) {
            referenceable = getProcedureFromContainingObject(objectDefinition);
            if (referenceable == null) {
                referenceable = Locator.getInstance().findProcedure(objectDefinition, methodName);
                if (referenceable != null) {
                    IncrementalLoader.loadProcedure(objectDefinition, (Procedure) referenceable);
                }
            }
        }
        return (Definition) referenceable;
    }

    /**
     * Matches names exactly and case-sensitively. Fetch procedures are considered only for class
     * methods, and definition kinds not listed give null.
     */
    protected Definition getProcedureFromContainingObject(ObjectDefinition objectDefinition) {

        Definition o = null;

        if (objectDefinition instanceof DataAdapter) {

            DataGraph[] graphs = ((DataAdapter) objectDefinition).getGraphs();
            for (int i = 0; i < graphs.length; i++) {
                if (graphs[i].getName().equals(methodName)) {
                    o = graphs[i];
                    return o;
                }
            }
            return o; //No return object Found
        } else if (classMethod && objectDefinition instanceof Fetch) {
            o = findMatchingFetchProcedure(objectDefinition);
        } else if (objectDefinition instanceof SoapObject) {
            SoapProcedure[] soapProcs = ((SoapObject) objectDefinition).getSoapProcedures();
            for (int i = 0; i < soapProcs.length; i++) {
                if (soapProcs[i].getName().equals(methodName)) {
                    o = soapProcs[i];
                    return o;
                }
            }
            return o; //No return object Found

        } else if (objectDefinition instanceof JavaBeanObject) {
            ProcedureMapping[] procMappings = ((JavaBeanObject) objectDefinition).getMappings();
            for (int i = 0; i < procMappings.length; i++) {
                if (procMappings[i].getName().equals(methodName)) {
                    o = procMappings[i];
                    return o;
                }
            }
            return o; //No return object Found
        }
        return o;
    }

    /**
     * Returns the first fetch procedure whose name equals the method name, or null when the fetch
     * has no procedures or none match.
     */
    private Definition findMatchingFetchProcedure(ObjectDefinition objectDefinition) {
        FetchProcedures fetchProceduresObj = ((Fetch) objectDefinition).getFetchProcedures();
        if (fetchProceduresObj != null) {
            FetchProcedure[] fetchProcedures = fetchProceduresObj.getFetchProcedures();
            if (fetchProcedures != null) {
                for (int i = 0; i < fetchProcedures.length; i++) {
                    FetchProcedure currentProc = fetchProcedures[i];
                    if (currentProc.getName().equals(methodName)) {
                        return currentProc;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A single call runs through InExecutionScope with the callable's own ES object as this.
     * Iterated calls pass null as this and bypass InExecutionScope, so they rely on the scope set
     * by the caller.
     */
    private void executeUserDefinedMethod(final IDataGraphCallable callable, final ParameterHolder[] methodParameters, final boolean updateArguments) throws EcmaScriptException {

        ESValue[] args = constructArgs(methodParameters);
        if (!iterating) {
            InExecutionScope.execute(getGtEvaluator(), callable, new InExecutionScope.Function() {
                public void exec() throws EcmaScriptException {
                    result = callable.callUserDefinedMethodWithInheritance(getGtEvaluator(), (ESObject) (callable.toESObject(((Evaluator) evaluator))), methodName, methodName.hashCode(), args);
                }
            });
            if (updateArguments) updateArgumentsFromCall(methodParameters, args);
        } else {
            int listParameterIndex = findListParameterIndex(methodParameters);
            List list = (List) sourceList.toJavaObject();
            for (int i = startIndex; step > 0 ? i < stopIndex : i >= stopIndex; i += step) {
                ESValue value = (ESValue) list.get(i);
                if (listParameterIndex != -1) setListParameter(args, value, listParameterIndex);
                result = callable.callUserDefinedMethodWithInheritance(getGtEvaluator(), null, methodName, methodName.hashCode(), args);
                if (updateArguments) updateArgumentsFromCall(methodParameters, args);
                if (destinationList != null) destinationList.add(result);
            }
        }
    }

    /**
     * Reads the graph's parameter node from the session's data adapter object. It gives null when
     * the graph or its parameter node is missing, so the generic lookup takes over.
     */
    private ParameterHolder[] getDataGraphParameterNameHolders() throws EcmaScriptException {

        GTDataAdapter da = (GTDataAdapter) getGtEvaluator().lookupSessionType(recordDefinition);

        DataGraph graph = da.findDataGraph(methodName);
        if (graph != null) {

            ParameterDataNode paramNode = graph.getParameterNode();
            if (paramNode != null) {

                FieldDefinition[] params = paramNode.getParameters();
                ParameterHolder[] paramNames = new ParameterHolder[params.length];
                for (int i = 0; i < params.length; i++) {

                    paramNames[i] = new ParameterHolder();
                    paramNames[i].name = params[i].getName();
                }
                return paramNames;
            }
        }
        return null;
    }

    /**
     * A SOAP call takes a single argument named "input", so the message must be set under that
     * field name. This holds only when the matching procedure has an input message; otherwise the
     * result is null.
     */
    private ParameterHolder[] getSoapParameterNameHolders(SoapObject soapObject) {

        SoapProcedure[] procs = soapObject.getSoapProcedures();
        if (procs == null) {
            return null;
        }

        SoapInputMessage input = null;
        for (int i = 0; i < procs.length; i++) {

            if (methodName.equals(procs[i].getName())) {

                input = procs[i].getInput();
                break;
            }
        }
        if (input != null) {

            ParameterHolder[] param = new ParameterHolder[1];
            param[0] = new ParameterHolder();
            param[0].name = "input";
            return param;
        }
        return null;
    }

    /**
     * Unnamed bean parameters get positional names, so the third parameter with no name is read
     * from field "param2". It gives null when no mapping matches exactly or when the mapping has
     * no parameter array.
     */
    private ParameterHolder[] getJavaBeanParameterNameHolders(JavaBeanObject javaBeanObject) {
        ProcedureMapping[] procMappings = javaBeanObject.getMappings();
        for (int i = 0; i < procMappings.length; i++) {
            if (procMappings[i].getName().equals(methodName)) {
                BeanProcedureParameter[] params = procMappings[i].getParamss();
                if (params != null) {
                    ParameterHolder[] paramNames = new ParameterHolder[params.length];
                    for (int j = 0; j < params.length; j++) {
                        paramNames[j] = new ParameterHolder();
                        String paramName = params[j].getName();
                        if (paramName == null || paramName.equals("")) {
                            paramName = "param" + (j);
                        }

                        paramNames[j].name = paramName;
                    }
                    return paramNames;
                }
            }
        }
        return null;
    }

    /**
     * Searches the instance signatures, inherited ones included. The interface's own signatures
     * are collected first, so they win over parent signatures with the same name.
     */
    private ParameterHolder[] getInterfaceDefinitionParameterNameHolders(InterfaceDefinition interfaceDefinition) {
        InstanceProcedureSignatures procedureSignatures = getAllProcedureSignatures(interfaceDefinition);
        for (int i = 0; i < procedureSignatures.getNumberProceduress(); i++) {
            if ((procedureSignatures.getProcedures(i).getName()).equals(methodName)) {
                ProcedureSignature procedureSignature = procedureSignatures.getProcedures(i);
                ParameterList parameters = procedureSignature.getParameterList();
                ParameterHolder[] paramNames = new ParameterHolder[parameters.getNumberParameterss()];
                for (int j = 0; j < parameters.getNumberParameterss(); j++) {
                    paramNames[j] = new ParameterHolder();
                    paramNames[j].name = parameters.getParameters(j).getName();
                }
                return paramNames;
            }
        }
        return null;
    }

    /**
     * Collects signatures into a new container so that the definition's own signature list is not
     * modified.
     */
    private InstanceProcedureSignatures getAllProcedureSignatures(InterfaceDefinition interfaceDefinition) {
        InstanceProcedureSignatures signatures = new InstanceProcedureSignatures();
        addSignatures(interfaceDefinition, signatures);
        return signatures;
    }

    /**
     * Depth-first: the interface's own signatures are added first, then each parent's in order.
     * Parents that are not InterfaceDefinition instances are skipped.
     */
    private void addSignatures(InterfaceDefinition interfaceDefinition, InstanceProcedureSignatures allSignatures) {


        InstanceProcedureSignatures signatures = interfaceDefinition.getInstanceProcedureSignatures();
        for (int i = 0; i < signatures.getNumberProceduress(); i++) {
            allSignatures.addProcedures(signatures.getProcedures(i));
        }
        ParentInterfaces parentInterfaces = interfaceDefinition.getParentInterfaces();
        if (parentInterfaces != null) {
            for (int i = 0; i < parentInterfaces.getNumberInterfaceDefinitionss(); i++) {
                IInterfaceDefinition parentInterfaceDefinition = parentInterfaces.getIInterfaceDefinitions(i).getIInterfaceDefinition();
                if (parentInterfaceDefinition instanceof InterfaceDefinition) {
                    addSignatures((InterfaceDefinition) parentInterfaceDefinition, allSignatures);
                }
            }
        }
    }

    /**
     * Static counterpart of the instance-signature search; it uses the class procedure signatures
     * from the interface and all of its parents.
     */
    private ParameterHolder[] getInterfaceDefinitionStaticParameterNameHolders(InterfaceDefinition interfaceDefinition) {
        ClassProcedureSignatures procedureSignatures = getAllStaticProcedureSignatures(interfaceDefinition);
        for (int i = 0; i < procedureSignatures.getNumberProceduress(); i++) {
            if ((procedureSignatures.getProcedures(i).getName()).equals(methodName)) {
                ProcedureSignature procedureSignature = procedureSignatures.getProcedures(i);
                ParameterList parameters = procedureSignature.getParameterList();
                ParameterHolder[] paramNames = new ParameterHolder[parameters.getNumberParameterss()];
                for (int j = 0; j < parameters.getNumberParameterss(); j++) {
                    paramNames[j] = new ParameterHolder();
                    paramNames[j].name = parameters.getParameters(j).getName();
                }
                return paramNames;
            }
        }
        return null;
    }

    /**
     * Fresh container for the static signatures, filled by the recursive walk.
     */
    private ClassProcedureSignatures getAllStaticProcedureSignatures(InterfaceDefinition interfaceDefinition) {
        ClassProcedureSignatures signatures = new ClassProcedureSignatures();
        addStaticSignatures(interfaceDefinition, signatures);
        return signatures;
    }

    /**
     * Same depth-first walk as addSignatures, but over class procedure signatures.
     */
    private void addStaticSignatures(InterfaceDefinition interfaceDefinition, ClassProcedureSignatures allSignatures) {


        ClassProcedureSignatures signatures = interfaceDefinition.getClassProcedureSignatures();
        for (int i = 0; i < signatures.getNumberProceduress(); i++) {
            allSignatures.addProcedures(signatures.getProcedures(i));
        }
        ParentInterfaces parentInterfaces = interfaceDefinition.getParentInterfaces();
        if (parentInterfaces != null) {
            for (int i = 0; i < parentInterfaces.getNumberInterfaceDefinitionss(); i++) {
                IInterfaceDefinition parentInterfaceDefinition = parentInterfaces.getIInterfaceDefinitions(i).getIInterfaceDefinition();
                if (parentInterfaceDefinition instanceof InterfaceDefinition) {
                    addStaticSignatures((InterfaceDefinition) parentInterfaceDefinition, allSignatures);
                }
            }
        }
    }

    /**
     * Shared resolver that picks the holder type ID for in/out and out remote parameters.
     */
    private static final RemoteParameterTypeResolver remoteObjectTypeResolver = new RemoteObjectTypeResolver();

    /**
     * Shared translator that turns Java return values from reflective calls into script values.
     */
    private static final ObjectTranslator objectTranslator = new ObjectTranslator();

    /**
     * Finds the first remote procedure with an exact name match and builds holders that carry each
     * parameter's direction and type. It gives null when no procedure matches.
     */
    private ParameterHolder[] getRemoteObjectParameterNameHolders(RemoteObject so) {

        RemoteProcedure[] procs = so.getRemoteProcedures();
        RemoteProcedure proc = null;
        for (int i = 0; i < procs.length; i++) {

            if (methodName.equals(procs[i].getName())) {

                proc = procs[i];
                break;
            }
        }
        if (proc == null) {
            return null;
        }

        RemoteParameter[] params = proc.getParameters();
        return getParameterNameHolders(params, remoteObjectTypeResolver);
    }

    /**
     * Gives null when there are no fetch procedures, none matches by name, or the match declares
     * no parameters.
     */
    private ParameterHolder[] getFetchProcedureParameterNameHolders(Fetch fetch) {

        FetchProcedures fetchProcs = fetch.getFetchProcedures();
        FetchProcedure fetchProc = null;
        if (fetchProcs != null) {
            FetchProcedure[] fetchProcArray = fetchProcs.getFetchProcedures();
            for (int i = 0; i < fetchProcArray.length; i++) {

                if (methodName.equals(fetchProcArray[i].getName())) {

                    fetchProc = fetchProcArray[i];
                    break;
                }
            }
        }
        if (fetchProc == null) {
            return null;
        }

        if (fetchProc.getFetchProcedureParameters() != null) {

            FieldDefinition[] params = fetchProc.getFetchProcedureParameters().getParameters();

            ParameterHolder[] paramNames = new ParameterHolder[params.length];
            for (int i = 0; i < params.length; i++) {

                paramNames[i] = new ParameterHolder();
                paramNames[i].name = params[i].getName();
            }
            return paramNames;
        }
        return null;
    }

    /**
     * Builds one holder per remote parameter, named after the parameter's value. Only in/out and
     * out parameters get a resolved type, which later decides whether constructArgs wraps the
     * value in a holder.
     */
    private ParameterHolder[] getParameterNameHolders(RemoteParameter[] parameters, RemoteParameterTypeResolver typeResolver) {

        ParameterHolder[] paramNames = new ParameterHolder[parameters.length];
        for (int i = 0; i < paramNames.length; i++) {

            RemoteParameter parameter = parameters[i];
            paramNames[i] = new ParameterHolder();
            paramNames[i].name = parameter.getValue().getName();

            // remote parameter directions: 0 = in, 1 = in/out, 2 = out
            int direction = parameter.getDirection();
            // Direction codes outside 0 to 2 leave the defaults, IN with an UNKNOWN type.
            switch (direction) {

                case 0:
                    paramNames[i].direction = ParameterHolder.IN;
                    break;
                case 1:
                    paramNames[i].direction = ParameterHolder.INOUT;
                    paramNames[i].typeID = typeResolver.getType(parameter);
                    break;
                case 2:
                    paramNames[i].direction = ParameterHolder.OUT;
                    paramNames[i].typeID = typeResolver.getType(parameter);
                    break;
            }
        }
        return paramNames;
    }

    /**
     * A null array gives no holders. All holders built here are IN with an UNKNOWN type.
     */
    private ParameterHolder[] getParameterNameHolders(FieldDefinition[] parameters) {

        if (parameters == null) {
            return new ParameterHolder[0];
        }

        ParameterHolder[] names = new ParameterHolder[parameters.length];
        for (int i = 0; i < names.length; i++) {

            FieldDefinition parameter = parameters[i];
            names[i] = new ParameterHolder();
            names[i].name = parameter.getName();
        }
        return names;
    }

    /**
     * Keeps the text after the first space as the name, so "int count" gives "count"; text without
     * a space is used whole.
     */
    private ParameterHolder[] getParameterNameHolders(String[] parameterTypeNames) {

        if (parameterTypeNames == null) {
            return new ParameterHolder[0];
        }

        ParameterHolder[] names = new ParameterHolder[parameterTypeNames.length];
        for (int i = 0; i < names.length; i++) {

            names[i] = new ParameterHolder();
            String parameterTypeName = parameterTypeNames[i];

            int pos = parameterTypeName.indexOf(' ');
            if (pos != -1) {
                names[i].name = parameterTypeName.substring(pos + 1);
            } else {
                names[i].name = parameterTypeName;
            }
        }
        return names;
    }

    /**
     * Comma and space are each delimiters, and empty tokens are dropped, so "a,,b c" gives a, b
     * and c, and blank text gives an empty array.
     */
    private String[] getParameterNames(String parameterNamesText) {

        StringTokenizer st = new StringTokenizer(parameterNamesText, ", ");
        List list = new ArrayList();
        while (st.hasMoreTokens()) {

            String parameterText = st.nextToken();
            list.add(parameterText);
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Gives the index of the first holder named like the list parameter, or -1 if none matches.
     */
    private int findListParameterIndex(ParameterHolder[] parameterNames) {

        for (int i = 0; i < parameterNames.length; i++) {

            if (parameterNames[i].name.equals(listParameterName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search over plain name strings, used by the built-in paths.
     */
    private int findListParameterIndex(String[] parameterNames) {

        for (int i = 0; i < parameterNames.length; i++) {

            if (parameterNames[i].equals(listParameterName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * When the slot already holds a holder (an out or in/out argument), the element is stored
     * inside it so the same holder object is passed to the call. Otherwise the element replaces
     * the slot.
     */
    private void setListParameter(ESValue[] args, ESValue value, int listParameterIndex) throws EcmaScriptException {

        if (args[listParameterIndex] instanceof GTHolderObject) {
            ((GTHolderObject) args[listParameterIndex]).setValue(value);
        } else {
            args[listParameterIndex] = value;
        }
    }

    /**
     * Clamps the range against the source list, which must already be set. For size 5 with start
     * 5, stop 0 and step -1: start stays 5, then drops to 4 because it equals the size while
     * stepping down, so the loop visits 4 to 0. A step of 0 becomes 1 when stop is above start,
     * and -1 otherwise.
     */
    private void checkIteratorLimits() {

        List list = (List) sourceList.toJavaObject();
        if (startIndex < 0) startIndex = 0;
        if (list.size() < startIndex) startIndex = list.size();
        if (stopIndex < 0 || list.size() < stopIndex) stopIndex = list.size();
        if (step == 0) step = stopIndex > startIndex ? 1 : -1;
        if (step < 0 && startIndex > 0 && startIndex == list.size()) startIndex--;
    }

    /**
     * Compares case-sensitively; built-in types use the reference name because they have no
     * definition of their own to name them.
     */
    private boolean isConstructor() {

        if (builtInType) {
            return recordDefinitionReference.getName().equals(methodName);
        } else {
            return recordDefinition.getName().equals(methodName);
        }
    }

    /**
     * Maps a holder type ID to a new holder prototype with no initial value. UNKNOWN and unlisted
     * IDs give null.
     */
    private GTHolderObject createHolder(ParameterHolder parameter) throws EcmaScriptException {

        switch (parameter.typeID) {

            case ParameterHolder.BOOLEAN:
                return new GTBooleanHolderPrototype(((Evaluator) evaluator), null);
            case ParameterHolder.DECIMAL:
                return new GTDecimalHolderPrototype(((Evaluator) evaluator), null);
            case ParameterHolder.FLOAT:
                return new GTFloatHolderPrototype(((Evaluator) evaluator), null);
            case ParameterHolder.INTEGER:
                return new GTIntegerHolderPrototype(((Evaluator) evaluator), null);
            case ParameterHolder.STRING:
                return new GTStringHolderPrototype(((Evaluator) evaluator), null);
            case ParameterHolder.DATE:
                return new GTDateHolderPrototype(((Evaluator) evaluator), null);
            case ParameterHolder.RESULT_SET:
                return new GTResultSetHolderPrototype(((Evaluator) evaluator), null);
            default:
                return null;
        }
    }

    /**
     * True as soon as any holder is in/out or out.
     */
    private boolean hasOutParameter(ParameterHolder[] parameterNames) {

        for (int i = 0; i < parameterNames.length; i++) {
            if (parameterNames[i].direction != ParameterHolder.IN) return true;
        }
        return false;
    }

    /**
     * Builds arguments in holder order from parameterValues. An out or in/out parameter with a
     * known type becomes a new holder seeded with any stored value. Any other missing value
     * becomes undefined, so three declared parameters with only the second set give undefined, the
     * value, undefined.
     */
    private ESValue[] constructArgs(ParameterHolder[] parameterNames) throws EcmaScriptException {

        ESValue[] args = new ESValue[parameterNames.length];
        for (int i = 0; i < args.length; i++) {

            String parameterName = parameterNames[i].name;
            ESValue esValue = (ESValue) parameterValues.get(parameterName);
            if (parameterNames[i].direction != ParameterHolder.IN && parameterNames[i].typeID != ParameterHolder.UNKNOWN) {

                GTHolderObject holder = createHolder(parameterNames[i]);
                if (esValue != null) holder.setValue(esValue);
                esValue = (ESValue) holder;

            } else if (esValue == null) {
                esValue = ESUndefined.theUndefined;
            }

            args[i] = esValue;
        }
        return args;
    }

    /**
     * Copies the value from each non-IN holder argument back into parameterValues under the
     * parameter name, so getField returns the value the call produced.
     */
    private void updateArgumentsFromCall(ParameterHolder[] parameters, ESValue[] args) {

        for (int i = 0; i < parameters.length; i++) {

            ParameterHolder param = parameters[i];
            if (param.direction != ParameterHolder.IN && args[i] instanceof GTHolderObject) {
                GTHolderObject valueHolder = (GTHolderObject) args[i];
                ESValue val = valueHolder.getESValue();
                parameterValues.put(parameters[i].name, val);
            }
        }
    }

    /**
     * Each special field is compared by hash first and then by equals. The iterator fields are
     * recognized only when iterating; otherwise those names fall through to the argument map.
     * Names never set give undefined rather than null.
     */
    public ESValue getField(String fieldName) throws EcmaScriptException {
        if (fieldName.hashCode() == SpecialFields.FUNCTION_RESULT_HASH && fieldName.equals(".result")) {
            return result;
        } else if (fieldName.hashCode() == SpecialFields.RECORD_INSTANCE_HASH && fieldName.equals(".instance")) {
            return getInstance();
        } else if (iterating) {
            if (fieldName.hashCode() == SpecialFields.ITERATOR_SOURCE_LIST_HASH && fieldName.equals(".sourceList")) {
                return sourceList;
            } else if (fieldName.hashCode() == SpecialFields.ITERATOR_DESTINATION_LIST_HASH && fieldName.equals(".destinationList")) {
                return destinationList;
            } else if (fieldName.hashCode() == SpecialFields.ITERATOR_START_INDEX_HASH && fieldName.equals(".startIndex")) {
                return ESNumber.valueOf(startIndex);
            } else if (fieldName.hashCode() == SpecialFields.ITERATOR_STEP_HASH && fieldName.equals(".step")) {
                return ESNumber.valueOf(step);
            } else if (fieldName.hashCode() == SpecialFields.ITERATOR_STOP_INDEX_HASH && fieldName.equals(".stopIndex")) {
                return ESNumber.valueOf(stopIndex);
            }
        }

        ESValue value = (ESValue) parameterValues.get(fieldName);
        if (value != null) {
            return value;
        }

        return ESUndefined.theUndefined;
    }

    /**
     * When iterating, the list fields are kept only in their own members, while the numeric fields
     * are converted with toInt32 and also written to the map. When not iterating, every name,
     * dotted ones included, goes only to the map.
     */
    public void setField(String fieldName, ESValue value) throws EcmaScriptException {

        if (iterating) {
            if (fieldName.hashCode() == SpecialFields.ITERATOR_SOURCE_LIST_HASH && fieldName.equals(".sourceList")) {
                // The value must not be null here, because equals is called on it.
                if (value.equals(ESUndefined.theUndefined)) {
                    throw new EcmaScriptException("setting source list as undefined");
                }
                sourceList = (ListDefinitionPrototype) value;
                return;
            } else if (fieldName.hashCode() == SpecialFields.ITERATOR_DESTINATION_LIST_HASH && fieldName.equals(".destinationList")) {
                destinationList = (ListDefinitionPrototype) value;
                return;
            } else if (fieldName.hashCode() == SpecialFields.ITERATOR_START_INDEX_HASH && fieldName.equals(".startIndex")) {
                startIndex = value.toInt32();
            } else if (fieldName.hashCode() == SpecialFields.ITERATOR_STEP_HASH && fieldName.equals(".step")) {
                step = value.toInt32();
            } else if (fieldName.hashCode() == SpecialFields.ITERATOR_STOP_INDEX_HASH && fieldName.equals(".stopIndex")) {
                stopIndex = value.toInt32();
            }
        }
        parameterValues.put(fieldName, value);
    }

    /**
     * Describes one call parameter: its field name, its direction and the holder type used for out
     * values.
     */
    static class ParameterHolder {

        public String name = null;

        /**
         * Parameters default to input-only, so constructArgs passes their values unwrapped.
         */
        public int direction = ParameterHolder.IN;

        /**
         * UNKNOWN means no holder is created, even for out parameters.
         */
        public int typeID = ParameterHolder.UNKNOWN;

        /**
         * Direction codes match the remote direction values 0, 1 and 2 used when reading remote
         * parameters.
         */
        public final static int IN = 0;

        public final static int INOUT = 1;

        public final static int OUT = 2;

        /**
         * Type IDs form their own range, separate from the direction codes; createHolder chooses
         * the holder class from them.
         */
        public final static int UNKNOWN = 0;

        public final static int BOOLEAN = 1;

        public final static int DECIMAL = 2;

        public final static int FLOAT = 3;

        public final static int INTEGER = 4;

        public final static int STRING = 5;

        public final static int DATE = 6;

        public final static int RESULT_SET = 7;

    }

    private ObjectTranslator getObjectTranslator() {

        return objectTranslator;
    }

    /**
     * Lists only the call configuration, not argument values or results.
     */
    public String toString() {

        return "FunctionNode [ID=" + getID() + ", onObject=" + getReferenceName() + ", methodName=" + methodName + ", classMethod=" + classMethod + " iterating=" + iterating + ", listParameterName=" + listParameterName + "]";
    }

}
