/*
 * Exposes the dictionary to scripts as one ECMAScript object whose methods and properties work on
 * a shared TPL context. The constructor makes sure the evaluator has a context, creating one with
 * an empty Dictionary when none exists, and then registers thirteen builtin functions as hidden
 * properties. Each builtin reads the context from the evaluator when it is called and works on it
 * or its dictionary: adding tables by qualified type name, pushing and popping records and the
 * stack, setting the current script or logical database name, and registering service objects and
 * stored procedures. A property lookup that finds nothing falls back to the dictionary's fetches
 * and then to tables, and each table found is cached as a GtTable property.
 */
package com.norlabex.pk.tpl.ecmas;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.IBoundFieldReference;
import com.norlabex.pk.ecmas.extensions.ITplScopingContext;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RemoteObjectPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.StoredProcedureObjectPrototype;
import com.norlabex.pk.ecmas.extensions.serviceObject.ServiceObjectPrototype;
import com.norlabex.pk.ecmas.extensions.serviceObject.TplRemoteObjectService;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.InternalRecordTable;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.system.Configuration;
import com.norlabex.pk.tpl.system.Context;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Map;

/**
 * This is the JavaScript/ECMAScript object representation of the dictionary. It
 * is the point through which dictionary properties like tables and fields can
 * be accessed.
 */
public class GtDictionary extends ESObject
{
    // ============================================================
    // Inner Classes
    // ============================================================
    abstract class SingleArgumentFunctionObject extends BuiltinFunctionObject  
    {

        private static final long serialVersionUID = 8734056994397119926L;

        /**
         * The declared argument count of 1 and the evaluator's function prototype are passed to
         * BuiltinFunctionObject, so the function behaves like an ordinary script function of one
         * parameter.
         */
        public SingleArgumentFunctionObject(String name, GtEvaluator evaluator)
        {
            super(evaluator.getFunctionPrototype(), evaluator, name, 1);
        }

        /**
         * The context is read from the evaluator on every call rather than stored. With no
         * arguments, action is skipped. Extra arguments are ignored, and the script always
         * receives null.
         */
        public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
        {
            ITplContext context = ((GtEvaluator) getEvaluator()).getTplContext();

            if (arguments.length >= 1)
                action(context, arguments[0]);

            return ESNull.theNull;
        }

        /**
         * Subclasses handle only the first argument, and each one shown here does nothing for an
         * argument of a type it does not recognise.
         */
        protected abstract void action(ITplContext context, ESValue argument) throws EcmaScriptException;
    }

    /**
     * The two checks are independent, so an argument that is both a process and an object
     * definition updates both the current process and the scoping context, while other values
     * change nothing.
     */
    class SetCurrentScriptFunction extends SingleArgumentFunctionObject  
    {

        private static final long serialVersionUID = 5696480191961492949L;

        SetCurrentScriptFunction(GtEvaluator evaluator)
        {
            super("setCurrentScript", evaluator);
        }

        protected void action(ITplContext context, ESValue argument)
        {
            // The process is set before the scoping context. Each step runs only when the argument
            // has the matching type.
            setCurrentProcess(context, argument);
            setCurrentScopingContext(context, argument);
        }

        private void setCurrentScopingContext(ITplContext context, ESValue argument)
        {
            if (argument instanceof ObjectDefinitionPrototype)
            {
                ObjectDefinitionPrototype objectInstance = (ObjectDefinitionPrototype) argument;
                // The new scope is the constructor of the passed object instance, not the instance
                // itself.
                ITplScopingContext newScope = objectInstance.getConstructor();
                context.setCurrentTplScopingContext(newScope);
            }
        }

        private void setCurrentProcess(ITplContext context, ESValue argument)
        {
            if (argument instanceof IEcmascriptProcess)
            {
                IEcmascriptProcess processInstance = (IEcmascriptProcess) argument;
                context.setCurrentProcess(processInstance);
            }
        }
    }
    
    class SetLogicalDatabaseNameFunction extends SingleArgumentFunctionObject  
    {

        private static final long serialVersionUID = 8072330889371749295L;

        SetLogicalDatabaseNameFunction(GtEvaluator evaluator)
        {
            super("setLogicalDatabaseName", evaluator);
        }

        protected void action(ITplContext context, ESValue argument)
        {
            // Only a script string is accepted, so a number or an object leaves the logical
            // database name unchanged.
            if (argument instanceof ESString)            
                context.setLogicalDatabaseName(argument.toString());
        }        
    }
    
    
    /**
     * Being static, this function needs no enclosing GtDictionary. It takes no arguments and
     * ignores any that are passed.
     */
    static class PushStackFunction extends BuiltinFunctionObject  
    {

        private static final long serialVersionUID = 790100007336155557L;

        public PushStackFunction(GtEvaluator evaluator)
        {
            super(evaluator.getFunctionPrototype(), evaluator, "pushStack", 0);

        }
        @Override
        public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
        {
            ITplContext context = ((GtEvaluator) getEvaluator()).getTplContext();

            context.getDictionary().pushStack();

            return ESNull.theNull;
        }
    }
    
    
    abstract class NoArgumentFunctionObject extends BuiltinFunctionObject  
    {
        private static final long serialVersionUID = -6737766641452769489L;

        public NoArgumentFunctionObject(GtEvaluator evaluator, String functionName)
        {
            super(evaluator.getFunctionPrototype(), evaluator, functionName, 0);
            
        }
        
        /**
         * Any arguments are ignored, and the script always receives null.
         */
        public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
        {          
            ITplContext context = ((GtEvaluator) getEvaluator()).getTplContext();
            action(context);   
            return ESNull.theNull;
        }

        protected abstract void action(ITplContext context) throws EcmaScriptException;
        
    }
    
    class PopStackFunction extends NoArgumentFunctionObject 
    {
        private static final long serialVersionUID = 5590026956874478717L;

        public PopStackFunction(GtEvaluator evaluator)
        {
            super(evaluator, "popStack");
        }

        @Override
        protected void action(ITplContext context) throws EcmaScriptException
        {
            try
            {
                context.getDictionary().popStack();
            }
            catch (TplException e)
            {
                // The TplException from popStack becomes an EcmaScriptException that keeps it as
                // the cause, so the failure surfaces as a script error.
                throw new EcmaScriptException(e.getMessage(), e);
            }            
        }
    }
    
    
    class PopCurrentScript extends NoArgumentFunctionObject  
    {
        private static final long serialVersionUID = -2667026802254556385L;
        
        public PopCurrentScript(GtEvaluator evaluator)
        {
            super(evaluator, "popCurrentScript");
        }

        @Override
        protected void action(ITplContext context)
        {
            context.popCurrentScript();     
        }        
    }    

    /**
     * Resolves a qualified type name through the Locator singleton and registers the definition
     * with the context's dictionary before calling the subclass hook. An unknown name raises a
     * script error, and a non-string argument is ignored.
     */
    abstract class DatabaseTableFunction extends SingleArgumentFunctionObject  
    {
        private static final long serialVersionUID = 990008502095387139L;

        protected DatabaseTableFunction(String functionName, GtEvaluator evaluator)
        {
            super(functionName, evaluator);
        }

        protected void action(ITplContext context, ESValue argument) throws EcmaScriptException
        {
            if (argument instanceof ESString)
            {
                TypeDefinition definition = Locator.getInstance().findQualifiedTypeDefinition(argument.toString());
                if (definition == null)
                    throw new EcmaScriptException("Could not find table definition " + argument.toString());
                // The definition is added before initialise runs because
                // AddInitialisedTableFunction reads the dictionary items of this table, which
                // exist only after the add.
                context.getDictionary().add((RecordDefinition) definition);
                initialise(context, (RecordDefinition) definition);
            }
        }

        protected abstract void initialise(ITplContext context, RecordDefinition definition)
            throws EcmaScriptException;
    }

    class AddTableFunction extends DatabaseTableFunction  
    {
        private static final long serialVersionUID = 6242309162666656479L;

        protected AddTableFunction(GtEvaluator evaluator)
        {
            super("addTable", evaluator);
        }

        /**
         * Intentionally empty, so addTable only registers the table definition.
         */
        protected void initialise(ITplContext context, RecordDefinition definition)
        {
        }
    }

    abstract class MemoryTableFunctionObject extends SingleArgumentFunctionObject  
    {
        private static final long serialVersionUID = 8913198649816894444L;
        /**
         * Holds the definition resolved by the most recent string argument to this function
         * object. It keeps that value between calls, and AddBrokerTableFunction reads it after
         * super.action.
         */
        protected TypeDefinition m_definition;

        protected MemoryTableFunctionObject(String functionName, GtEvaluator evaluator)
        {
            super(functionName, evaluator);
        }

        protected void action(ITplContext context, ESValue argument) throws EcmaScriptException
        {

            if (argument instanceof ESString)
            {
                m_definition = Locator.getInstance().findQualifiedTypeDefinition(argument.toString());
                if (m_definition == null)
                    throw new EcmaScriptException("Could not find memory table definition " + argument.toString());
                // The record definition is added to the dictionary and is also backed by a new
                // MemoryTable built from it.
                context.getDictionary().add((RecordDefinition) m_definition);
                context.getDictionary().addMemoryTable(new MemoryTable((RecordDefinition) m_definition));
            }
        }
    }

    class AddMemoryTableFunction extends MemoryTableFunctionObject  
    {
        private static final long serialVersionUID = 8398865451738370205L;

        protected AddMemoryTableFunction(GtEvaluator evaluator)
        {
            super("addMemoryTable", evaluator);
        }
    }

    class AddBrokerTableFunction extends MemoryTableFunctionObject  
    {
        private static final long serialVersionUID = 6326596319725234518L;

        protected AddBrokerTableFunction(GtEvaluator evaluator)
        {
            super("addBrokerTable", evaluator);
        }

        protected void action(ITplContext context, ESValue argument) throws EcmaScriptException
        {
            // super.action must run first, because it sets m_definition for string arguments,
            // which is read below.
            super.action(context, argument);
            // The string check is repeated because, for other arguments, super.action leaves
            // m_definition untouched, possibly null or from an earlier call.
            if (argument instanceof ESString)
                context.addBrokerTable(m_definition.getName());
        }
    }

    class AddInitialisedTableFunction extends DatabaseTableFunction  
    {
        private static final long serialVersionUID = 4085220554211600904L;

        protected AddInitialisedTableFunction(GtEvaluator evaluator)
        {
            super("addInitialisedTable", evaluator);
        }

        /**
         * Copies every class field of the table from the script-side session type into the
         * dictionary. A definition with zero class fields copies nothing.
         */
        protected void initialise(ITplContext context, RecordDefinition definition) throws EcmaScriptException
        {
            RecordDefinition.ClassFields classFields = definition.getClassFields();

            for (int i = 0; i < classFields.getNumberFields(); i++)
            {
                FieldDefinition field = classFields.getField(i);
                setDictionaryValueFromEcmascriptConstructor(context, definition, field);
            }
        }

        private void setDictionaryValueFromEcmascriptConstructor(ITplContext context, RecordDefinition definition,
            FieldDefinition field) throws EcmaScriptException
        {
            try
            {
                ESValue value = getValueFromField(context, definition, field);

                IDictionaryItem item = context.getDictionary().getItem(definition.getName(), field.getName());
                // Both a Java null, for a property that is absent, and the script null mark the
                // item as null. Any other value, including undefined, is stored with setValue.
                if (value == ESNull.theNull || value == null)
                    item.setAsNull();
                else
                    item.setValue(value);
            }
            catch (TplException e)
            {
                // The failing table and field are named in the message, for example table T and
                // field F give "Initialisation of T.F failed.", and the TplException is kept as
                // the cause.
                throw new EcmaScriptException("Initialisation of " + definition.getName() + "." + field.getName()
                    + " failed.", e);
            }

        }

        private ESValue getValueFromField(ITplContext context, RecordDefinition definition, FieldDefinition field)
            throws EcmaScriptException
        {
            // The session type registered for this record definition is treated as a
            // RecordDefinitionConstructor. Its property named after the field is read using the
            // field's precomputed name hash.
            RecordDefinitionConstructor object = (RecordDefinitionConstructor) context.getEvaluator().lookupSessionType(
                definition);
            return object.getProperty(field.getName(), field.getNameHash());
        }
    }

    class PushRecordFunction extends SingleArgumentFunctionObject  
    {
        private static final long serialVersionUID = 3075800517258102695L;

        protected PushRecordFunction(GtEvaluator evaluator)
        {
            super("pushRecord", evaluator);
        }

        protected void action(ITplContext context, ESValue argument)
        {
            if (argument instanceof RecordDefinitionPrototype)
            {
                Dictionary dictionary = context.getDictionary();
                // The record object is wrapped in an InternalRecordTable tied to this dictionary
                // and pushed. popRecord removes one again by a name string rather than by the
                // object.
                dictionary.pushInternalTable(new InternalRecordTable((RecordDefinitionPrototype) argument, dictionary));
            }
        }
    }

    class PopRecordFunction extends SingleArgumentFunctionObject  
    {
        private static final long serialVersionUID = 2264185672105751857L;

        protected PopRecordFunction(GtEvaluator evaluator)
        {
            super("popRecord", evaluator);
        }

        protected void action(ITplContext context, ESValue argument)
        {
            if (argument instanceof ESString)
            {
                Dictionary dictionary = context.getDictionary();
                dictionary.popInternalTable(argument.toString());
            }
        }
    }

    class RegisterServiceObjectFunction extends SingleArgumentFunctionObject 
    {

        private static final long serialVersionUID = 6835424126471797483L;

        RegisterServiceObjectFunction(GtEvaluator evaluator)
        {
            super("registerServiceObject", evaluator);
        }

        protected void action(ITplContext context, ESValue argument)
        {
            if (argument instanceof ServiceObjectPrototype)
            {
                // The argument is checked as a ServiceObjectPrototype but used as a
                // RemoteObjectPrototype. It is registered with the context first, and then given a
                // remote object service bound to the same context.
                RemoteObjectPrototype so = (RemoteObjectPrototype) argument;
                context.registerServiceObject(so);
                so.setRemoteObjectService(new TplRemoteObjectService(context, so));

            }

        }
    }

    class RegisterStoredProcedureFunction extends SingleArgumentFunctionObject 
    {
        private static final long serialVersionUID = 7326074441832798695L;

        RegisterStoredProcedureFunction(GtEvaluator evaluator)
        {
            super("registerStoredProcedure", evaluator);
        }

        protected void action(ITplContext context, ESValue argument) throws EcmaScriptException
        {
            if (argument instanceof StoredProcedureObjectPrototype)
            {
                StoredProcedureObjectPrototype sop = (StoredProcedureObjectPrototype) argument;
                context.registerStoredProcedure(sop);
            }
        }        
    }

    // ============================================================
    // Statics
    // ============================================================
    private static final long serialVersionUID = 6071426897595777633L;

    // ============================================================
    // Instance Variables
    // ============================================================
    private final Dictionary m_dictionary;

    /**
     * This is the evaluator's context as it was at construction, and getBoundReference passes it
     * to every reference it creates.
     */
    private final ITplContext m_context;

    // ============================================================
    // Constructor(s)
    // ============================================================
    public GtDictionary(Evaluator evaluator) throws EcmaScriptException
    {
        // The object is created with no prototype, so lookups rely only on its own properties and
        // the overrides below.
        super(null, evaluator);

        GtEvaluator gtEvaluator = (GtEvaluator) evaluator;
        
        // An existing context is reused, so every GtDictionary built on the same evaluator shares
        // one context and therefore one dictionary.
        if (gtEvaluator.getTplContext() == null)        
            gtEvaluator.setTplContext(initialiseContext(gtEvaluator));
        
        m_context = gtEvaluator.getTplContext();

        // The dictionary is captured once here. Fetch and table lookups in getPropertyIfAvailable
        // always use this instance.
        m_dictionary = m_context.getDictionary();

        putFunction(new AddBrokerTableFunction(gtEvaluator));
        putFunction(new AddInitialisedTableFunction(gtEvaluator));
        putFunction(new AddMemoryTableFunction((gtEvaluator)));
        putFunction(new AddTableFunction(gtEvaluator));
        putFunction(new PushRecordFunction(gtEvaluator));
        putFunction(new PopRecordFunction(gtEvaluator));
        putFunction(new PushStackFunction(gtEvaluator));
        putFunction(new PopStackFunction(gtEvaluator));
        putFunction(new SetCurrentScriptFunction(gtEvaluator));
        putFunction(new SetLogicalDatabaseNameFunction(gtEvaluator));
        putFunction(new PopCurrentScript(gtEvaluator));
        putFunction(new RegisterServiceObjectFunction(gtEvaluator));
        putFunction(new RegisterStoredProcedureFunction(gtEvaluator));
        
        
    }
    
    /**
     * Builds a default context: an empty Dictionary bound to the evaluator, procedure and form
     * finders, and a new Configuration.
     */
    private Context initialiseContext(GtEvaluator gtEvaluator)
    {
        Context context;
        context = new Context(new Dictionary(), gtEvaluator);
        context.setProcedureFinder(new ProcedureFinder());
        context.setFormFinder(new FormFinder(gtEvaluator));
        context.setConfiguration(new Configuration());
        
        return context;        
    }
    
    private void putFunction(BuiltinFunctionObject function) throws EcmaScriptException
    {
        // Each builtin is stored under its own function name, so scripts call it as a method of
        // this object, for example addTable.
        putHiddenProperty(function.getFunctionName(), function);        
    }
    
    public static String getTypename()
    {
        return "GTDictionary";
    }

    @Override
    public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException
    {
        // Ordinary properties come first. These include the hidden builtins and any tables already
        // cached by getTable.
        ESValue result = super.getPropertyIfAvailable(propertyName, hash);

        // Both a missing property and an undefined one count as a miss, so a dictionary fetch with
        // the same name only wins when no ordinary property has a value.
        if (result == null || result == ESUndefined.theUndefined)
        {
            FetchPrototype fetch = m_dictionary.getFetch(propertyName);
            if (fetch != null)
                result = fetch;
            else
                result = getTable(propertyName, hash);
        }

        return result;
    }

    /**
     * Only property names that are already all lower case are treated as tables. For example,
     * "orders" looks up table "ORDERS", while "Orders" returns undefined without asking the
     * dictionary.
     */
    private ESValue getTable(String propertyName, int hash) throws EcmaScriptException
    {
        ESValue result = ESUndefined.theUndefined;

        String lowerCasePropertyName = propertyName.toLowerCase();

        if (lowerCasePropertyName.equals(propertyName))
        {

            Map fieldList = m_dictionary.getTable(propertyName.toUpperCase());

            // An empty field map means no such table. The result then stays undefined and nothing
            // is cached, so a later lookup asks the dictionary again.
            if (!fieldList.isEmpty())
            {
                result = new GtTable(getEvaluator(), fieldList);

                // Caching the wrapper as a normal property makes later lookups of the same name
                // return the same GtTable through super.getPropertyIfAvailable.
                putProperty(propertyName, result, hash);
            }
        }

        return result;
    }

    public static ESValue initializeConstructor(GtEvaluator evaluator)
    {

        try
        {
            return new GtDictionary(evaluator);
        }
        catch (EcmaScriptException e)
        {
            // A construction failure is reported to the script as null instead of being thrown.
            return ESNull.theNull;
        }
    }

    public IBoundFieldReference getBoundReference(String[] components, ITplScopingContext scopingContext)
    {
        QualifiedName name = new QualifiedName(components);
        IBoundFieldReference reference;

        // A two-component name gives a fetch reference. Otherwise, a second component equal to
        // "script_local" in any letter case gives a script-local reference bound to the scoping
        // context, for example a, Script_Local, v. Any other name gives a plain field reference.
        if (name.getComponentCount() == 2)
            reference = new BoundTplFetchReference(m_context, name);
        else if (components[1].equalsIgnoreCase("script_local"))
            reference = new BoundScriptLocalReference(m_context, components, scopingContext);
        else
            reference = new BoundTplFieldReference(m_context, components);

        return reference;

    }

    public void freeze() throws TypeError
    {
        // Freezing is always refused by raising the shared cannot-be-frozen error.
        ExceptionService.throwCannotBeFrozen();
    }
}
