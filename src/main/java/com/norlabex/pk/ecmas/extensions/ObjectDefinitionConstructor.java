/*
 * Builds and drives the script-side constructor for an object definition: it constructs instances
 * by chaining superclass prototypes, resolves inner types through this and enclosing definitions,
 * and turns the definition's procedures into callable session functions. Procedure text is parsed
 * once per JavascriptFunction and then wrapped for each evaluator. Language 0 is parsed as
 * Javascript with var declarations and type checkers added; any other language goes through
 * ParsedTplFunction. Parsed functions are cached per constructor in classMethods, instanceMethods,
 * matchAction_methods and inner_types. When KernelProperties allows hot updates, lookups first ask
 * getLatestConstructor and either forward to a newer constructor or re-check cached entries
 * against the current definition. Static calls first try a few local helpers (isNull, isUndefined,
 * isNullOrUndefined, throwException) before deferring to the base class.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.EcmaScriptParseException;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;
import FESI.Util.IAppendable;

import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.ClassProcedures;
import com.norlabex.common.bpd.base.ExceptionHandler;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.InstanceProcedures;
import com.norlabex.common.bpd.base.JavascriptFunction;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.MatchActionProcedure;
import com.norlabex.common.bpd.base.MatchActionProcedures;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ResultType;
import com.norlabex.common.bpd.base.SubtypeDefinitionReference;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.channel.dialogue.MatchActionParameters;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.UnicodeEscaper;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.typeSafe.VarType;
import com.norlabex.pk.nav.KernelProperties;
import com.norlabex.pk.tpl.ecmas.ParsedTplFunction;

import java.util.HashMap;

/**
 * Script constructor for one object definition; getObjdef casts whatever type definition the base
 * class holds to the implementation ObjectDefinition, so every lookup here depends on that cast
 * succeeding.
 */
public class ObjectDefinitionConstructor extends RecordDefinitionConstructor implements ITplScopingContext
{
    private static final long serialVersionUID = -6581830242137856009L;
    /**
     * Session types for the definition's inner types, filled lazily and indexed in step with
     * getObjdef().getInnerTypes(); initialise sets it to null when the definition has no inner
     * types.
     */
    protected ESObject inner_types[];
    /**
     * Parsed match-action functions, indexed like the definition's match-action procedures;
     * initialise allocates it only when such procedures exist, and
     * getMatchActionMethodWithCheckedArgs fills slots on first use.
     */
    protected ESObject matchAction_methods[];

    public ObjectDefinitionConstructor(ESObject functionPrototype, Evaluator evaluator, ESObject userp,
                                       ObjectDefinition objdef)
    {
        super(functionPrototype, evaluator, userp, objdef);
    }

    @Override
    public ESValue getInnerType(String propertyName, int hash) throws EcmaScriptException
    {
        ESValue retval = null;
        // The hash is not consulted; findNested searches this definition's inner types and then
        // those of each enclosing definition.
        retval = this.findNested(propertyName);
        return retval;
    }

    @Override
    public ESValue callStaticUserDefinedMethod(Evaluator evaluator, ESObject target, String functionName, int hash,
                                               ESValue[] arguments) throws EcmaScriptException
    {
        ESValue retval = null;
        // The first class procedure whose reference matches the name is run with this constructor
        // as this; null is returned when none matches.
        Procedure proc = findStaticProcedure(functionName, hash);
        if(proc != null)
        {
            retval = callProcedure(proc, arguments);
        }
        return retval;
    }

    @Override
    public ESValue callStaticUserDefinedMethodInScope(Evaluator evaluator, ScopeChain previousScope,
                                                      ESObject thisObject, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException
    {
        ESValue retval = null;
        // The previous scope and thisObject are not used, so this behaves exactly like
        // callStaticUserDefinedMethod.
        Procedure proc = findStaticProcedure(functionName, hash);
        if(proc != null)
        {
            retval = callProcedure(proc, arguments);
        }
        return retval;
    }

    /**
     * Cache of parsed class procedures keyed by name. A name with no live procedure is stored as
     * ESNull.theNull, so later misses skip the lookup unless hot updates are on.
     */
    protected FunctionMap classMethods = new FunctionMap(){
        private static final long serialVersionUID = 1L;

        @Override
        protected Procedure findProcedure(String functionName ) {
            return getObjdef().findClassProcedure(functionName);
        }

        @Override
        protected ESValue reinvoke( ObjectDefinitionConstructor latestConstructor, String functionName, ESValue arguments[] ) throws EcmaScriptException {
            // When a newer constructor exists the whole static lookup is redone on it; static
            // lookups take no arguments, so none are forwarded.
            return latestConstructor.getStaticUserDefinedFunction(functionName);
        }
    };
    /**
     * Cache of parsed instance procedures keyed by name; getInstanceMethodWithCheckedArgs reads
     * and writes the same map.
     */
    protected FunctionMap instanceMethods = new FunctionMap(){
        private static final long serialVersionUID = 1L;

        @Override protected Procedure findProcedure( String functionName ) {
            // Going through findInstanceProcedure lets the definition's own name resolve to its
            // construction procedure.
            return findInstanceProcedure(functionName);
        }
        @Override
        protected ESValue reinvoke( ObjectDefinitionConstructor latestConstructor, String functionName, ESValue[] arguments ) throws EcmaScriptException {
            return latestConstructor.getInstanceUserDefinedFunction(functionName, arguments);
        }
    };
    
    @Override
    public ESObject doConstruct() throws EcmaScriptException
    {
    	// Builds a fresh instance with no arguments. The superclass chain is built first through
    	// doConstructAsSuper, with each level becoming the parent of the next, and only the
    	// outermost object runs its constructor function.
    	ESObject superclass = null;

    	// if this class has a superclass, then we need to create an object of that entity first...
        if (getMasterPrototype() instanceof ObjectDefinitionConstructor) {
        	superclass = ((ObjectDefinitionConstructor)getMasterPrototype()).doConstructAsSuper();
        }
        else
        {
        	superclass = getMasterPrototype();
        }
        
        // now we need to make the prototype
        ObjectDefinitionPrototype theUD = new ObjectDefinitionPrototype(this, superclass, getEvaluator());
        
        // setTheThis hands the superclass level a reference to the most derived object; the cast
        // holds because doConstructAsSuper returns an ObjectDefinitionPrototype in this branch.
        if (getMasterPrototype() instanceof ObjectDefinitionConstructor) {
        	((ObjectDefinitionPrototype)superclass).setTheThis(theUD);
        }
        
        // call the constructor
        theUD.callFunction(theUD, new ESValue[0]);
        return theUD;
    }

	@Override
    public ESObject doConstruct(ESObject thisObject, ESValue [] arguments, ESObject functionPrototype) throws EcmaScriptException
    {
	    // The base class builds the object, using createPrototype. The constructor function then
	    // runs with the given arguments unless the array is the NO_ARGS_INDICATING_NO_CONSTRUCTION
	    // marker. The marker is compared by identity, so an ordinary empty array still runs it.
	    ESObject constructedObject = super.doConstruct(thisObject, arguments, functionPrototype);
	    if( arguments != RecordDefinitionPrototype.NO_ARGS_INDICATING_NO_CONSTRUCTION ){
	        constructedObject.callFunction(constructedObject,arguments);
        }
        return constructedObject;

    }

    /**
     * Same recursion as doConstruct, but it returns the new prototype without calling its
     * constructor function, so each superclass level is only allocated and the outermost caller
     * decides which level runs code.
     */
    private ESObject doConstructAsSuper() throws EcmaScriptException
    {
    	ESObject superclass = null;

    	// if this class has a superclass, then we need to create an object of that entity first...
        if (getMasterPrototype() instanceof ObjectDefinitionConstructor) {
        	superclass = ((ObjectDefinitionConstructor)getMasterPrototype()).doConstructAsSuper();
        }
        else
        {
        	superclass = getMasterPrototype();
        }
        
        // now we need to make the prototype
        return new ObjectDefinitionPrototype(this, superclass, getEvaluator());
    }

    @Override
    protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject functionPrototype) throws EcmaScriptException {
        // Hook for the base doConstruct: the prototype is created over functionPrototype and
        // receives the construction arguments.
        return new ObjectDefinitionPrototype(this, functionPrototype, getEvaluator(),arguments);
    }

    public static TypeDefinitionConstructor initializeConstructor(
        ObjectDefinition objdef, Evaluator evaluator) throws EcmaScriptException {

        ESObject superclass = null;
        
        // check to see if we have a predeclared superclass to use
        if (objdef.getSuperclass() != null && objdef.getSuperclass().getRecordDefinition() != null) {
	        // Both the evaluator and the session type are cast, so this path requires a
	        // GtEvaluator and a superclass whose session type is an ObjectDefinitionConstructor;
	        // otherwise a ClassCastException is raised.
	        superclass = (ObjectDefinitionConstructor)((GtEvaluator)evaluator).lookupSessionType(
	                objdef.getSuperclass().getRecordDefinition());
        }
        
        return initializeConstructor(objdef,evaluator, superclass);
    }

    public static   TypeDefinitionConstructor initializeConstructor(ObjectDefinition objdef, 
																   Evaluator evaluator,
																   ESObject superclass
																   )
    {
        ObjectDefinitionConstructor constructor = null;
 
        if( superclass != null ){
            //if there is a super class, its constructor acts as both constructor and prototype root
            constructor = new ObjectDefinitionConstructor(superclass, evaluator, superclass, objdef);
        }else{
            // Without a superclass, a new ObjectDefinitionPrototype over the evaluator's Object
            // prototype becomes the prototype root, and the Function prototype is passed as the
            // constructor's function prototype.
            ObjectPrototype op = (ObjectPrototype) (evaluator.getObjectPrototype());
            FunctionPrototype fp = (FunctionPrototype) (evaluator.getFunctionPrototype());
            ObjectDefinitionPrototype userp = new ObjectDefinitionPrototype(op,evaluator);
            constructor = new ObjectDefinitionConstructor(fp, evaluator, userp, objdef);
        }

        return constructor;
    }

    /**
     * Returns the session type for an inner type, recreating it when hot updates are allowed
     * and the cached one is out of date.
     * @param typedef The type for which to get the inner type.
     * @return The inner type if it is in fact an inner type and null otherwise. 
     * @throws EcmaScriptException 
     */
    public ESObject getInnerType(TypeDefinition typedef) throws EcmaScriptException
    {
        // With no inner types at initialise, inner_types is null and the result is null.
        if( null != inner_types ){
            TypeDefinition inners[] = getObjdef().getInnerTypes();
            // Slots of inner_types line up by index with getInnerTypes(); the loop is bounded by
            // the cache length that initialise set.
            for(int i=0;i<inner_types.length; i++)
            {
                if( inners[i].equals(typedef) ){
                    // With hot updates on, a cached constructor built for a different
                    // TypeDefinition object (compared by identity) is discarded, as is any cached
                    // ViewDefinitionObject, so it is rebuilt below from the current definition.
                    if( KernelProperties.getAllowHotUpdates() ) {
                        if( inner_types[i] != null ) {
                            if( inner_types[i] instanceof TypeDefinitionConstructor ) {
                                TypeDefinitionConstructor constructor = (TypeDefinitionConstructor)inner_types[i];
                                if( constructor.getTypeDefinition() != typedef ) {
                                    inner_types[i] = null;
                                }
                            }else if( inner_types[i] instanceof ViewDefinitionObject ) {
                                inner_types[i] = null;
                            }
                        }
                    }
                    // Session types are created through newSessionType on first request and reused
                    // after that.
                    if( inner_types[i] == null ) {
                        inner_types[i]= (ESObject) getGtEvaluator().newSessionType(inners[i]);
                    }
                    return inner_types[i];
                } 
            }
        }
        return null;
    }

	public boolean hasStaticProcedure(String functionName)
	{
		// The string's own hashCode is passed, although findStaticProcedure matches on the name
		// alone.
		return findStaticProcedure(functionName, functionName.hashCode()) != null;
	}

	protected Procedure findStaticProcedure(String functionName, int hash)
	{
        // A definition without class procedures, or with a null procedure array, yields null.
        // Otherwise the first procedure whose reference matches wins, so later duplicates are
        // never returned.
        ClassProcedures classProcedures = getObjdef().getClassProcedures();
        Procedure[] procs = classProcedures == null ? null : classProcedures.getProcedures();
		Procedure proc = null;
		if (procs != null)
		{
			for (int i = 0; i < procs.length; i++)
			{
				if (procs[i].referenceMatches(functionName))
				{
					proc = procs[i];
					break;
				}
			}
		}
		return proc;
	}

    protected static final String getEscapedUnicode(String text) {
        return UnicodeEscaper.getEscapedString(text);
    }

	public static ESObject getParsedJavascript(JavascriptFunction p, FieldDefinition[] parameters, FieldDefinition[] referenceParams, FieldDefinition[] vars, FieldDefinition returnType, GtEvaluator evaluator, String location) throws EcmaScriptException
	{
	    // The parse result is stored on the JavascriptFunction and reused for every evaluator. The
	    // unlocked check skips the lock once parsing is done; the check inside the lock stops two
	    // threads from parsing the same text twice.
	    if(!p.getIsParsed())
	    {
            synchronized (p)
            {
                if (!p.getIsParsed()) // double testing idiom
                {
                    IParsedFunction pf;
                    // Language 0 selects the Javascript parser, which uses the return type and
                    // location. Any other value goes to ParsedTplFunction, which receives the
                    // reference parameters instead.
                    if(p.getLanguage() == 0)
                    {
                        pf = parseJavascript(p, parameters, vars, returnType, evaluator, location);
                    }
                    else
                    {
                        pf = parseTPL(p, parameters, referenceParams, vars, evaluator);
                    }
                    
                    p.setParsed(pf);
                }
                // isParsed is set inside the lock only after setParsed has run. If parsing throws,
                // the flag stays false and a later call tries again.
                p.setIsParsed(true);
            }
	    }

        IParsedFunction pf = p.getParsed();
        // Each call wraps the shared parse result in a function object bound to the given
        // evaluator.
        return pf.makeSessionFunction(evaluator);
	}

    private static IParsedFunction parseTPL(JavascriptFunction p, FieldDefinition[] parameters, FieldDefinition[] referenceParameters, FieldDefinition[] vars,
            GtEvaluator evaluator) throws EcmaScriptException
    {
        return new ParsedTplFunction(p, parameters, referenceParameters, vars, evaluator);
    }

    private static ParsedFunction parseJavascript(JavascriptFunction p, FieldDefinition[] parameters, FieldDefinition[] vars, FieldDefinition returnType,
            GtEvaluator evaluator, String location) throws EcmaScriptParseException
    {
        String[] paramNames = null;
        TypeChecker[] paramTypeCheckers = null;
        
        // Parameter names and a ParamTypeChecker per parameter are built in declaration order;
        // with null parameters both arrays stay null.
        if (parameters != null) {
            paramNames = new String[parameters.length];
            paramTypeCheckers = new TypeChecker[parameters.length];
            FieldDefinition field = null;
            for (int i = 0; i < parameters.length; i++)
            {
                field = parameters[i];
                paramNames[i] = field.getName();
                paramTypeCheckers[i] = new ParamTypeChecker(p.getName(), VarType.createVarType(field, evaluator, location, p.getName()), field.getSubtype());
            }
        }
        
        // vars.length is read directly, so callers pass an empty array rather than null, as
        // getVars does. Locals are declared by appending one var statement per entry after the
        // text. For example, locals x and y turn body B into B followed by a newline and "var x;",
        // then a newline and "var y;".
        IAppendable functionBody = AppendableFactory.createAppendable(vars.length*3+1, 1000);
        functionBody.append(p.getText());
        
        TypeChecker[] varSubtypes = new TypeChecker[vars.length];
        FieldDefinition field = null;
        for(int i = 0; i<vars.length; i++) {
            // declare the variable
            field = vars[i];
            functionBody.append("\nvar ").append(field.getName()).append(";");
            varSubtypes[i] = new VarTypeChecker(p.getName(), VarType.createVarType(field, evaluator, location, p.getName()), field.getSubtype());
        }
        
        TypeChecker returnSubtype = null;
        // Only a non-null return type gets a ReturnTypeChecker; otherwise no return check is
        // built.
        if (returnType != null) {
            returnSubtype = new ReturnTypeChecker(p.getName(), VarType.createVarType(returnType, evaluator, location, p.getName()), returnType.getSubtype());
        }
        
        // Unicode escaping covers the whole assembled body, including the appended var lines,
        // before it is parsed.
        String escapedFunctionBody = getEscapedUnicode(functionBody.toString());

        ExceptionHandler[] exceptionHandlers = p.getExceptionHandlers();
        int exceptionStrategy = p.getExceptionStrategy();
        ParsedFunction pf = null;
        try{
            // The fourth argument is the Java class name of p itself, not the procedure name.
            pf = new ParsedFunction(p.getName(), paramNames, escapedFunctionBody, p.getClass().getName(), paramTypeCheckers, varSubtypes, returnSubtype, exceptionHandlers, exceptionStrategy);
        }catch(EcmaScriptParseException e){
            // A parse error marked incomplete is retried once with " return;" appended. Any other
            // parse error, or a failure on the retry, propagates to the caller.
            if(!e.isIncomplete()){
                throw e;
            }
            escapedFunctionBody = escapedFunctionBody + " return;\n";
            pf = new ParsedFunction(p.getName(), paramNames, escapedFunctionBody, p.getClass().getName(), paramTypeCheckers, varSubtypes, returnSubtype, exceptionHandlers, exceptionStrategy);
        }
        return pf;
    }

	@Override public boolean hasSuperclass()
   {
        // A superclass also counts for a dynamically created constructor whose prototype is a
        // RecordDefinitionConstructor.
        return super.hasSuperclass() || hasDynamicCreatedSuperclass();
   }

    private boolean hasDynamicCreatedSuperclass() {
       return isDynamicallyCreated() && getPrototype() instanceof RecordDefinitionConstructor;
   }

	protected ObjectDefinitionConstructor getLatestConstructor(ObjectDefinitionConstructor outer) throws EcmaScriptException
    {
        // Narrows the base lookup to ObjectDefinitionConstructor; if the latest definition for
        // outer has become another kind of type, the lookup fails with an EcmaScriptException that
        // names the type's address.
        TypeDefinitionConstructor latestConstructor = super.getLatestConstructor(outer);
        if( ! (latestConstructor instanceof ObjectDefinitionConstructor ) ) {
            throw new EcmaScriptException("Type [" + Locator.getTypeDefinitionAddress(outer.getTypeDefinition()) + "] is no longer an ObjectDefinition" );
        }
        return (ObjectDefinitionConstructor) latestConstructor;
    }

    public ESObject getParsedJavascript(JavascriptFunction p, FieldDefinition[] parameters, FieldDefinition[] referenceParameters, FieldDefinition[] vars, ResultType resultType) throws EcmaScriptException
    {
    	// The return checker is built from the result type's example value, and a null result type
    	// means no return check. The definition's logical URL serves as the location passed to
    	// VarType creation.
    	FieldDefinition returnType = resultType != null ? resultType.getExampleValue() : null;
    	return getParsedJavascript(p, parameters, referenceParameters, vars, returnType, (GtEvaluator)getGtEvaluator(), getObjdef().getLogicalUrl());
    }

	public final com.norlabex.common.bpd.implementation.ObjectDefinition getObjdef()
	{
		return (com.norlabex.common.bpd.implementation.ObjectDefinition)getTypeDefinition();
	}

    /**
     * Returns a name for a new inner type that does not clash with
     * an existing inner type.
     *
     * We use the original name as a root and
     * add an integer to the name until it is
     * unique, ensuring that we have added a type
     * with a unique name.
     *
     * @param originalName  The original name that
     *                      we need to use as a root.
     * @return The unique name
     */
    public String getUniqueNameForNewInnerType( String originalName )
    {
        // Example: with inner types A and A0, the name A clashes and becomes A0, which clashes and
        // becomes A1, which is returned. Each clash restarts the scan from the first inner type.
        int suffix = 0;
        String newName = originalName;

        boolean nameConflict = true;
        while( nameConflict )
        {
            nameConflict = false;
            TypeDefinition td;
            // The count comes from inner_types but the names come from the definition, so
            // inner_types must be non-null, meaning initialise found inner types.
            for (int i = 0; i < inner_types.length; i++)
            {
                com.norlabex.common.bpd.implementation.ObjectDefinition objDef = getObjdef();
                td = objDef.getInnerType( i );
                if( td.getName().equals(newName) )
                {
                    newName = originalName + suffix++;
                    nameConflict = true;
                    break;
                }
            }
        }
        return newName;
    }


	public static FieldDefinition[] getParameters(Procedure procedure)
	{
	    FieldDefinition[] vars;
		// A null parameter list becomes an empty array, so callers can read its length without a
		// check.
		if(procedure.getParameters() != null)
		{
			vars = procedure.getParameters();
		}
		else
		{
			vars = new FieldDefinition[0];
		}
	    return vars;
	}
	
	public static FieldDefinition[] getVars(Procedure proc)
	{
        FieldDefinition[] vars;
        // A missing locals block and a null variable list both yield an empty array, which
        // parseJavascript needs because it reads vars.length.
        if (proc.getProcedureLocals() != null && proc.getProcedureLocals().getVariables() != null)
        {
            vars = proc.getProcedureLocals().getVariables();
        }
        else
        {
            vars = new FieldDefinition[0];
        }
        return vars;
    }

	public static FieldDefinition[] getReferenceParameters(Procedure procedure)
    {
	    FieldDefinition[] vars;
		// A missing reference-parameter block and a null list inside it both yield an empty array.
		if(procedure.getReferenceParameters() != null && procedure.getReferenceParameters().getReferenceParameters() != null)
		{
			vars = procedure.getReferenceParameters().getReferenceParameters();
		}
		else
		{
			vars = new FieldDefinition[0];
		}
	    return vars;
    }

    @Override
    public ESValue getInstanceUserDefinedFunction( String functionName, ESValue[] arguments ) throws EcmaScriptException {
        // Goes through the instance-method cache, which redirects to a newer constructor when one
        // exists.
        return instanceMethods.getFunction(functionName,arguments);
    }

    @Override
    public ESValue getStaticUserDefinedFunction( String functionName ) throws EcmaScriptException {
        // Static lookups take no arguments, so the shared empty array is passed.
        return classMethods.getFunction(functionName, ESValue.EMPTY_ARRAY);
    }

    /**
     * Name-to-function cache owned by one constructor. Subclasses say how a name maps to a
     * procedure and how to repeat the lookup on a newer constructor; names without a live
     * procedure are held as ESNull.theNull.
     */
    private abstract class FunctionMap extends HashMap<String, ESValue> {
        private static final long serialVersionUID = 1L;

        public ESValue getFunction( String functionName, ESValue[] arguments ) throws EcmaScriptException {
            ESValue function = get(functionName);
            // The cache is bypassed when the name has no entry yet or hot updates are enabled; in
            // the second case every call re-resolves the procedure and overwrites the entry.
            if( function == null || KernelProperties.getAllowHotUpdates() ) {
                // The enclosing constructor is checked for a newer version; if one exists it
                // answers, and this map is left unchanged.
                ObjectDefinitionConstructor latestConstructor = getLatestConstructor(ObjectDefinitionConstructor.this);
                if( latestConstructor != ObjectDefinitionConstructor.this ) { //consult the latest definition
                    return reinvoke(latestConstructor,functionName,arguments);
                }
                //consult current definition
                Procedure proc = findProcedure(functionName);
                function = getMethodWithCheckedArgs(proc);
                // A miss is stored as ESNull.theNull rather than null, so get finds an entry and a
                // later call without hot updates skips the lookup.
                put( functionName, function );
            }
            // The sentinel is turned back into null for callers.
            return function == ESNull.theNull ? null : function;
        }

        protected abstract ESValue reinvoke( ObjectDefinitionConstructor latestConstructor, String functionName, ESValue[] arguments ) throws EcmaScriptException;
        protected abstract Procedure findProcedure( String functionName );

        /**
         * Loads the procedure on demand and returns its parsed function. The map's entry under the
         * procedure name is reused only if the procedure was already loaded before this call. A
         * null procedure, a deleted one, or one deleted during loading gives ESNull.theNull.
         */
        private ESValue getMethodWithCheckedArgs( Procedure proc ) throws EcmaScriptException {
            ESValue method = ESNull.theNull; //a missing procedure is cached as ESNull.theNull
            if( proc != null && !proc.getDeleted() ){
                boolean loaded = proc.getLoaded();
                IncrementalLoader.loadProcedure(getObjdef(), proc);
                if( proc.getDeleted() ){
                    return method;
                }
                method = get(proc.getName());
                if( method == null || !loaded ){
                    method = getParsedJavascript(proc);
                }
            }
            return method;
        }
    }

    public Procedure findInstanceProcedure( String functionName )
    {
        Procedure result = null;
        // A name equal to the definition's own name picks the construction procedure; if the
        // definition has none, the ordinary instance-procedure lookup runs for that name too.
        if( functionName.equals(getObjdef().getName()) ) {
            result = getObjdef().getConstructionProcedure();
        }
        return result == null ? getObjdef().findInstanceProcedure(functionName) : result;
    }


    public ESValue callProcedureByName(String procName, ESValue[] arguments) throws EcmaScriptException {
        // The class procedure is found through Locator and loaded before the null and deleted
        // checks. It then runs with this constructor as this and returns the function's result, or
        // null when there is no live procedure. No classMethods entry is used, so a session
        // function is built on each call.
        Procedure proc = Locator.getInstance().findClassProcedure(getObjdef(),procName);
        IncrementalLoader.loadProcedure(getObjdef(), proc);
        if( proc != null && ! proc.getDeleted() ) {
            ESObject esfunc = getParsedJavascript(proc);
            return esfunc.callFunction( this, ArgumentsValidator.nonNull(arguments) );
        }
        return null;
    }


    /**
     * Type checker for declared locals: its messages speak of assignment, and ignored invalid
     * assignments are traced as falling back to undefined.
     */
    private static class VarTypeChecker extends TypeChecker
    {
        public VarTypeChecker(String procedureName, VarType varType, SubtypeDefinitionReference subtype)
        {
            super(procedureName, varType, subtype);
        }

        @Override
        protected String getSubtypeExceptionMessage(String paramName, ESValue originalValue, IConstrainedType subtype) {
            return "Attempting to assign invalid value to '"+ paramName + "' in procedure '" + procedureName +
                          "', but subtype " +subtype.getName() + "requires assignment is ignored and doesn't allow undefined.";
        }

        @Override
        protected void logInvalidParamPassIgnored( ESValue value, String parameterName ) {
            ShipsLog.out.asTrace("Ignored invalid assignment '" + value + "', using undefined instead, in procedure '" + procedureName + "'");
        }
    }

    /**
     * Type checker for return values: its messages speak of returning, and ignored invalid returns
     * are traced as becoming undefined.
     */
    private static class ReturnTypeChecker extends TypeChecker
    {
        public ReturnTypeChecker(String procedureName, VarType varType, SubtypeDefinitionReference subtype)
        {
            super(procedureName, varType, subtype);
        }

        @Override
        protected String getSubtypeExceptionMessage(String paramName, ESValue originalValue, IConstrainedType subtype) {
            return "Attempting to return invalid value from procedure '" + procedureName +
                   "', but subtype "+subtype.getName()+"requires assignment is ignored and doesn't allow undefined.";
        }

        @Override
        protected void logInvalidParamPassIgnored( ESValue value, String parameterName ) {
            ShipsLog.out.asTrace("Ignored invalid return value '" + value + "', using undefined instead, in procedure '" + procedureName + "'");
        }
    }

    /**
     * Type checker for parameters, the only public one, reporting invalid values with the
     * parameter name and tracing ignored values as replaced by undefined.
     */
    public static class ParamTypeChecker extends TypeChecker
    {
        public ParamTypeChecker(String name, VarType varType, SubtypeDefinitionReference subtype) {
            super(name, varType, subtype);
        }

        @Override
        protected String getSubtypeExceptionMessage( String paramName, ESValue originalValue, IConstrainedType subtype ) {
            return "Invalid parameter value '" + originalValue + "' passed to parameter " + paramName + " of procedure " + procedureName + ", but subtype "+subtype.getName()+"ignores assignment and doesn't allow undefined (the default).";
        }

        @Override
        protected void logInvalidParamPassIgnored( ESValue value, String parameterName ) {
            ShipsLog.out.asTrace("Invalid parameter value '" + value + "' ignored, using undefined instead for paramater " + parameterName + " to procedure " + procedureName);
        }
    }

    public ESValue getInstanceMethod( int index, Procedure proc ) throws EcmaScriptException {
        // When a newer constructor exists the call is forwarded to it with the same index and
        // procedure, which is the only use of index here.
        ObjectDefinitionConstructor latestConstructor = getLatestConstructor(this);
        if( latestConstructor != this ) {
            return latestConstructor.getInstanceMethod(index, proc);
        }
        // With hot updates on, the given procedure is swapped for the equal entry in the current
        // instance procedures; if none is equal, proc is used as given.
        if( KernelProperties.getAllowHotUpdates() ) {
            InstanceProcedures instanceProcedures = getObjdef().getInstanceProcedures();
            int n = instanceProcedures.getNumberProcedures();
            for( int i=0;i<n;i++ ) {
                if( instanceProcedures.getProcedure(i).equals(proc) ) {
                    return getInstanceMethodWithCheckedArgs( instanceProcedures.getProcedure(i) );
                }
            }
        }
        return getInstanceMethodWithCheckedArgs(proc);
    }

    /**
     * Works like FunctionMap.getMethodWithCheckedArgs, but it returns null instead of the ESNull
     * sentinel for missing or deleted procedures and stores a newly parsed function in
     * instanceMethods under the procedure name.
     */
    private ESValue getInstanceMethodWithCheckedArgs( Procedure proc ) throws EcmaScriptException {
        ESValue instanceMethod = null;
        if( proc != null && !proc.getDeleted() ){
            boolean loaded = proc.getLoaded();
            IncrementalLoader.loadProcedure(getObjdef(), proc);
            if( proc.getDeleted() ){
                return instanceMethod;
            }
            instanceMethod = instanceMethods.get(proc.getName());
            if( instanceMethod == null || !loaded ){
                instanceMethod  = (getParsedJavascript(proc));
                instanceMethods.put(proc.getName(), instanceMethod);
            }
        }
        return instanceMethod;
    }

    // match action methods, avoid having to parse their text more than once
    public ESObject getMatchActionMethod(int index, Procedure proc) throws EcmaScriptException {
        // A newer constructor handles the call when one exists. With hot updates on, the position
        // of the equal match-action procedure in the current definition replaces index, so the
        // cache slot follows the procedure's current place.
        ObjectDefinitionConstructor latestConstructor = getLatestConstructor(this);
        if( latestConstructor != this ) {
            return latestConstructor.getMatchActionMethod(index,proc);
        }
        if( KernelProperties.getAllowHotUpdates() ) {
            MatchActionProcedures matchActionProcedures = getObjdef().getMatchActionProcedures();
            int n = matchActionProcedures.getNumberProcedures();
            for( int i=0;i<n;i++ ) {
                if( matchActionProcedures.getProcedure(i).getProcedure().equals(proc) ) {
                    return getMatchActionMethodWithCheckedArgs( i, matchActionProcedures.getProcedure(i).getProcedure() );
                }
            }
        }
        return getMatchActionMethodWithCheckedArgs(index,proc);
    }

    private ESObject getMatchActionMethodWithCheckedArgs( int index, Procedure proc ) throws EcmaScriptException {
        ESObject matchActionMethod = null;
        // Match-action procedures are parsed with the fixed argument names from
        // MatchActionParameters instead of their own parameters. index must fall within
        // matchAction_methods, which initialise sized from the same procedure list.
        if( proc != null && !proc.getDeleted() ){
            boolean loaded = proc.getLoaded();
            IncrementalLoader.loadProcedure(getObjdef(), proc);
            if( proc.getDeleted() ){
                return matchActionMethod;
            }
            FieldDefinition[] argNames = MatchActionParameters.getArgNames();
            // The slot is reparsed when empty or when the procedure was not loaded before this
            // call; otherwise the stored function is returned.
            if(  matchAction_methods[index] == null || !loaded ){
                matchAction_methods[index] = getParsedJavascript( proc, argNames, getReferenceParameters(proc), getVars(proc), proc.getResultType() );
            }
            matchActionMethod = matchAction_methods[index];
        }
        return matchActionMethod;
    }

    protected ESValue callProcedure(Procedure proc, ESValue[] arguments) throws EcmaScriptException {
        // Index 0 is passed because the override below does not use the index.
        return callProcedure(0, proc, arguments);
    }

    @Override
    public ESValue callProcedure(int index, Procedure proc, ESValue arguments[]) throws EcmaScriptException {
        ESValue classMethod = null;
        ESValue result = null;
        // Null procedures, deleted ones, and ones deleted during loading give null. Otherwise the
        // parsed function is stored in classMethods under the procedure name, and it is rebuilt
        // when absent or when loading happened only in this call.
        if( proc != null && !proc.getDeleted() ){
            boolean loaded = proc.getLoaded();
            IncrementalLoader.loadProcedure(getObjdef(), proc);
            if( proc.getDeleted() ){
                return null;
            }
            if( classMethods.get(proc.getName()) == null || !loaded ){
                classMethods.put(proc.getName(), getParsedJavascript(proc));
            }
            
            classMethod = classMethods.get(proc.getName());
                
            if( classMethod != null ){
                // The function runs with this constructor as this; the arguments pass through
                // ArgumentsValidator.nonNull first.
                result = classMethod.callFunction( this, ArgumentsValidator.nonNull(arguments) );
            }
        }
        return result;
    }

    // parses the procedure into a session function object
    private ESObject getParsedJavascript(Procedure proc) throws EcmaScriptException {
        // Procedure parameters are passed as they are, possibly null, which parseJavascript treats
        // as no parameters; locals and reference parameters go through the null-safe helpers.
        return getParsedJavascript(proc, proc.getParameters(), getReferenceParameters(proc), getVars(proc), proc.getResultType());
    }

    @Override
    protected AbstractProperty findInnerType(String typename, int hash) throws EcmaScriptException {
        // Walks outward from this definition through each containing object definition. The first
        // container whose inner types include the name supplies the value, taken from that
        // container's own constructor.
        com.norlabex.common.bpd.implementation.ObjectDefinition container = getObjdef();
        do {
            TypeDefinition[] innerTypes = container.getInnerTypes();
            if( innerTypes != null ){
                int index = Locator.getInstance().findTypeDefinitionInArray(innerTypes,typename);
                if( KernelProperties.getAllowHotUpdates() ) {
                    if( index >= 0 ) {
                        Locator.getInstance().findQualified(innerTypes[index]); //ensure that graph is up to date for the inner type
                    }
                    index = Locator.getInstance().findTypeDefinitionInArray(innerTypes,typename);//the indexes might have changed, find it again
                }
                if( index >= 0 ) {
                    TypeDefinition innerType = innerTypes[index];
                    ObjectDefinitionConstructor c = getRelevantConstructor(container);
                    final ESValue value = c.getInnerType(innerType);
                    // The property's value is fixed when the type is found, and assigning to it
                    // throws.
                    return new AbstractProperty(){
                        @Override
                        public ESValue getValue() throws EcmaScriptException {
                            return value;
                        }
                        @Override
                        public void setValue( ESValue value ) throws EcmaScriptException {
                            throw new EcmaScriptException("Cannot assign to inner type " + typename);
                        }
                    };
                }
            }
            // Each containing object is cast to the implementation ObjectDefinition; the walk ends
            // with null once there is no containing object.
            container = (com.norlabex.common.bpd.implementation.ObjectDefinition) container.getContainingObject();
        } while( container != null );
        return null;
    }

    private ObjectDefinitionConstructor getRelevantConstructor(com.norlabex.common.bpd.implementation.ObjectDefinition container) throws EcmaScriptException {
        ObjectDefinitionConstructor c;
        // Comparison is by identity: only this constructor's exact definition object maps to this,
        // and any other container is resolved to its session type, which must be an
        // ObjectDefinitionConstructor.
        if( container == getObjdef() ) {
            c = this;
        } else {
            //is an enclosing object definition
            c = ((ObjectDefinitionConstructor)getGtEvaluator().lookupSessionType(container));
        }
        return c;
    }

    /**
     * Looks up an inner type of this or an enclosing object definition
     * @param typename The name of the inner type to lookup
     */
    protected ESValue findNested(String typename ) throws EcmaScriptException {
        // Same outward walk as findInnerType, but it returns the inner type's session value
        // directly instead of wrapping it in a read-only property.
        com.norlabex.common.bpd.implementation.ObjectDefinition container = getObjdef();
        do {
            TypeDefinition[] innerTypes = container.getInnerTypes();
            if( innerTypes != null ){
                int index = Locator.getInstance().findTypeDefinitionInArray(innerTypes,typename);
                if( KernelProperties.getAllowHotUpdates() ) {
                    if( index >= 0 ) {
                        Locator.getInstance().findQualified(innerTypes[index]); //ensure that graph is up to date for the inner type
                    }
                    index = Locator.getInstance().findTypeDefinitionInArray(innerTypes,typename);//the indexes might have changed, find it again
                }
                if( index >= 0 ) {
                    ObjectDefinitionConstructor c;
                    if( container == getObjdef() ) {
                        c = this;
                    } else {
                        //is an enclosing object definition
                        c = ((ObjectDefinitionConstructor)getGtEvaluator().lookupSessionType(container));
                    }
                    return c.getInnerType(innerTypes[index]);
                }
            }
            container = (com.norlabex.common.bpd.implementation.ObjectDefinition) container.getContainingObject();
        } while( container != null );
        return null;
    }
    
    @Override
    protected void initialise()
    {
        // Sizes both caches from the current definition before super.initialise runs.
        // matchAction_methods is left unassigned when there are no match-action procedures, while
        // inner_types is explicitly reset to null.
        MatchActionProcedures matchActionProcedures = getObjdef().getMatchActionProcedures();
        MatchActionProcedure[] mAProcedures = null;
        if( matchActionProcedures != null ) {
            mAProcedures = matchActionProcedures.getProcedures();
        }
        if( mAProcedures != null )
        {
            matchAction_methods = new ESObject[mAProcedures.length];
        }

        TypeDefinition inners[] = getObjdef().getInnerTypes();
        if( inners != null ){
            inner_types = new ESObject[inners.length];
        }else{
            inner_types = null;
        }
        super.initialise();
    }
    
	private ESValue callLocallyDefinedStaticMethod(String functionName, int hash, ESValue[] arguments) throws EcmaScriptException
	{
		// Each helper is recognised by its precomputed hash and then by exact name, and a matching
		// helper called with other than one argument throws. The three checks compare by identity
		// with the ESNull and ESUndefined singletons; for example isNullOrUndefined(undefined)
		// gives true and isNull(0) gives false.
		if (hash == ObjectDefinition.esCMisNullHash && functionName.equals("isNull"))
		{
			if (arguments.length != 1) throw new EcmaScriptException("The isNull method expects exactly one parameter");
			ESValue value = arguments[0];
			return ESBoolean.makeBoolean(value == ESNull.theNull);
		}
		else if (hash == ObjectDefinition.esCMisUndefinedHash && functionName.equals("isUndefined"))
		{
			if (arguments.length != 1) throw new EcmaScriptException("The isUndefined method expects exactly one parameter");
			ESValue value = arguments[0];
			return ESBoolean.makeBoolean(value == ESUndefined.theUndefined);
		}
		else if (hash == ObjectDefinition.esCMisNullOrUndefinedHash && functionName.equals("isNullOrUndefined"))
		{
			if (arguments.length != 1) throw new EcmaScriptException("The isNullOrUndefined method expects exactly one parameter");
			ESValue value = arguments[0];
			return ESBoolean.makeBoolean(value == ESNull.theNull || value == ESUndefined.theUndefined);
		}
		else if (hash == ObjectDefinition.esCMthrowExceptionHash && functionName.equals("throwException"))
		{
			// throwException acts only on a single ExceptionDefinitionPrototype argument. It
			// records the kernel session's process stack on the exception, then throws
			// GTXException with the message and the session's stack trace. Other arguments fall
			// through to null, like an unknown name.
			if (arguments.length == 1 && arguments[0] instanceof ExceptionDefinitionPrototype)
			{
				ExceptionDefinitionPrototype exception = (ExceptionDefinitionPrototype)arguments[0];
				IGtEvaluatorClient kernelSession = getGtEvaluator().getKernelSession();
				exception.setFESITrace(kernelSession.getProcessStack());
				throw new GTXException("User thrown exception (" + exception.getErrorMessage() + ")" + kernelSession.getStackTrace(), exception);
			}
		}
		// null means the call was not handled here, and the callers then defer to the base class.
		return null;
	}

    
    @Override
    public ESValue callStaticBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash,
                                           ESValue [] arguments) throws EcmaScriptException, NoSuchMethodException
    {
    	// Local helpers take precedence over the base class's static built-ins with the same name.
    	ESValue retVal = callLocallyDefinedStaticMethod(functionName, hash, arguments);
		if (retVal == null) {
    	    return super.callStaticBuiltInMethod(evaluator, target, functionName, hash, arguments);
    	} else {
    	    return retVal;
    	}
    }

	@Override
    public ESValue callStaticBuiltInMethodInScope(Evaluator evaluator, ScopeChain previousScope, ESObject thisObject, String functionName,
			int hash, ESValue[] arguments) throws EcmaScriptException
	{
    	// The local helpers use neither the scope nor the this object; only unhandled calls pass
    	// them on.
    	ESValue retVal = callLocallyDefinedStaticMethod(functionName, hash, arguments);
		if (retVal == null) {
    	    return super.callStaticBuiltInMethodInScope(evaluator, previousScope, thisObject, functionName, hash, arguments);
		} else {
			return retVal;
		}
	}

}
