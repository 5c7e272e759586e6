/*
 * Script-side instance of a rule book process that owns a rule book instance and moves data in and
 * out of it. internalConstructor resolves the process's ruleBook field to a RuleBook and asks the
 * constructor for a session type. It then constructs the rule book through that type and keeps it
 * in ruleBookReference and as the ruleBook property. On entry, callUserOnEntry resets that rule
 * book, copies bound process fields in, runs the user onEntry and the rules, copies the bound
 * values back and posts the events the session reports. findInstanceProperty exposes the same
 * reference to scripts under the name ruleBook.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.api.bizrules.IRuleExecutionContext;
import com.norlabex.common.bpd.base.Bind;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RuleBook;
import com.norlabex.common.bpd.base.RuleBookField;
import com.norlabex.common.bpd.base.RuleBookProcess;
import com.norlabex.common.bpd.base.RuleBookReference;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IClient;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class RuleBookProcessDefinitionPrototype extends ProcessDefinitionPrototype
                                       implements IRuleExecutionContext{
    
	private static final long serialVersionUID = 7688564964137796500L;

	/**
	 * Set by internalConstructor or by a script assigning the ruleBook property. It is null when
	 * no session type was found, which makes callUserOnEntry throw.
	 */
	private RuleBookPrototypeReference ruleBookReference;
    
    /**
     * The interned name and its cached hash are used both to store the property and to match
     * lookups in findInstanceProperty and findInstanceAttributeIndex.
     */
    private static final String ruleBookString = "ruleBook".intern();

    private static final int ruleBookHash = ruleBookString.hashCode();

    
	public RuleBookProcessDefinitionPrototype(
                          RuleBookProcessDefinitionConstructor constructor,
	                      ESObject prototype,
	                      Evaluator evaluator, ESValue[] arguments)
	throws EcmaScriptException
	{
		super(constructor, prototype, evaluator, arguments);
	}

	
	/**
	 * Takes no construction arguments; initializeConstructor uses it for the prototype handed to
	 * the constructor.
	 */
	public RuleBookProcessDefinitionPrototype(ESObject functionPrototype,
	                                           Evaluator evaluator)
	  {
	    super(functionPrototype, evaluator);
	  }

	  @Override
	  protected void internalConstructor(ESValue[] arguments) throws EcmaScriptException {
	    RuleBookProcessDefinitionConstructor constructor = (RuleBookProcessDefinitionConstructor)getConstructor();

        // If the RuleBook is empty make sure its RuleBookReference has been setup
        RuleBookProcess process = (RuleBookProcess)constructor.getTypeDefinition();
        // When the process declares a ruleBook field whose type is not named "GTRuleBook", the
        // field is resolved and a fresh RuleBookReference is stored on the process, so
        // getRuleBookSessionType below sees the resolved RuleBook. A field that resolves to
        // anything other than a RuleBook leaves the process's existing reference in place.
        TypeDefinitionReference candTDR = getRuleBookFieldReference(process);
	    if (candTDR != null && !candTDR.getName().equals("GTRuleBook")) {
	        TypeDefinition theRuleBook = Locator.getInstance().resolveReference(candTDR,process);
	        if (theRuleBook != null && theRuleBook instanceof RuleBook) {
	            RuleBook candRuleBook = (RuleBook)theRuleBook;	            
	            RuleBookReference rbr = new RuleBookReference();
	            rbr.setName( candRuleBook.getName() );
	            rbr.setObject(candRuleBook);
	            process.setRuleBookReference( rbr );
	        }
	    }
        // Must run after the reference is set above, because the session type is derived from the
        // process's rule book reference.
        ESValue sessionType = constructor.getRuleBookSessionType();
        ESValue[] args = null;
        // With one or more arguments, slot 1 is reserved for the process. It stays null if no
        // argument is a ProcessDefinitionPrototype.
        if (arguments.length >= 1) {
            args = new ESValue[2];
        } else {
            args = new ESValue[1];
        }
        // The arguments passed on are this and the process
        args[0] = this;
        if (sessionType != null) {
            // When several arguments are ProcessDefinitionPrototypes, the last one ends up in
            // args[1]; with no arguments, args holds only the this slot.
            for (int i=0;i<arguments.length;i++) {
                if(arguments[i] instanceof ProcessDefinitionPrototype) {
                    args[1] = arguments[i];
                }
            }
	        // Construction through the session type produces the rule book instance. A result of
	        // any other type is dropped without a message and leaves ruleBookReference unchanged.
	        ESObject obj = sessionType.doConstruct(null,args);
	        if (obj instanceof RuleBookPrototypeReference) {
	            ruleBookReference =  (RuleBookPrototypeReference)obj;
                // Also published as the ruleBook property so scripts can reach the instance.
                super.putProperty(ruleBookString, ruleBookReference, 
                        ruleBookHash);
	        }
	    } else {
	        ShipsLog.out.asWarning("Unable to find RuleBookDefinition for rulebook process [" + getObjdef().getName() + "]");
	        ruleBookReference = null;
	    }
	    // The base construction runs after the rule book setup, whether or not that setup
	    // succeeded.
	    super.internalConstructor(arguments);
	  }
	  
	/**
	 * validateDefinition is applied first, and the field is then found by the cached ruleBook name
	 * and hash. Returns null when the process has no instance field named ruleBook or that field
	 * is not a RuleBookField; otherwise returns the field's declared type reference, which
	 * internalConstructor skips when it is named "GTRuleBook".
	 */
	static public TypeDefinitionReference getRuleBookFieldReference(
            RuleBookProcess ruleBookProcess)
    {
        return getRuleBookFieldReferenceImpl(Locator.getInstance()
                                      .validateDefinition(ruleBookProcess));
    }	
    
    private static TypeDefinitionReference getRuleBookFieldReferenceImpl(
            RuleBookProcess ruleBookProcess)
    {
        RecordDefinition.InstanceFields instanceFields = ruleBookProcess.getInstanceFields();
        int fieldDefinitionIndex =  findInstanceAttributeIndex(
                ruleBookProcess, ruleBookHash, ruleBookString);
        FieldDefinition fieldDefinition = null;
        if(fieldDefinitionIndex != -1) {
          fieldDefinition = instanceFields.getField(fieldDefinitionIndex);
        }
        // The cast through Object lets the instanceof test compile even though FieldDefinition and
        // RuleBookField are declared as unrelated types.
        if(fieldDefinition != null && 
                (Object) fieldDefinition instanceof RuleBookField) {
            RuleBookField ruleBookFieldDefinition = (RuleBookField) (Object) fieldDefinition;
            return ruleBookFieldDefinition.getTypeDefinition();
        }
	    return null;
    }
	  
    /* (non-Javadoc)
     * @see com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype#onEntry()
     */
    @Override
    public void onEntry() throws EcmaScriptException
    {
        // Pure delegation; the entry steps specific to rule books are in callUserOnEntry.
        super.onEntry();
    }
    
    /* (non-Javadoc)
     * @see com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype#onExit()
     */
    @Override
    public void onExit() throws EcmaScriptException
    {
        super.onExit();
    }
    
    /* (non-Javadoc)
     * @see com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype#callUserOnEntry()
     */
    @Override
    public void callUserOnEntry() throws EcmaScriptException
    {
        // This needs ruleBookReference set, which internalConstructor does only when a session
        // type was found; without it the entry is a script error. Order matters: reset, copy bound
        // values in, run the user onEntry, execute rules, copy back, then post events. The rule
        // book therefore receives the field values read before the user onEntry runs.
        if (ruleBookReference == null) {
            throw new EcmaScriptException("No rule book for rulebook process [" + getObjdef().getName() + "]");
        }
        final RuleBookPrototype ruleBook =
          ruleBookReference.getInstance();
        ruleBook.resetRuleBook();
        
        final Bind[] binds = getBinds();
        // Copy all bound attributes into the rule book.
        if (binds != null) {
            insertBoundFields(binds);
        }
        super.callUserOnEntry();

        ruleBook.executeRules();

        // Now, return all bound attributes.

        if (binds != null) {
            extractBoundFields(binds);
        }
        processRuleBookEvents();
    }

    /**
     * Scans every instance field of the process and returns the binds of the last RuleBookField
     * found, or null when there is none; callUserOnEntry then skips both copy steps.
     */
    private Bind[] getBinds() {
        ProcessDefinition processDefinition = getProcessDefinition();

        RecordDefinition.InstanceFields instanceFields = processDefinition.getInstanceFields();
        FieldDefinition fieldDefinitions[] = instanceFields.getFields();
        Bind[] binds = null;
        for (int i=0;i<fieldDefinitions.length;i++) {
            FieldDefinition fieldDefinition = fieldDefinitions[i];
            if ( (Object) fieldDefinition instanceof RuleBookField) {
                RuleBookField boundField = (RuleBookField) (Object) fieldDefinition;
                // Only one rule book field is supported; the last one wins.
                binds = boundField.getBinds();
            }
        }
        
        return binds;
    }

    private void insertBoundFields(Bind[] binds) throws EcmaScriptException
    {
        RuleBookPrototype ruleBookPrototype = ruleBookReference.getInstance();
        // Copy each bound process variable into the rule book.
        for (int i = 0; i < binds.length; i++)
        {
            Bind bind = binds[i];
            // getDataComponent names the rule book property and getData names the process
            // property. extractBoundFields uses the same pairing in the opposite direction, so a
            // bind with data total and dataComponent amount copies total into amount here and
            // amount back into total afterwards.
            String nameInRuleEngine = bind.getDataComponent();
            String nameInProcess = bind.getData();

            ESValue esValue = getProperty(nameInProcess,
                                          nameInProcess.hashCode());
            ruleBookPrototype.putProperty(nameInRuleEngine, esValue,
                                nameInRuleEngine.hashCode());
        }
    }

    private void extractBoundFields(Bind[] binds) throws EcmaScriptException
    {
        // Retrieve all bound variables from the rule book.
        RuleBookPrototype ruleBookPrototype = ruleBookReference.getInstance();
        for (int i = 0; i < binds.length; i++)
        {
            Bind bind = binds[i];
            String nameInRuleEngine = bind.getDataComponent();
            String nameInProcess = bind.getData();
            
            ESValue property = ruleBookPrototype.getProperty(nameInRuleEngine,
                        nameInRuleEngine.hashCode());
            putProperty(nameInProcess, property, nameInProcess.hashCode());                
        }
    }

    private void processRuleBookEvents() {
        RuleBookPrototype ruleBookPrototype = ruleBookReference.getInstance();
        // Each event name the session reports is looked up as a property of this process. Only an
        // EventDefinitionConstructor found there is constructed and posted; anything else,
        // including lookup or construction failures, is logged and skipped.
        Collection eventsCollection = ruleBookPrototype.getSession().getEvents();
        Iterator eventsIterator = eventsCollection.iterator();
        while (eventsIterator.hasNext()) {
            String eventName = (String)eventsIterator.next();
            ESValue esv = null;
	        try {
	            esv = getProperty(eventName,eventName.hashCode());
	        } catch (Exception e) {
	            ShipsLog.out.asError(e);
	        }
            EventDefinitionPrototype eventDefinitionPrototype = null;
	        if (esv != null && esv instanceof EventDefinitionConstructor) {
	            EventDefinitionConstructor edc = (EventDefinitionConstructor)esv;
		        try {
		            // Constructed with this process as the this-object and a null argument array.
		            eventDefinitionPrototype = (EventDefinitionPrototype)edc.doConstruct(this,null);
		        } catch (Exception e) {
		            ShipsLog.out.asError(e);
		        }		            		                      
	        }
	        if (eventDefinitionPrototype != null) {
	            postEvent(eventDefinitionPrototype);
	        } else {
	            ShipsLog.out.asError("Could not find event '"+ eventName +
	                    "' in list of events.");	           
	        }
        }
	}

    @Override
    public List refreshClient(IClient client) {
	    return super.refreshClient(client);
		
	}

    @Override
    protected AbstractProperty findInstanceProperty(String propertyName,
	        int hash) throws EcmaScriptException
	    {
	      // The hash is compared first as a cheap filter, then the name, so only the exact
	      // property ruleBook is intercepted; every other name falls through to the base lookup.
	      if(hash == ruleBookHash && propertyName.equals(ruleBookString)) {
	          return new AbstractProperty() {
	            @Override
	            public ESValue getValue() throws EcmaScriptException
	            {
		          // Reading before a rule book exists yields the script null rather than a Java
		          // null.
		          if(ruleBookReference != null) {
        		    return ruleBookReference;
          		  } else {
        		    return ESNull.theNull;
          		  }
	            }
  
	            @Override
	            public void setValue(ESValue value) throws EcmaScriptException
	            {
	              // Assignments of any other type are logged and ignored, keeping the current
	              // reference.
	              if(value instanceof RuleBookPrototypeReference) {
	                ruleBookReference = (RuleBookPrototypeReference)value;
	              } else {
	                ShipsLog.out.asError("Cannot set a "+
	                                   "RuleBookProcesses' ruleBook field to a"+
	                                   " non-ruleBook type");
	              }
	            }
	            
	          };	          
	      }
	      return super.findInstanceProperty(propertyName,hash);
	    }

    }
