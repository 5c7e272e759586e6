package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.PlatformConfigurationDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.kdi.stack.IStackFrame;
import com.norlabex.pk.nav.KernelProperties;
import com.norlabex.pk.nav.ProcessTreeNode;
import com.norlabex.systemProperties.SystemProperties;
import com.soltedex.aspects.AspectList;
import com.soltedex.aspects.AspectManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Specialized BuiltinFunctionObject representing a defined type.
 * 
 * @see ITypeDefinitionConstructor
 */

public abstract class TypeDefinitionConstructor extends BuiltinFunctionObject implements IDataGraphCallable, ITypeDefinitionConstructor, IExecutionScope {

    //@formatter:off
    private static final long serialVersionUID = 4704675134410014285L;

    /**
     * The definition of this type.
     */
    private transient TypeDefinition objdef;            // see readObject()  

    /**
     * Lazily computed by getTypeDefinitionAddress.
     */
    private String objdefAddress;
    
    /**
     * The prototype shared by every instance created by this constructor.
     */
    
    private final ESObject masterPrototype;

    /**
     * When set, calls and property lookups are redirected to this object, e.g. the subclass constructor
     * while a call is delegated to its superclass.
     */
    private ESObject theThis;

    /**
     * Dynamically created constructors are never replaced by a hot-updated version.
     */
    private boolean dynamicallyCreated = false;

    /**
     * Constructor
     * 
     * @param functionPrototype
     *            The underlying functionPrototype.
     * @param evaluator
     *            Evaluator
     * @param userp
     *            The master prototype used by doConstruct.
     * @param odef
     *            An object representing the class in the Bpd.
     * 
     */
    public TypeDefinitionConstructor(ESObject functionPrototype, Evaluator evaluator, ESObject userp, TypeDefinition odef) {
        // The function takes the type's name with a declared length of 1. odef must not be null,
        // because its name is read here.
        super(functionPrototype, evaluator, odef.getName(), 1);
        this.objdef = odef;
        this.masterPrototype = userp;
    }

    public ESObject doConstruct() throws EcmaScriptException {
        // Constructs with no arguments and a null this object.
        return doConstruct(null, new ESValue[0]);
    }

    /**
     * Invoked when <code>new</code> is used.
     */
    public final ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
        return doConstruct(thisObject, arguments, null);
    }

    /**
     * Creates a new instance using the master prototype; <code>thisObject</code>
     * and <code>prototypeP</code> are not used here.
     * 
     * @param thisObject
     * @param arguments
     * @param prototypeP
     * @return TypeDefinitionPrototype
     * @throws EcmaScriptException
     */
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments, ESObject prototypeP) throws EcmaScriptException {
        return createPrototype(arguments, masterPrototype);
    }

    /**
     * Called to create the prototype object when the method is called as a
     * constructor, unless <code>doConstruct</code> is overridden.
     */
    protected TypeDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) throws EcmaScriptException {
        return new TypeDefinitionPrototype(this, prototype, getEvaluator());
    }


    /**
     * Returns a property of <code>this</code> object, looking first in the
     * fields, inner types, superclass, package and imports of this type before
     * falling back to the standard lookup.
     * 
     * @param propertyName
     *            Property to lookup.
     * @return The property's value.
     * @exception FESI.Exceptions.EcmaScriptException
     */
    public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
        // Uses the full lookup chain, as if this were not named explicitly.
        AbstractProperty retval = findProperty(propertyName, hash, false);
        if (retval != null) {
            return retval.getValue();
        }
        return super.getPropertyIfAvailable(propertyName, hash);
    }

    public ESValue getPropertyInScope(String propertyName, ScopeChain previousScope, int hash) throws EcmaScriptException {
        AbstractProperty retval = findPropertyInScope(propertyName, hash, previousScope);
        if (retval != null) {
            return retval.getValue();
        }
        return super.getPropertyInScope(propertyName, previousScope, hash);
    }

    protected AbstractProperty findProperty(String propertyName, int hash, boolean thisIsExplicitlySpecified) throws EcmaScriptException {
        return findPropertyInObjectOrScope(propertyName, hash, false, null, true, thisIsExplicitlySpecified);
    }
    
    private AbstractProperty findPropertyInScope(String propertyName, int hash, ScopeChain previousScope) throws EcmaScriptException {
        return findPropertyInObjectOrScope(propertyName, hash, true, previousScope, true, false);
    }
    
    private AbstractProperty findPropertyInObjectOrScope(String propertyName, int hash, boolean onScope, ScopeChain previousScope, boolean definitiveObject, boolean thisIsExplicitlySpecified) throws EcmaScriptException {
        // Property lookups are forwarded the same way to the newest constructor registered for
        // this TypeDefinition. getLatestConstructor throws if the session no longer knows the
        // type.
        TypeDefinitionConstructor latestConstructor = getLatestConstructor(this);
        if (latestConstructor != this) {
            // if there is a more recent version of this TypeDefinitionConstructor, then let it handle the request.
            return latestConstructor.findPropertyInObjectOrScope(propertyName, hash, onScope, previousScope, definitiveObject, thisIsExplicitlySpecified);
        }
        AbstractProperty retval = findPropertyInObject(propertyName, hash, onScope, previousScope, definitiveObject);
        // An explicit this.name lookup stops here, even with a null result. It never falls back to
        // global, package, imported or plain object properties.
        if ((retval != null) || (thisIsExplicitlySpecified)) {
            return retval;
        } 
        return findImportedOrSuperProperty(propertyName, hash, onScope, previousScope);
    }

    private AbstractProperty findPropertyInObject(String propertyName, int hash, boolean onScope, ScopeChain previousScope, boolean definitiveObject) throws EcmaScriptException {
        // The redirect to theThis happens only for the definitive (outermost) object. Superclass
        // lookups pass false, so the redirect is applied once and cannot loop between subclass and
        // superclass.
        if ((theThis != null) && definitiveObject && (theThis instanceof TypeDefinitionConstructor)) {
            return ((TypeDefinitionConstructor) theThis).findPropertyInObject(propertyName, hash, onScope, previousScope, true);
        }
        
        AbstractProperty retval = findReadOnlyOrStaticField(propertyName, hash);
        if (retval != null) {
            return retval;
        } 
        
        retval = findInnerType(propertyName, hash);
        if (retval != null) {
            return retval;
        }
        
        // A lookup error in the superclass is swallowed and leaves retval null, as if the name
        // were absent there.
        if (hasSuperclass()) {
            TypeDefinitionConstructor superclass = (TypeDefinitionConstructor) getPrototype();
            try {
                retval = superclass.findPropertyInObject(propertyName, hash, onScope, previousScope, false);
            } catch (EcmaScriptException ese) {
                //ignore
            }
        }
        
        return retval;
    }
    
    protected AbstractProperty findInnerType(String propertyName, int hash) throws EcmaScriptException {
        return null;
    }
    
    protected AbstractProperty findReadOnlyOrStaticField(String propertyName, int hash) throws EcmaScriptException {
        return null;
    }
    
    /**
     * Fallback order is global (only for scope lookups), then types in the same package, then
     * imported types, then the object's own FESI properties. An earlier hit hides a later one of
     * the same name.
     */
    private AbstractProperty findImportedOrSuperProperty(String propertyName, int hash, boolean onScope, ScopeChain previousScope) throws EcmaScriptException {
        AbstractProperty retval = null;
        if (onScope) {
            retval = findGlobalType(propertyName, hash);
            if (retval != null) {
                return retval;
            }
        }
        
        retval = findPackageType(propertyName);
        if (retval != null) {
            return retval;
        }
        
        retval = findImportedType(propertyName);
        if (retval != null) {
            return retval;
        }
        
        // The probe only checks that the property exists. The returned wrapper reads the value
        // again on each getValue and writes through to this object's own properties.
        ESValue value = super.getPropertyIfAvailable(propertyName, hash);
        if (value != null) {
            return new AbstractProperty() {
                public ESValue getValue() throws EcmaScriptException {
                    return getSuperPropertyValue(propertyName, hash, onScope, previousScope);
                }
                public void setValue(ESValue value) throws EcmaScriptException {
                    setSuperPropertyValue(propertyName, hash, value);
                }
            };
        }
        
        return retval;
    }
    
    private ESValue getSuperPropertyValue(String propertyName, int hash, boolean onScope, ScopeChain previousScope) throws EcmaScriptException {
        if (onScope) {
            return super.getPropertyInScope(propertyName, previousScope, hash);
        }
        ESValue retval = super.getPropertyIfAvailable(propertyName, hash);
        // Outside a scope lookup a missing property reads as undefined rather than null.
        return (retval != null) ? retval : ESUndefined.theUndefined;
    }
    
    private void setSuperPropertyValue(String propertyName, int hash, ESValue propertyValue) throws EcmaScriptException {
        super.putProperty(propertyName, propertyValue, hash);
    }
    
    AbstractProperty findImportedType(final String propertyName) {
        AbstractProperty retval = null;

        // When another type's code is executing, imports are resolved against that type's
        // containing entry, not against the type being looked up.
        IExecutionScope executionScope = getGtEvaluator().getExecutionScope();
        if (executionScope != null) {
            TypeDefinitionConstructor executionScopeConstructor = executionScope.getConstructor();
            if ((this != executionScopeConstructor) && (executionScopeConstructor != null)) {
                return executionScopeConstructor.findImportedType(propertyName);
            }
        }
        
        if (objdef.getContainingEntry() == null) {
            ShipsLog.out.asError("TypeDefinition " + objdef.getName() + " has no containing package entry defined");
        } else {
            // A lookupSessionType failure is logged and reads as undefined. Assigning to an
            // imported type always throws.
            final TypeDefinition typeDefinition = Locator.getInstance().findImport(objdef, propertyName);
            if (typeDefinition != null) {
                retval = new AbstractProperty() {
                    public ESValue getValue() throws EcmaScriptException {
                        try {
                            return getGtEvaluator().lookupSessionType(typeDefinition);
                        } catch (EcmaScriptException e) {
                            ShipsLog.out.asError(e.getLocalizedMessage());
                            return ESUndefined.theUndefined;
                        }
                    }
                    public void setValue(ESValue value) throws EcmaScriptException {
                        throw new EcmaScriptException("Cannot assign to imported type " + propertyName);
                    }
                };
            }
        }
        return retval;
    }
    
    AbstractProperty findPackageType(final String propertyName) {
        AbstractProperty retval = null;

        // As with imports, package lookups are made relative to the executing type's package.
        IExecutionScope executionScope = getGtEvaluator().getExecutionScope();
        if (executionScope != null) {
            TypeDefinitionConstructor executionScopeConstructor = executionScope.getConstructor();
            if ((this != executionScopeConstructor) && (executionScopeConstructor != null)) {
                return executionScopeConstructor.findPackageType(propertyName);
            }
        }
        
        PackageEntry packageEntry = objdef.getContainingEntry();
        if (packageEntry == null) {
            ShipsLog.out.asError("TypeDefinition " + objdef.getName() + " has no containing package entry defined");
        } else {
            KernelPackage kernelPackage = packageEntry.getKernelPackage();
            if (kernelPackage == null) {
                ShipsLog.out.asError("TypeDefinition " + objdef.getName() + "'s packageEntry has no kernelPackage defined");
            } else {
                final TypeDefinition typeDefinition = Locator.getInstance().findInPackage(kernelPackage, propertyName);
                if (typeDefinition != null) {
                    retval = new AbstractProperty() {
                        public ESValue getValue() throws EcmaScriptException {
                            try {
                                // Unlike the import case, a failed session lookup here is not
                                // logged; it just reads as undefined.
                                return getGtEvaluator().lookupSessionType(typeDefinition);
                            } catch (EcmaScriptException e) {
                                return ESUndefined.theUndefined;
                            }
                        }
                        public void setValue(ESValue value) throws EcmaScriptException {
                            throw new EcmaScriptException("Cannot assign to type " + propertyName);
                        }
                    }; 
                }
            }
        }
        return retval;
    }
    
    AbstractProperty findGlobalType(final String propertyName, int hash) {
        // The global value is captured once when the property is found, so later changes to the
        // global are not seen through this wrapper.
        final ESValue value = getGtEvaluator().lookupGlobal(propertyName, hash);
        if (value != null) {
            return new AbstractProperty() {
                public ESValue getValue() {
                    return value;
                }

                public void setValue(ESValue value) throws EcmaScriptException {
                    throw new EcmaScriptException("Cannot set global property " + propertyName);
                }
            };
        }
        return null;
    }

    

    // Performs one call either on an explicit target or unqualified within a scope.
    private interface Invoker {
        /**
         * Each operation exists in an explicit-target form and a scoped (unqualified) form, so
         * doIndirectCallImplementation can run one algorithm for both.
         */
        public ESValue doIndirectCall(ESObject target) throws EcmaScriptException, NoSuchMethodException;
        public ESValue doSuperIndirectCall() throws EcmaScriptException, NoSuchMethodException;
        public ESValue callStaticBuiltInMethod() throws EcmaScriptException, NoSuchMethodException;
        public ESValue callStaticUserDefinedMethod() throws EcmaScriptException;
        public ESValue doCallOnSuperclass(TypeDefinitionConstructor superclass) throws EcmaScriptException, NoSuchMethodException;
    }

    private class ExplicitInvoker implements Invoker {
        private final ESObject target;
        private final String functionName;
        private final int hash;
        private final ESValue[] arguments;
        private final Evaluator evaluator;
        public ExplicitInvoker(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) {
            this.evaluator = evaluator;
            this.target = target;
            this.functionName = functionName;
            // The hash is the String hashCode of the function name, computed once per invoker.
            this.hash = functionName.hashCode();
            this.arguments = arguments;
        }
        public ESValue doIndirectCall(ESObject target) throws EcmaScriptException, NoSuchMethodException {
            return target.doIndirectCall(evaluator, this.target, functionName, arguments);
        }
        public ESValue doCallOnSuperclass(TypeDefinitionConstructor superclass) throws EcmaScriptException, NoSuchMethodException {
            return superclass.doCallOnSuperclass(evaluator, this.target, functionName, arguments);
        }
        public ESValue callStaticBuiltInMethod() throws EcmaScriptException, NoSuchMethodException {
            return TypeDefinitionConstructor.this.callStaticBuiltInMethod(evaluator, target, functionName, hash, arguments);
        }
        public ESValue callStaticUserDefinedMethod() throws EcmaScriptException {
            return TypeDefinitionConstructor.this.callStaticUserDefinedMethod(evaluator, target, functionName, hash, arguments);
        }
        public ESValue doSuperIndirectCall() throws EcmaScriptException, NoSuchMethodException {
            return TypeDefinitionConstructor.this.doSuperIndirectCall(evaluator, target, functionName, arguments);
        }
    }
    
    private class UnqualifiedInvoker implements Invoker {
        private final ESObject thisObject;
        private final String functionName;
        private final int hash;
        private final ESValue[] arguments;
        private final Evaluator evaluator;
        private final ScopeChain previousScope;
        public UnqualifiedInvoker(Evaluator evaluator, ESObject thisObject, String functionName, ScopeChain previousScope, ESValue[] arguments) {
            this.evaluator = evaluator;
            this.thisObject = thisObject;
            this.functionName = functionName;
            this.previousScope = previousScope;
            this.hash = functionName.hashCode();
            this.arguments = arguments;
        }
        public ESValue doIndirectCall(ESObject target) throws EcmaScriptException, NoSuchMethodException {
            return target.doIndirectCallInScope(evaluator, previousScope, thisObject, functionName, hash, arguments);
        }
        public ESValue doCallOnSuperclass(TypeDefinitionConstructor superclass) throws EcmaScriptException, NoSuchMethodException {
            return superclass.doCallOnSuperclassInScope(evaluator, thisObject, functionName, previousScope, arguments);
        }
        public ESValue callStaticBuiltInMethod() throws EcmaScriptException, NoSuchMethodException {
            return TypeDefinitionConstructor.this.callStaticBuiltInMethodInScope(evaluator, previousScope, thisObject, functionName, hash, arguments);
        }
        public ESValue callStaticUserDefinedMethod() throws EcmaScriptException {
            return TypeDefinitionConstructor.this.callStaticUserDefinedMethodInScope(evaluator, previousScope, thisObject, functionName, hash, arguments);
        }
        public ESValue doSuperIndirectCall() throws EcmaScriptException, NoSuchMethodException {
            return TypeDefinitionConstructor.this.doSuperIndirectCallInScope(evaluator, previousScope, thisObject, functionName, hash, arguments);
        }
    }
    
    
    /**
     * Calls the named function on the target object. Any aspects configured
     * for the procedure are started before and ended after the call; if an
     * aspect supplies a result, the call itself is skipped.
     * 
     * @param evaluator
     */
    
    public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
        // Aspects are looked up per procedure. Without any, the call takes the plain path further
        // below.
        AspectList aspects = getAspectsForProcedure(functionName);
        ESValue retvalue = null;
        Invoker invoker = new ExplicitInvoker(evaluator, target, functionName, arguments);
        if (aspects != null) {
            String procedurePath = getFullPathForFunction(functionName);
            Exception thrownException = null;

            // start the aspects
            aspects.startAll(target, procedurePath, arguments);
            // The first non-null result supplied by an aspect becomes the return value, and the
            // actual call is then skipped. If every result is null, the call runs normally.
            List<ESValue> results = aspects.performAction(evaluator);
            for (ESValue result : results) {
                if (result != null) {
                    retvalue = result;
                    break;
                }
            }
            try {
                if (retvalue == null) {
                    TypeDefinitionConstructor typeDefinitionConstructor = null;
                    ESObject theTargetThis = null;
                    // temporarily clear the target's "theThis" so the call is not redirected
                    if (target instanceof TypeDefinitionConstructor) {
                        typeDefinitionConstructor = (TypeDefinitionConstructor) target;
                        theTargetThis = typeDefinitionConstructor.theThis;
                        typeDefinitionConstructor.setTheThis(null);
                    }
                    
                    try {
                        retvalue = doIndirectCallImplementation(evaluator, invoker, true);
                    } finally {
                        if (typeDefinitionConstructor != null) {
                            typeDefinitionConstructor.setTheThis(theTargetThis);
                        }
                    }
                }
            } catch (GTXException e) {
                // Only GTXException and EcmaScriptException are reported to endAll. A
                // NoSuchMethodException still reaches endAll, but with a null exception.
                thrownException = e;
                throw e;
            } catch (EcmaScriptException e) {
                thrownException = e;
                throw e;
            } finally {
                // endAll runs whether the call returned, threw, or was replaced by an aspect
                // result.
                aspects.endAll(target, procedurePath, arguments, results, thrownException);
            }
            return retvalue;
        }

        TypeDefinitionConstructor typeDefinitionConstructor = null;
        ESObject theTargetThis = null;
        // temporarily clear the target's "theThis" so the call is not redirected
        if (target instanceof TypeDefinitionConstructor) {
            typeDefinitionConstructor = (TypeDefinitionConstructor) target;
            theTargetThis = typeDefinitionConstructor.theThis;
            typeDefinitionConstructor.setTheThis(null);
        }
        try {
            retvalue = doIndirectCallImplementation(evaluator, invoker, true);
        } finally {
            if (typeDefinitionConstructor != null) {
                typeDefinitionConstructor.setTheThis(theTargetThis);
            }
        }
        return retvalue;
    }

    protected String getFullPathForFunction(String functionName) {        
        // For an address A and function f the key is "A.f", the same pair that
        // getAspectsForProcedure looks up.
        String typeDefAddress = getTypeDefinitionAddress();
        return typeDefAddress + "." + functionName;
    }

    protected AspectList getAspectsForProcedure(String procedureName) {
        // use the kernel session's aspects if there is a session
        IGtEvaluatorClient session = getGtEvaluator().getKernelSession();
        if (session != null) {
            return session.getAspectsForProcedure(getTypeDefinitionAddress(), procedureName);
        }
        if (AspectManager.aspectsEnabled) {
            return AspectManager.defaultAspectManager.getAspects(getTypeDefinitionAddress(), procedureName);
        }
        return null;
    }
    
    public static boolean getAspectsEnabled(Evaluator evaluator) {
        // Any evaluator other than GtEvaluator, or one without a kernel session, reports aspects
        // as disabled.
        if (evaluator instanceof GtEvaluator) {
            GtEvaluator gtEvaluator = (GtEvaluator) evaluator;
            IGtEvaluatorClient kernelSession = gtEvaluator.getKernelSession();
            if (kernelSession != null) {
                return kernelSession.getAspectsEnabled();
            }
        }
        return false;
    }
    
    public ESValue doCallOnSuperclassInScope(Evaluator evaluator, ESObject thisObject, String functionName, ScopeChain previousScope, ESValue[] arguments) throws NoSuchMethodException, EcmaScriptException {
        Invoker invoker = new UnqualifiedInvoker(evaluator, thisObject, functionName, previousScope, arguments);
        // applyInheritance is false, so the superclass neither follows its theThis nor falls
        // through to the plain FESI function call.
        return doIndirectCallImplementation(evaluator, invoker, false);
    }
    
    public ESValue doCallOnSuperclass(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws NoSuchMethodException, EcmaScriptException {
        Invoker invoker = new ExplicitInvoker(evaluator, target, functionName, arguments);
        return doIndirectCallImplementation(evaluator, invoker, false);
    }
    
    private ESValue doSuperIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
        return super.doIndirectCall(evaluator, target, functionName, arguments);
    }
    
    public ESValue doIndirectCallInScope(Evaluator evaluator,
            ScopeChain previousScope, ESObject thisObject, String functionName,
            int hash, ESValue[] arguments) throws EcmaScriptException {
        // This signature cannot throw NoSuchMethodException, so a missing method goes through the
        // same handling as other non-GTX exceptions.
        Invoker invoker = new UnqualifiedInvoker(evaluator, thisObject, functionName, previousScope, arguments);
        try {
            return doIndirectCallImplementation(evaluator, invoker, true);
        } catch (NoSuchMethodException e) {
            return handleNonGTXException(evaluator, e);
        }
    }
    
    /**
     * Sets this constructor as the evaluator's execution scope for the length of the call, so
     * import and package lookups made meanwhile resolve against this type. The finally block
     * restores the previous scope even when the call throws.
     */
    private ESValue doIndirectCallImplementation(Evaluator evaluator, Invoker invoker, boolean applyInheritance) throws NoSuchMethodException, EcmaScriptException {
        IExecutionScope previousExecutionScope = getGtEvaluator().getExecutionScope();
        getGtEvaluator().setExecutionScope(this);
        try {
            try {
                TypeDefinitionConstructor latestConstructor = getLatestConstructor(this);
                // With hot updates the session may hold a newer constructor for the same
                // TypeDefinition. The whole call is forwarded to that newer constructor.
                if (latestConstructor != this) {
                    // if there is a more recent version of this TypeDefinitionConstructor, then let it handle the request.
                    return invoker.doIndirectCall(latestConstructor);
                }
                // Only calls that apply inheritance follow theThis. Superclass calls pass false,
                // so the theThis just set on the superclass does not send the call straight back
                // to the subclass.
                if ((theThis != null) && applyInheritance) {
                    // if "theThis" is set, the call is redirected to it
                    return invoker.doIndirectCall(theThis);
                }

                // Resolution order is built-in static method, then user-defined static method,
                // then the superclass chain, then the plain function call inherited from
                // BuiltinFunctionObject. At each step a null result means "not found here" and the
                // next step is tried.
                ESValue retval = invoker.callStaticBuiltInMethod();
                if (retval == null) {
                    retval = invoker.callStaticUserDefinedMethod();
                }
                
                if ((retval == null) && hasSuperclass()) {
                    // look in the super class
                    TypeDefinitionConstructor superclass = getLatestConstructor((TypeDefinitionConstructor) getPrototype());
                    ESObject theOldThis = superclass.setTheThis(this);
                    try {
                        retval = invoker.doCallOnSuperclass(superclass);
                    } finally {
                        superclass.setTheThis(theOldThis);
                    }
                }
                
                if ((retval == null) && applyInheritance) {
                    retval = invoker.doSuperIndirectCall();
                }
                
                return retval;
            } catch (GTXException gtxException) {
                // A GTXException is passed to the exception strategy. Any other
                // EcmaScriptException goes through handleNonGTXException, which may wrap it into a
                // GTXException.
                return handleGTXExceptionForBuiltInMethod(gtxException);
            } catch (EcmaScriptException exception) {
                return handleNonGTXException(evaluator, exception);
            }
        } finally {
            getGtEvaluator().setExecutionScope(previousExecutionScope);
        }       
    }
    
    /**
     * sets the current instance and returns the old instance (if any)
     * @param theNewThis
     * @return the previous instance
     */
    protected ESObject setTheThis(ESObject theNewThis) {
        ESObject theOldThis = theThis;
        this.theThis = theNewThis;
        return theOldThis;
    }
    
    private ESValue handleNonGTXException(Evaluator evaluator, Exception exception) throws EcmaScriptException {
        // With the backwards-compatibility property set, exceptions are rethrown as
        // EcmaScriptException, wrapping anything else while keeping its message. Otherwise they
        // become a GTXException of type "Exception", which the exception strategy decides on.
        if (SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling")) {
            if (exception instanceof EcmaScriptException) {
                throw (EcmaScriptException) exception;
            } else {
                throw new EcmaScriptException(exception.getMessage(), exception);
            }
        } else {
            GTXException gtxException = ExceptionService.createException("Exception", exception.getMessage(), (GtEvaluator)evaluator, exception);
            return handleGTXExceptionForBuiltInMethod(gtxException);
        }
    }

    private ESValue doSuperIndirectCallInScope(Evaluator evaluator,
            ScopeChain previousScope, ESObject thisObject, String functionName,
            int hash, ESValue[] arguments) throws EcmaScriptException {
        return super.doIndirectCallInScope(evaluator, previousScope, thisObject, functionName, hash, arguments);
    }


    /**
     * Handles a GTXException raised by a call. The exception strategy of the
     * current stack frame, or of the branching process node when there is no
     * stack frame, decides: strategy 2 ignores the exception and returns
     * undefined (with a stack frame) or null (without one); any other strategy
     * rethrows the exception. Without a branching node the exception is rethrown.
     *
     * @param gtxException
     * @return the value to use in place of the failed call's result
     */
    private ESValue handleGTXExceptionForBuiltInMethod(GTXException gtxException) {
        // Without a kernel session the exception is rethrown. The stack frame, when there is one,
        // takes precedence over the branching node.
        IGtEvaluatorClient kernelSession = getGtEvaluator().getKernelSession();
        if (kernelSession == null) {
            throw gtxException;
        }
        IStackFrame frame = kernelSession.peekStackFrame();
        
        if (frame != null) {
            switch (frame.getExceptionStrategy()) {
                // Strategy 1 and any unknown strategy both rethrow. Only 2 suppresses the
                // exception.
                case 1:
                    throw gtxException;
                case 2:
                    kernelSession.ignoreException(gtxException);
                    return ESUndefined.theUndefined;
                default:
                    throw gtxException;
            }
        }

        // no stack frame: use the exception strategy of the branching process node
        ProcessTreeNode parentProcess = kernelSession.getBranchingNode();
        // With no branching node the strategy counts as 1, so the exception is rethrown.
        int exceptionStrategy = (parentProcess != null) ? parentProcess.getExceptionStrategy() : 1;
        switch (exceptionStrategy) {
            case 1:
                throw gtxException;
            case 2:
                kernelSession.ignoreException(gtxException);
                // Without a stack frame an ignored exception yields null, whereas a frame yields
                // undefined.
                return ESNull.theNull;
            default:
                throw gtxException;
        }
    }
    
    //@formatter:on

    /**
     * Returns the detail string of this constructor.
     */
    public ESValue getDefaultValue(int hint) throws EcmaScriptException {
        // The hint is ignored; every conversion yields the detail string.
        return new ESString(toDetailString());
    }

    /**
     * Returns null; subclasses may return explicitly coded static fields.
     */

    public ESValue getStaticField(String propertyName, int hash) throws EcmaScriptException {
        return null;
    }

    /**
     * Returns null; subclasses may return read-only or static fields.
     */

    public ESValue getReadOnlyOrStaticField(String propertyName, int hashCode) throws EcmaScriptException {
        return null;
    }
    
    public ESValue getInnerType(String propertyName, int hash) throws EcmaScriptException {
        return null;
    }

    /**
     * Determine whether or not this Class has a superclass or not. If it has a
     * superclass, the superclass constructor is the prototype of this object.
     * 
     * @return boolean
     */
    public boolean hasSuperclass() {
        return false;
    }

    /**
     * Performs a search within the package which is the parent of this class
     * for some named value. The value will be ESValue if found, or null
     * otherwise.
     * 
     * @param propertyName
     *            name of the type
     * @return ESValue
     */
    public ESValue getPackageType(String propertyName) {
        ESValue retval = null;

        PackageEntry packageEntry = objdef.getContainingEntry();
        if (packageEntry == null) {
            ShipsLog.out.asError("TypeDefinition " + objdef.getName() + " has no containing package entry defined");
        } else {
            KernelPackage kernelPackage = packageEntry.getKernelPackage();
            if (kernelPackage == null) {
                ShipsLog.out.asError("TypeDefinition " + objdef.getName() + "'s packageEntry has no kernelPackage defined");
            } else {
                TypeDefinition typeDefinition = kernelPackage.findPackageEntryTypeDef(propertyName);
                if (typeDefinition != null) {
                    try {
                        retval = getGtEvaluator().lookupSessionType(typeDefinition);
                    } catch (EcmaScriptException e) {
                        // ignored, null is returned
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Retrieves a type from the enclosing package entry of the class definition
     * for an import by the specified name (unqualified). Will return the
     * specified object if found and otherwise returns null.
     * 
     * @param propertyName
     *            name of a type from imports in the enclosing package entry
     * @return The value of the named type, or null if the name is not represented
     *         as a type from the import statements
     */
    public ESValue getImportedType(String propertyName) {
        ESValue retval = null;

        if (objdef.getContainingEntry() == null) {
            ShipsLog.out.asError("TypeDefinition " + objdef.getName() + " has no containing package entry defined");
        } else {
            final TypeDefinition typeDefinition = Locator.getInstance().findImport(objdef, propertyName);
            if (typeDefinition != null) {
                try {
                    retval = getGtEvaluator().lookupSessionType(typeDefinition);
                } catch (EcmaScriptException e) {
                    ShipsLog.out.asError(e.getLocalizedMessage());
                    // return null
                }
            }
        }
        return retval;
    }

    /**
     * Can be overridden to handle case of global or built in types
     * 
     * @param propertyName
     * @return the global value, or null
     */
    public ESValue getGlobalType(String propertyName, int hash) {
        ESValue retval = null;

        retval = getGtEvaluator().lookupGlobal(propertyName, hash);

        return retval;
    }

    /**
     * Invokes a built in method; here this delegates to
     * {@link #callStaticBuiltInMethod}.
     * 
     * @param target
     *            The instance upon which the method is being performed.
     * @param functionName
     *            Name of the method
     * @param arguments - arguments
     * @return ESValue The ESValue computed
     * @exception EcmaScriptException 
     */
    public ESValue callBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
        return callStaticBuiltInMethod(evaluator, target, functionName, hash, arguments);
    }

    /**
     * Tries to call a user defined method; here this delegates to
     * {@link #callStaticUserDefinedMethod}.
     */
    public ESValue callUserDefinedMethodWithInheritance(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
        return callStaticUserDefinedMethod(evaluator, target, functionName, hash, arguments);
    }
    
    /**
     * This returns a name which identifies the type (its logical URL)
     * @return the logical URL of the type definition
     */
    public String getIdentifiableName() {
        return getTypeDefinition().getLogicalUrl();
    }

    /**
     * Method used to invoke some built in static method. Handles
     * getTypeName and getFullyQualifiedName.
     * @param evaluator
     * @param arguments 
     * @param target
     *            The instance upon which the method is being performed- may be
     *            null if it is a static call.
     * @param functionName
     *            Name of the static method.
     * @return ESValue The ESValue computed, or null if not found.
     * @exception EcmaScriptException
     */
    public ESValue callStaticBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
        ESValue retval = null;

        // these methods are built into every constructor
        if ((hash == TypeDefinition.esIMgetTypeNameHash) && (functionName.equals("getTypeName"))) {
            retval = new ESString(getTypeDefinition().getName());
        } else if ((hash == TypeDefinition.esIMgetFullyQualifiedNameHash) && (functionName.equals("getFullyQualifiedName"))) {
            retval = new ESString(getTypeDefinitionAddress());
        }

        return retval;
    }

    /**
     * Scoped form of callStaticBuiltInMethod (see above)
     * @param evaluator
     * @param previousScope
     * @param thisObject
     * @param functionName
     * @param arguments
     * @return ESValue The ESValue computed, or null if not found.
     * @throws EcmaScriptException
     */
    public ESValue callStaticBuiltInMethodInScope(Evaluator evaluator, ScopeChain previousScope, ESObject thisObject, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
        ESValue retval = null;
        
        // these methods are built into every constructor
        if ((hash == TypeDefinition.esIMgetTypeNameHash) && (functionName.equals("getTypeName"))) {
            retval = new ESString(getTypeDefinition().getName());
        } else if ((hash == TypeDefinition.esIMgetFullyQualifiedNameHash) && (functionName.equals("getFullyQualifiedName"))) {
            retval = new ESString(getTypeDefinitionAddress());
        }

        return retval;
    }
    
    /**
     * Method used to invoke some user defined static method. Returns null here.
     * @param evaluator
     * @param target
     *            The instance upon which the method is being performed- may be
     *            null if it is a static call.
     * @param functionName
     *            Name of the static method.
     * @return ESValue The ESValue computed, or null if not found.
     * @exception EcmaScriptException
     */
    public ESValue callStaticUserDefinedMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
        return null;
    }

    /**
     * Scoped form of callStaticUserDefinedMethod
     * @param evaluator
     * @param previousScope
     * @param thisObject
     * @param functionName
     * @param arguments
     * @return ESValue The ESValue computed, or null if not found.
     * @throws EcmaScriptException
     */
    public ESValue callStaticUserDefinedMethodInScope(Evaluator evaluator, ScopeChain previousScope, ESObject thisObject, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
        return null;
    }
    
    /**
     * Always fails here: a TypeDefinition cannot be constructed this way.
     * 
     * @param evaluator
     * @return TypeDefinitionConstructor
     * @throws EcmaScriptException
     */
    public static TypeDefinitionConstructor initializeConstructor(Evaluator evaluator) throws EcmaScriptException {
        throw new EcmaScriptException("Program Logic Error: Cannot construct TypeDefinition");
    }

    /**
     * Returns the TypeDefinition which is defining this class.
     * 
     * @return TypeDefinition the thing defining this class.
     */
    public final TypeDefinition getTypeDefinition() {
        return objdef;
    }

    /**
     * Returns the TypeDefinition's address or the name of the
     * java class if the TypeDefinition has neither a containing entry nor a
     * logical URL.
     * 
     * @return String the address of this type.
     */
    public final String getTypeDefinitionAddress() {
        // Without a containing entry and without a logical URL, the Java class name is returned,
        // and that fallback is never cached.
        if ((objdef == null) || ((objdef.getContainingEntry() == null) && (objdef.getLogicalUrl() == null))) {
            return getClass().getName();
        }
        // the address is computed once and cached
        if (objdefAddress == null) {
            objdefAddress = Locator.getTypeDefinitionAddress(objdef);
        }
        return objdefAddress;
    }

    /**
     * Return the interpreter
     * 
     * @return IEcmascriptInterpreter
     */
    public final IEcmascriptInterpreter getGtEvaluator() {
        // The evaluator must implement IEcmascriptInterpreter, otherwise this cast fails.
        return (IEcmascriptInterpreter) getEvaluator();
    }

    /**
     * Return the master Prototype.
     * 
     * @return ESObject
     */
    public ESObject getMasterPrototype() {
        return masterPrototype;
    }

    protected TypeDefinitionConstructor getLatestConstructor(TypeDefinitionConstructor constructor) throws EcmaScriptException {
        TypeDefinitionConstructor latestConstructor = null;
        // With hot updates off, or for a dynamically created constructor, the constructor is its
        // own latest version.
        if (KernelProperties.getAllowHotUpdates() && !constructor.isDynamicallyCreated()) {
            // with hot updates allowed, use the constructor currently registered in the session
            GtEvaluator evaluator = (GtEvaluator) constructor.getGtEvaluator();
            TypeDefinition typeDefinition = constructor.getTypeDefinition();
            Object latest = evaluator.lookupSessionType(typeDefinition);
            // A session value that is not a TypeDefinitionConstructor leaves latestConstructor
            // null, which triggers the exception below.
            if (latest != null && latest instanceof TypeDefinitionConstructor) {
                latestConstructor = (TypeDefinitionConstructor) latest;
            }
        } else {
            latestConstructor = constructor;
        }
        if (latestConstructor == null) {
            throw new EcmaScriptException("Could not find TypeDefinition [" + Locator.getTypeDefinitionAddress(constructor.getTypeDefinition()) + "]");
        }
        return latestConstructor;
    }

    /**
     * ToString returns a string representation of this function object.
     * 
     * @return String
     */
    public String toString() {
        String address = getTypeDefinitionAddress();
        // Falls back to the function name when no address is available.
        if (address == null) {
            address = getFunctionName();
        }
        return "<" + address + ":" + getClass().getName() + ">";
    }

    /**
     * The address is cached ahead of the default write, so readObject can find the definition by
     * it.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        getTypeDefinitionAddress();
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // do the default read
        in.defaultReadObject();

        if (!(objdef instanceof PlatformConfigurationDefinition)) {
            // fix the TypeDefinition to point to the definition inside the locator, at the address
            // written with this constructor
            objdef = Locator.getInstance().findQualifiedTypeDefinition(objdefAddress);
        }
    }

    public boolean isDynamicallyCreated() {
        return dynamicallyCreated;
    }

    public void setDynamicallyCreated(boolean newValue) {
        this.dynamicallyCreated = newValue;
    }
    
    public ESValue getInstanceUserDefinedFunction(String functionName, ESValue[] arguments) throws EcmaScriptException {
         return null;
    }
    public ESValue getStaticUserDefinedFunction(String propertyName) throws EcmaScriptException {
        return null;
    }

    public TypeDefinitionConstructor getConstructor() {
        return this;
    }

    public ESObject getObject() {
        return this;
    }

}
