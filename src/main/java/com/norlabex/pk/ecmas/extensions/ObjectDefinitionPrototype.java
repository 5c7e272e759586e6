/*
 * Exposes an ObjectDefinition-typed record to the script interpreter. It answers the built-in
 * createField call, runs construction, instance and match-action procedures as parsed JavaScript
 * functions obtained from the constructor, and checks type compatibility, including parent
 * interfaces. The first runtime field addition makes a private copy of the type definition in
 * localObjectDef. From then on getTypeDefinition, and so getObjdef, return that copy instead of
 * the inherited one; setTypeDefinition also replaces it. Named procedure calls go through any
 * aspects before reaching callAlreadyLoggedProcedure. The inherited instance_variables array is
 * grown by one empty slot for each field added here.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.ClassFinder;
import com.norlabex.common.bpd.base.ConstructionProcedure;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.InstanceProcedures;
import com.norlabex.common.bpd.base.InterfaceDefinition;
import com.norlabex.common.bpd.base.InterfaceDefinitionReference;
import com.norlabex.common.bpd.base.JavascriptFunction;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.MatchActionProcedure;
import com.norlabex.common.bpd.base.MatchActionProcedures;
import com.norlabex.common.bpd.base.ParentInterfaces;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcedureReference;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.bpd.implementation.ExpandoObjectDefinition;
import com.norlabex.common.bpd.implementation.ObjectDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.extensions.expando.IExpando;
import com.norlabex.pk.ecmas.extensions.expando.IExpandoField;
import com.soltedex.aspects.AspectList;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectDefinitionPrototype extends RecordDefinitionPrototype implements IEcmascriptObject {

    private static final long serialVersionUID = -830506290406327218L;

    /**
     * Private type definition for this object, null until assignLocalObjectDefinition or
     * setTypeDefinition sets it; once non-null it hides the superclass's type definition from
     * getTypeDefinition.
     */
    private ObjectDefinition localObjectDef;

    public ObjectDefinitionPrototype(ObjectDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator,
            ESValue[] arguments) throws EcmaScriptException {
        super(constructor, prototype, evaluator, arguments);
    }

    /**
     * Unlike the constructor that takes script arguments, this one finishes with
     * internalConstructor(null).
     */
    public ObjectDefinitionPrototype(ObjectDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator)
            throws EcmaScriptException {
        super(constructor, prototype, evaluator);
        this.internalConstructor(null);
    }

    public ObjectDefinitionPrototype(ESObject prototype, Evaluator evaluator) {
        super(prototype, evaluator);
    }

    protected ObjectDefinitionPrototype(Evaluator evaluator) {
        super(evaluator);
    }

    public ObjectDefinitionPrototype() {
        super();
    }

    /**
     * Calling the prototype as a function runs the construction procedure against thisObject and
     * always yields ESNull.theNull rather than a constructed value.
     */
    @Override
    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
        this.onConstruction(arguments, thisObject);
        return ESNull.theNull;
    }

    /**
     * Only createField is handled here; any other name goes to the superclass. The hash is
     * compared before the string so most names fail cheaply, and the string check rules out hash
     * collisions. Any exception other than EcmaScriptException is rethrown as an
     * EcmaScriptException carrying its toString text, so script callers see one exception type.
     */
    @Override
    public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash,
            ESValue[] arguments) throws EcmaScriptException {
        try {
            if (hash == RecordDefinition.esIMcreateFieldHash && functionName.equals("createField")) {
                // createField needs exactly a field name and a field type name; both arguments are
                // taken through toString.
                if (arguments.length != 2) {
                    throw new EcmaScriptException(functionName
                            + "() : Invalid number of arguments. 2 arguments needed");
                }
                // The frozen check comes before the copy, so a frozen object never gets a private
                // definition. The copy is made only on the first createField call; later calls
                // reuse it.
                checkNotFrozen("Cannot modify a frozen object");
                this.assignLocalObjectDefinition();
                this.createField(arguments[0].toString(), arguments[1].toString());
                return ESUndefined.theUndefined;
            } else {
                return super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
            }
        } catch (Exception e) {
            if (e instanceof EcmaScriptException) {
                throw (EcmaScriptException) e;
            } else {
                throw new EcmaScriptException(e.toString());
            }
        }
    }

    /**
     * Runs only once per object. It shallow-clones the current ObjectDefinition and gives the
     * clone a fresh InstanceFields holding the same field objects in the same order, then
     * initialises it. Later additions change the clone's list, not the original's. If the original
     * has no instance fields, the clone keeps whatever cloneShallow gave it.
     */
    private void assignLocalObjectDefinition() throws InitialisationException {
        if (this.localObjectDef == null) {
            // The cast requires the inherited type definition to be an ObjectDefinition; otherwise
            // a ClassCastException reaches the caller's catch and becomes an EcmaScriptException.
            ObjectDefinition originalTypeDefinition = (ObjectDefinition) super.getTypeDefinition();
            this.localObjectDef = originalTypeDefinition.cloneShallow();

            RecordDefinition.InstanceFields originalInstanceFields = this.localObjectDef.getInstanceFields();
            if (originalInstanceFields != null) {
                int numberFields = originalInstanceFields.getNumberFields();
                RecordDefinition.InstanceFields copiedFields = this.localObjectDef.new InstanceFields();
                this.localObjectDef.setInstanceFields(copiedFields);
                for (int i = 0; i < numberFields; i++) {
                    copiedFields.addField(originalInstanceFields.getField(i));
                }
            }
            // initialise may throw InitialisationException, which the builtin-method caller also
            // converts into an EcmaScriptException.
            this.localObjectDef.initialise();
        }
    }

    /**
     * Resolves the type name to a class through ClassFinder and fails with "Field type not found"
     * when it is unknown. A name that findAttributeIndex already locates (anything but -1) is
     * ignored without error, so duplicates are never added. Otherwise a field of that class is
     * created and named, then appended to the record definition's instance fields, which are
     * created if absent. Finally instance_variables grows by one slot, left null. For example, 3
     * slots become 4, with the new last slot empty.
     */
    @SuppressWarnings("unchecked")
    private void createField(String name, String type) throws Exception {
        Class clazz = ClassFinder.getInstance().findClass(type);
        if (clazz == null) {
            throw new Exception("Field type not found " + type);
        }
        if (this.findAttributeIndex(name.hashCode(), name) == -1) {
            // Requires a public no-argument constructor. A class that is not a FieldDefinition
            // fails the cast, and the caller wraps that failure.
            FieldDefinition fieldDefinition = (FieldDefinition) clazz.newInstance();
            fieldDefinition.setName(name);
            RecordDefinition recordDefinition = this.getRecordDefinition();
            if (recordDefinition != null) {
                RecordDefinition.InstanceFields instanceFields = recordDefinition.getInstanceFields();
                if (instanceFields == null) {
                    instanceFields = recordDefinition.new InstanceFields();
                    recordDefinition.setInstanceFields(instanceFields);
                }
                instanceFields.addField(fieldDefinition);
            }
            if (instance_variables != null) {
                MonitoredInstanceProperty[] tempInstVariables = new MonitoredInstanceProperty[instance_variables.length + 1];
                System.arraycopy(instance_variables, 0, tempInstVariables, 0, instance_variables.length);
                instance_variables = tempInstVariables;
            } else {
                instance_variables = new MonitoredInstanceProperty[1];
            }
        }
    }

    @Override
    public ObjectDefinitionConstructor getConstructor() {
        return (ObjectDefinitionConstructor) super.getConstructor();
    }

    /**
     * Looks the procedure up against the current definition, which is the private copy once one
     * exists.
     */
    protected MatchActionProcedure findMatchActionProcedure(String functionName) {
        return Locator.getInstance().findMatchActionProcedure(getObjdef(), functionName);
    }

    /**
     * Calls a procedure - processes any aspects (AOP-like functionality) and then passes the call onto
     * {@link #callAlreadyLoggedProcedure(Procedure, ESValue[])}
     */
    @Override
    public ESValue callProcedure(Procedure proc, ESValue[] arguments) throws EcmaScriptException {
        // With no aspects the procedure is called directly. With aspects, startAll runs first,
        // then performAction. The first non-null result is returned instead of running the
        // procedure at all. endAll always runs in the finally block with the action results. Only
        // a GTXException or EcmaScriptException is passed to it as the thrown exception; any other
        // exception reaches it as null.
        AspectList aspects = getAspectsForProcedure(proc.getName());
        ESValue retval = null;
        if (null != aspects) {
            String procedurePath = getFullPathForFunction(proc.getName());
            Exception thrownException = null;
            aspects.startAll(this, procedurePath, arguments);
            List<ESValue> results = aspects.performAction(getEvaluator());
            for (ESValue result : results) {
                if (null != result) {
                    retval = result;
                    break;
                }
            }
            try {
                if (retval == null) {
                    retval = callAlreadyLoggedProcedure(proc, arguments);
                }
            } catch (GTXException e) {
                thrownException = e;
                throw e;
            } catch (EcmaScriptException e) {
                thrownException = e;
                throw e;
            } finally {
                aspects.endAll(this, procedurePath, arguments, results, thrownException);
            }
            return retval;
        } else {
            retval = callAlreadyLoggedProcedure(proc, arguments);
        }
        return retval;
    }

    /**
     * Calls the procedure directly, without processing any aspects.
     */
    public ESValue callAlreadyLoggedProcedure(Procedure proc, ESValue[] arguments) throws EcmaScriptException {
        return callProcedureImpl(this, proc, arguments);
    }

    /**
     * Calls a procedure with the given object as "this".
     */
    private ESValue callProcedureImpl(ESObject thisObject, Procedure proc, ESValue[] arguments)
            throws EcmaScriptException {
        // A null or deleted procedure yields Java null rather than an ESValue. Otherwise the
        // procedure is parsed with its parameters, reference parameters and vars, and called with
        // this object as "this".
        if (proc != null && !proc.getDeleted()) {
            @SuppressWarnings("unchecked")
            ESObject esfunc = getParsedJavascript(proc, proc.getParameters(),
                    ObjectDefinitionConstructor.getReferenceParameters(proc),
                    ObjectDefinitionConstructor.getVars(proc));
            return esfunc.callFunction(thisObject, ArgumentsValidator.nonNull(arguments));
        }
        return null;

    }

    /**
     * Calls an instance procedure on this object.
     */
    protected ESValue callInstanceProcedure(Procedure proc, ESValue[] arguments) throws EcmaScriptException {
        return this.callInstanceProcedureImpl(this, proc, arguments);
    }

    /**
     * Calls an instance procedure with the given object as "this".
     */
    protected ESValue callInstanceProcedureImpl(ESObject thisObject, Procedure proc, ESValue[] arguments)
            throws EcmaScriptException {
        // Finds the procedure's position in the definition's instance procedure list by equals,
        // because the constructor caches instance methods by that index. The first equal entry is
        // called. With no match, or with a null or deleted procedure, the result is null.
        if (proc != null && !proc.getDeleted()) {
            InstanceProcedures instanceProcedures = this.getObjdef().getInstanceProcedures();
            int n = instanceProcedures.getNumberProcedures();
            for (int i = 0; i < n; i++) {
                if (instanceProcedures.getProcedure(i).equals(proc)) {
                    if (!proc.getDeleted()) {
                        ESValue func = this.getConstructor().getInstanceMethod(i, proc);
                        return func.callFunction(thisObject, ArgumentsValidator.nonNull(arguments));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Resolves the match-action procedure by the reference's name through Locator and runs it on
     * this object. An unresolved name gives null.
     */
    public ESValue callMatchActionProcedure(ProcedureReference procRef, ESValue[] arguments)
            throws EcmaScriptException {
        MatchActionProcedure proc = this.findMatchActionProcedure(procRef.getName());
        if (proc != null) {
            return callMatchActionProcedureImpl(this, proc.getProcedure(), arguments);
        }
        return null;
    }

    /**
     * Calls a match action procedure with the given object as "this".
     */
    protected ESValue callMatchActionProcedureImpl(ESObject thisObject, Procedure proc, ESValue[] arguments)
            throws EcmaScriptException {
        // Mirrors callInstanceProcedureImpl, except that each list entry is compared through its
        // wrapped Procedure and the index selects a cached match-action method.
        if (proc != null && !proc.getDeleted()) {
            MatchActionProcedures matchActionProcedures = this.getObjdef().getMatchActionProcedures();
            int n = matchActionProcedures.getNumberProcedures();
            for (int i = 0; i < n; i++) {
                if (matchActionProcedures.getProcedure(i).getProcedure().equals(proc)) {
                    if (!proc.getDeleted()) {
                        ESObject func = this.getConstructor().getMatchActionMethod(i, proc);
                        return func.callFunction(thisObject, ArgumentsValidator.nonNull(arguments));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Called when being constructed so we can call any constructor procedure.
     * 
     * @param arguments
     * @param target
     * @exception EcmaScriptException
     */
    protected void onConstruction(ESValue[] arguments, ESObject target) throws EcmaScriptException {
        // Needs both a constructor and a construction procedure. IncrementalLoader loads the
        // procedure before it is called by name through doIndirectCall. The modified status is
        // reset only after that call succeeds. A NoSuchMethodException is swallowed: construction
        // then goes ahead with no procedure effect and no status reset.
        if (this.getConstructor() != null) {
            if (this.getObjdef().getConstructionProcedure() != null) {
                ConstructionProcedure constructionProcedure = this.getObjdef().getConstructionProcedure();
                IncrementalLoader.loadProcedure(getObjdef(), constructionProcedure);
                // check if it exists
                if (constructionProcedure != null) {
                    if (!constructionProcedure.getDeleted()) {
                        try {
                            doIndirectCall(getEvaluator(), target, constructionProcedure.getName(), arguments);
                            resetModifiedStatus();
                        } catch (NoSuchMethodException nsme) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the private copy when one exists, because getTypeDefinition is overridden below.
     */
    protected final ObjectDefinition getObjdef() {
        return (ObjectDefinition) this.getTypeDefinition();
    }

    /** Null FieldDefinition Array */
    private static FieldDefinition[] s_nullFieldDefinition = new FieldDefinition[0];

    @SuppressWarnings("unchecked")
    protected ESObject getParsedJavascript(JavascriptFunction p) throws EcmaScriptException {
        return getParsedJavascript(p, s_nullFieldDefinition, s_nullFieldDefinition, s_nullFieldDefinition);
    }

    @SuppressWarnings("unchecked")
    protected ESObject getParsedJavascript(JavascriptFunction p, FieldDefinition[] parameters,
            FieldDefinition[] refParams, FieldDefinition[] vars) throws EcmaScriptException {
        // All parsing and caching is delegated to the constructor, with a null final argument.
        return this.getConstructor().getParsedJavascript(p, parameters, refParams, vars, null);
    }

    /** Return String representation for debugging */
    @Override
    public String toString() {
        // Prints the definition's logical URL, falling back to the ES class name when the URL is
        // null. For instance, a null URL and class name X give "Object[X]". With no definition at
        // all, the superclass text is used.
        if (getObjdef() == null) {
            return super.toString();
        }

        String typeName = getObjdef().getLogicalUrl();
        if (typeName == null) {
            typeName = this.getESClassName();
        }

        return "Object[" + typeName + "]";
    }

    /**
     * Always throws: events can only be posted on processes, not on a GTX Object.
     * 
     * @param eventJs
     * @param attributeNames
     * @param attributeValues
     * @exception EcmaScriptException
     */
    public void handleSystemEvent(String eventJs, String[] attributeNames, String[] attributeValues)
            throws EcmaScriptException {
        // Builds the error text and always throws. Each name is paired with the value at the same
        // index, so attributeValues must be at least as long as attributeNames. Example: event
        // "e", names [a,b], values [1,2] give "Can only post events on Processes : Posting e [
        // a=1,b=2 ] on Object[...]". The first pair has no leading comma.
        StringBuilder parameterRepresentation = new StringBuilder(128);
        parameterRepresentation
                .append("Can only post events on Processes : Posting ")
                .append(eventJs)
                .append(" [ ");
        if (attributeNames.length > 0) {
            addNameValueToBuffer(parameterRepresentation, attributeNames[0], attributeValues[0]);
        }
        for (int i = 1; i < attributeNames.length; i++) {
            parameterRepresentation.append(",");
            addNameValueToBuffer(parameterRepresentation, attributeNames[i], attributeValues[i]);
        }
        parameterRepresentation.append(" ] on ").append(toString());
        throw new EcmaScriptException(parameterRepresentation.toString());
    }

    private void addNameValueToBuffer(StringBuilder parameterRepresentation, String name, String value) {
        parameterRepresentation.append(name);
        parameterRepresentation.append("=");
        parameterRepresentation.append(value);
    }

    /**
     * Answer the type of this thing.
     * 
     * @return com.norlabex.common.bpd.base.TypeDefinition
     */
    @Override
    public com.norlabex.common.bpd.base.TypeDefinition getTypeDefinition() {
        // Prefers the private copy so that runtime-added fields and expando definitions take
        // effect for this object.
        if (localObjectDef != null) {
            return localObjectDef;
        } else {
            return super.getTypeDefinition();
        }
    }

    /**
     * return true if the value of this variable can be assigned to a target of the specified TypeDefinition.
     */
    @Override
    public boolean isCompatible(TypeDefinition definition) {
        // Anything the superclass accepts is compatible. Beyond that, only interface targets are
        // checked, by walking the parent interfaces of this object's definition.
        if (super.isCompatible(definition)) {
            return true;
        }
        ObjectDefinition thisDefinition = getObjdef();
        boolean result = false;
        if (definition instanceof InterfaceDefinition && thisDefinition != null) {
            result = this.interfaceIsCompatible((InterfaceDefinition) definition, thisDefinition);
        }
        return result;
    }

    /**
     * Return true if the given ObjectDefinition is compatible with the given interface definition
     * 
     * @param desiredInterface
     *            The interface type definition to be checked against.
     * @param objectDefinition
     *            The objectdefintion to be checked from.
     */
    private boolean interfaceIsCompatible(InterfaceDefinition desiredInterface, ObjectDefinition objectDefinition) {
        // Searches depth-first and returns on the first match. Interfaces are matched by equal
        // logical URLs, not by identity. An unresolvable reference is logged as a warning and
        // skipped. The recursive call passes an InterfaceDefinition where an ObjectDefinition is
        // declared, so the parents of each interface are searched in the same way.
        boolean result = false;
        InterfaceDefinitionReference[] interfaceDefinitions = this.getInterfaceDefinitionReferences(objectDefinition);
        if (interfaceDefinitions != null) {
            for (InterfaceDefinitionReference interfaceDefinitionReference : interfaceDefinitions) {
                InterfaceDefinition interfaceDefinition = interfaceDefinitionReference.getInterfaceDefinition();
                if (interfaceDefinition == null) {
                    ShipsLog.out
                            .asWarning("Could not find interface '"
                                    + interfaceDefinitionReference.getName()
                                    + "' referenced from '"
                                    + objectDefinition.getLogicalUrl()
                                    + "'");
                } else {
                    if (interfaceDefinition.getLogicalUrl().equals(desiredInterface.getLogicalUrl())) {
                        result = true;
                    } else {
                        result = interfaceIsCompatible(desiredInterface, interfaceDefinition);
                    }

                }
                if (result) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Return the top level interface definition references that this objectdef implements.
     * 
     * @param thisDefinition
     */
    private InterfaceDefinitionReference[] getInterfaceDefinitionReferences(ObjectDefinition thisDefinition) {
        // Returns null when the definition declares no parent interfaces; the caller treats that
        // as having none.
        InterfaceDefinitionReference[] interfaceDefinitions = null;
        ParentInterfaces parentInterfaces = thisDefinition.getParentInterfaces();
        if (parentInterfaces != null) {
            interfaceDefinitions = parentInterfaces.getInterfaceDefinitionss();
        }
        return interfaceDefinitions;
    }

    /**
     * Answer all the method names implemented by this object
     */
    public Set<String> getAllMethodNames() {
        // Collects this definition's procedure names, then adds those of each prototype up the
        // chain while the prototype is also an ObjectDefinitionPrototype. Without a definition the
        // result is an immutable empty set.
        if (getObjdef() == null) {
            return Collections.<String> emptySet();
        }
        Set<String> names = getObjdef().getProcedureNameSet();
        ESObject superRecord = getPrototype();
        if (superRecord instanceof ObjectDefinitionPrototype) {
            ObjectDefinitionPrototype superObject = (ObjectDefinitionPrototype) superRecord;
            // addAll writes into the set returned by getProcedureNameSet.
            names.addAll(superObject.getAllMethodNames());
        }
        return names;
    }

    /**
     * Return true if the ObjectDefinition of this instance implements the given interfacedefinition.
     * 
     * @param interfaceDefinition
     *            The interface type definition to be checked against.
     */
    public boolean implementsInterface(InterfaceDefinition interfaceDefinition) {
        ObjectDefinition objdef = this.getObjdef();
        return objdef.implementsInterface(interfaceDefinition);
    }

    @Override
    public boolean hasFunction(String functionName) throws EcmaScriptException {
        // Procedure names on this object and its prototype chain count as functions before the
        // superclass is asked.
        return this.getAllMethodNames().contains(functionName) || super.hasFunction(functionName);
    }

    /**
     * Gathers the expando's field definitions in map iteration order, then grows
     * instance_variables by that count with null slots. For example, 2 existing slots and 3
     * expando fields give 5. Only a non-empty expando wraps the current definition in an
     * ExpandoObjectDefinition. Through setTypeDefinition that wrapper also becomes the private
     * definition.
     */
    public void addFieldsFromExpando(IExpando expando) {
        FieldDefinition[] fieldDefinitions = new FieldDefinition[expando.getFields().size()];
        int count = 0;
        for (Map.Entry<String, IExpandoField> entry : expando.getFields().entrySet()) {
            IExpandoField field = entry.getValue();
            fieldDefinitions[count] = field.getFieldDefinition();
            count++;
        }
        if (instance_variables != null) {
            MonitoredInstanceProperty[] tempInstVariables = new MonitoredInstanceProperty[instance_variables.length
                    + expando.getFields().size()];
            System.arraycopy(instance_variables, 0, tempInstVariables, 0, instance_variables.length);
            instance_variables = tempInstVariables;
        } else {
            // With no existing array the new one has exactly one slot per expando field, which is
            // zero slots for an empty expando.
            instance_variables = new MonitoredInstanceProperty[expando.getFields().size()];
        }
        if (expando.getFields().size() > 0) {
            setTypeDefinition(new ExpandoObjectDefinition(
                    (ObjectDefinition) getTypeDefinition(),
                    fieldDefinitions));
        }
    }

    /**
     * Also stores the definition as the private copy, so getTypeDefinition returns it and
     * assignLocalObjectDefinition will not clone again. A non-ObjectDefinition fails the cast only
     * after the superclass has already stored it.
     */
    @Override
    public void setTypeDefinition(TypeDefinition typeDefinition) {
        super.setTypeDefinition(typeDefinition);
        localObjectDef = (ObjectDefinition) typeDefinition;
    }
}
