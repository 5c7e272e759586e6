/*
 * Exposes a form to scripts as an ECMAScript object that forwards nearly every object operation
 * (property access, type conversion, type queries, built-in method calls) to one wrapped
 * FormPrototype. The two full constructors build that FormPrototype. The evaluator-only and
 * no-argument constructors leave it null until setInstance is called, and most forwarding methods
 * use it directly, so it must be set first. Popup, popdown and built-in calls hand this reference
 * to the instance so it can act on behalf of the proxy. When listeners reach zero, or at
 * finalization, the form's client instance is offered back to the client's pool.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ValueDescription;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.common.bpd.base.FormField;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.util.Enumeration;

/**
 * +---------------------------------------------------------------------------------+ 
 * A FormPrototypeReference is tied to a specific FormPrototype instance.
 * All data and values reside within the FormPrototype instance.
 * The FormPrototypeReference instance simply acts a proxy to the actual instance.
 * 
 * +---------------------------------------------------------------------------------+
 */
public class FormPrototypeReference extends TypeDefinitionPrototype implements IFormInstance {

	private static final long serialVersionUID = -847921791973250429L;
	/**
	 * The wrapped form that holds all state. Equality, hashing and every proxied call depend on
	 * it; it is null after the two short constructors until setInstance runs.
	 */
	private FormPrototype instance = null;

    public FormPrototypeReference(FormConstructor formConstructor, ESObject proto,
            Evaluator ev) {
        super(formConstructor, proto, ev);
        // The superclass and the wrapped FormPrototype get the same constructor, prototype and
        // evaluator, so the proxy and the real instance start from the same prototype chain.
        instance = new FormPrototype(formConstructor, proto, ev);
    }

    public FormPrototypeReference(FormConstructor formConstructor, ESObject proto,
            Evaluator ev, RecordDefinitionPrototype parentObject, ProcessDefinitionPrototype parentProcess, 
            boolean isMainScreen, boolean isChildOfInnerForm) throws EcmaScriptException {
        super(formConstructor, proto, ev);
        // Parent record, parent process and the two flags go only to the wrapped instance; the
        // proxy itself keeps none of that context.
        instance = new FormPrototype(formConstructor, proto, ev, parentObject, parentProcess, isMainScreen, isChildOfInnerForm);
    }
    
    public FormPrototypeReference(Evaluator ev) {
    	super(ev);
    }
    
    public FormPrototypeReference(){}
    
    @Override
    public int getFormID(){
    	// Returns -1 when there is no wrapped instance or it has no client form instance yet;
    	// otherwise the client-side form ID.
    	int form_id = -1;
    	FormPrototype fp = this.getFormInstance();
    	if(fp != null){
    		IClientFormInstance icfi = fp.getClientFormInstance();
    		if(icfi != null){
    			form_id = icfi.getFormID();
    		}
    	}
    	return form_id;
    }
    @Override
    public FormPrototype getFormInstance(){
    	return this.instance;
    }

    @Override
    public void popup(ESValue[] args) throws EcmaScriptException {
        try{
            // Passing this proxy lets the instance tie the popup to the reference scripts hold. A
            // ClientCommunicationException is rethrown as an EcmaScriptException so script callers
            // see one exception type.
            instance.popup(args, this);
        } catch (ClientCommunicationException e) {
            throw new EcmaScriptException("Client communications error popping up form", e);
        }
    }

    @Override
    public void popdown() throws EcmaScriptException {
        instance.popdownImpl(this);
    }

    @Override
    protected void finalize() throws Throwable {
        // make sure onZeroListeners has run before the object is collected
    	try{
	    	// Runs onZeroListeners if the inherited flag shows it has not run yet, so a form
	    	// dropped without the listener count reaching zero still returns its client instance
	    	// to the pool.
	    	if(!onZeroListenersCalled){
	    		this.onZeroListeners();
	    	}
    		super.finalize();
    	} catch(Throwable t){
    		ShipsLog.kernel.asError("finalize threw exception");
    		ShipsLog.kernel.asError(t);
    	}
    }


    @Override
    public void onZeroListeners(){
        IClient client = this.getClient();
        if(client != null)
        {
            // addFormInstanceToPool reports whether the client accepted the instance. A false
            // result is logged as out of date; either way the superclass handler still runs
            // afterwards.
            if (client.addFormInstanceToPool(instance.getClientFormInstance()))
            {
                ShipsLog.out.asDebug("Thrown "+ instance.getClientFormInstance()
                        + " Form:[" + instance.getIdentifiableName() + "]" + " into pool");
            }else{
                ShipsLog.out.asDebug("Form " + instance.getClientFormInstance()
                        + " Form:[" + instance.getIdentifiableName() + "]" + " out of date." + 
                            " Not thrown into pool");
            }
        }
        super.onZeroListeners();
    }

    private IClient getClient() {
        IClient client = null;
        // The client is reached through the wrapped instance's evaluator, so with no instance this
        // returns null and onZeroListeners skips pooling.
        if (instance != null)
        {
            client = instance.getGtEvaluator().getClientInterface();
        }
        return client;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FormPrototypeReference) {
            FormPrototypeReference other = (FormPrototypeReference) obj;
            // Identity comparison of the wrapped instances: two proxies around the same
            // FormPrototype are equal, and two proxies with null instances are also equal,
            // matching the hash of 0 below.
            return other.instance == this.instance;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (this.instance != null) ? this.instance.hashCode() : 0;
    }

    //
    // ECMAS Override methods
    // Most of the overridden methods actually just "proxy" the actual FormPrototype instance.
    //

    @Override
    public boolean booleanValue() throws EcmaScriptException
    {
        return this.instance.booleanValue();
    }

    @Override
    public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
            throws EcmaScriptException
    {
        return this.instance.callFunction(thisObject, arguments);
    }

    @Override
    public boolean deleteProperty(String name, int hash) throws EcmaScriptException
    {
        return this.instance.deleteProperty(name, hash);
    }

    @Override
    public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target,
            String functionName, int hash, ESValue[] arguments) throws EcmaScriptException
    {
        // The incoming hash argument is not used; a hash is recomputed from functionName. This
        // proxy is appended as the final argument so the instance can resolve calls against the
        // reference.
        return this.instance.callInstanceBuiltInMethod(evaluator, target, functionName, functionName.hashCode(), arguments, this);
    }

    @Override
    public double doubleValue() throws EcmaScriptException
    {
        return this.instance.doubleValue();
    }

    @Override
    public Enumeration getAllDescriptions()
    {
        return this.instance.getAllDescriptions();
    }

    @Override
    public Enumeration getAllProperties()
    {
        return this.instance.getAllProperties();
    }

    @Override
    public ESValue getDefaultValue() throws EcmaScriptException
    {
        return this.instance.getDefaultValue();
    }

    @Override
    public ESValue getDefaultValue(int hint) throws EcmaScriptException
    {
        // This overload and getESClassName, getTypeOf, isUp, setFormField and getFormID check for
        // a null instance; the other forwarding methods dereference it directly.
        return (this.instance == null) ? ESUndefined.theUndefined : this.instance.getDefaultValue(hint);
    }

    @Override
    public ValueDescription getDescription()
    {
        return this.instance.getDescription();
    }

    @Override
    public ValueDescription getDescription(String name)
    {
        return this.instance.getDescription(name);
    }

    @Override
    public String getESClassName()
    {
        return (this.instance!=null) ? this.instance.getESClassName() : "";
    }

    @Override
    public Enumeration getProperties()
    {
        return this.instance.getProperties();
    }

    @Override
    public ESValue getPropertyIfAvailable(int index) throws EcmaScriptException
    {
        return this.instance.getPropertyIfAvailable(index);
    }

    @Override
    public ESValue getPropertyIfAvailable(String propertyName, int hash)
            throws EcmaScriptException
    {
        return this.instance.getPropertyIfAvailable(propertyName, hash);
    }

    @Override
    public ESValue getPropertyInScope(String name, ScopeChain scopeChain, int hash) throws EcmaScriptException 
    {
        return this.instance.getPropertyInScope(name, scopeChain, hash);
    }

    @Override
    public ESObject getPrototype()
    {
        return this.instance.getPrototype();
    }

    @Override
    public String[] getSpecialPropertyNames()
    {
        return this.instance.getSpecialPropertyNames();
    }

    @Override
    public int getTypeOf()
    {
        // With no instance this falls back to the fixed code 2 instead of forwarding.
        return (this.instance!=null) ? this.instance.getTypeOf() : 2;
    }

    @Override
    public String getTypeofString()
    {
        return this.instance.getTypeofString();
    }

    @Override
    public boolean isHiddenProperty(String name, int hash)
    {
        return this.instance.isHiddenProperty(name, hash);
    }

    @Override
    public void putHiddenProperty(String name, ESValue value)
            throws EcmaScriptException
    {
        this.instance.putHiddenProperty(name, value);
    }

    @Override
    public void putProperty(int index, ESValue value) throws EcmaScriptException
    {
        this.instance.putProperty(index, value);
    }

    @Override
    public void putProperty(String name, ESValue value, int hash)  throws EcmaScriptException
    {
        this.instance.putProperty(name, value, hash);
    }

    @Override
    public ESValue toESBoolean() throws EcmaScriptException
    {
        return this.instance.toESBoolean();
    }

    @Override
    public ESValue toESNumber() throws EcmaScriptException
    {
        return this.instance.toESNumber();
    }

    public ESValue toESObject() throws EcmaScriptException {
        // Uses this proxy's evaluator, not the instance's, for the conversion.
        return instance.toESObject(this.getEvaluator());
    }

    @Override
    public ESValue toESString()
    {
        return this.instance.toESString();
    }

    @Override
    public int toInt32() throws EcmaScriptException
    {
        return this.instance.toInt32();
    }

    @Override
    public double toInteger() throws EcmaScriptException
    {
        return this.instance.toInteger();
    }

    @Override
    public Object toJavaObject()
    {
        return this.instance.toJavaObject();
    }

    @Override
    public short toUInt16() throws EcmaScriptException
    {
        return this.instance.toUInt16();
    }

    @Override
    public int toUInt32() throws EcmaScriptException
    {
        return this.instance.toUInt32();
    }

    @Override
    public void popupInScope(RecordDefinitionPrototype scopingRecord, FormField formField,
    		ESValue[] params) throws EcmaScriptException
    {
        try{
            // Re-scopes the wrapped form before showing it. The parent record is replaced (with
            // the false flag) and the form field is set, and only then does popup run, so the
            // popped form sees the new scope. Reordering would show it with the old parent.
            instance.setParentObject(scopingRecord, false);
            instance.setFormField(formField);
            popup(params);
        } catch (ClientCommunicationException e) {
            throw new EcmaScriptException("Client communications error popping up form", e);
        }
    }

    /**
     * Conditionally refreshes the screen through the underlying form instance.
     */
    @Override
    public void conditionalRefresh() {
        instance.conditionalRefresh();
    }

    public void setInstance(FormPrototype instance) {
        // Replaces the wrapped form outright. Equality and hash change with it, so a proxy stored
        // in a hash-based collection would sit under the wrong bucket afterwards.
        this.instance = instance;
    }

    @Override
    public void setDeferredEventProcessor(IDeferredEventProcessor deferredEventProcessor) {
        this.instance.setDeferredEventProcessor(deferredEventProcessor);
    }

    public void setFormField(FormField formField) {
        if (instance != null) {
            // Silently does nothing when no instance is set, unlike popupInScope, which requires
            // one.
            instance.setFormField(formField);
        }
    }
    @Override
    public boolean isUp(){
       if (instance != null)
        {
            // Up only when the wrapped instance's state equals FormPrototype.UP; a missing
            // instance counts as not up.
            return (instance.getState() == FormPrototype.UP)?true:false;
        }
        return false;
    }

	@Override
	public ITplScopingContext getTplScopingContext() {
		// The scoping context lives on the wrapped instance, so setting it through one proxy is
		// visible through every proxy sharing that instance.
		return instance.getTplScopingContext();
	}

	@Override
	public void setTplScopingContext(ITplScopingContext executionContext) {
		instance.setTplScopingContext(executionContext);
	}

	@Override
	public GTFormControl findComponentBoundToName(String name) {
		// Control lookup is answered entirely by the wrapped instance.
		return instance.findComponentBoundToName(name);
	}

	@Override
	public void freeze() throws TypeError {
		// Unlike the surrounding overrides, this does not forward to the instance; it calls
		// ExceptionService, whose declared TypeError is how the refusal reaches the script.
		ExceptionService.throwCannotBeFrozen();
	}
}
