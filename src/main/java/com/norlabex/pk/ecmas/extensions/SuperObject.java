/*
 * Presents the prototype of an execution scope as a script object. The prototype is read once at
 * construction and nearly every ESObject operation is forwarded to it, so reads, writes, deletions
 * and freezing act on that shared prototype rather than on this wrapper. The invocation methods
 * differ: they replace the supplied this-object with the scope's current object, so an inherited
 * function runs against the object the scope is executing for. toJavaObject and
 * getSpecialPropertyNames are answered by ESObject itself.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ValueDescription;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import java.util.Enumeration;

public class SuperObject extends ESObject
{
    private static final long serialVersionUID = -7020084943533935821L;
    
    /**
     * Queried anew at each call, so the this-object used for invocations follows whatever the
     * scope reports at that moment.
     */
    private final IExecutionScope currentScope;
    /**
     * Captured once; a later change to the scope's prototype is not seen by this wrapper.
     */
    private final ESObject superObject;
    
    public SuperObject(IExecutionScope delegate)
    {
        // Null prototype and evaluator are passed up because getEvaluator and getPrototype are
        // overridden to answer from the captured prototype.
        super(null, null);
        
        this.currentScope = delegate;
        this.superObject = delegate.getPrototype();
    }

    @Override
    public Evaluator getEvaluator()
    {
        return superObject.getEvaluator();
    }

    @Override
    public ESObject getPrototype()
    {
        // Returns the prototype's own prototype, so walking getPrototype from here starts one
        // level above the captured object.
        return superObject.getPrototype();
    }

    @Override
    public String getESClassName()
    {
        return superObject.getESClassName();
    }

    @Override
    public int getTypeOf()
    {
        return superObject.getTypeOf();
    }

    @Override
    public ESValue getPropertyInScope(String propertyName, ScopeChain previousScope, int hash) throws EcmaScriptException
    {
        // Lookups start at the captured prototype, not at the scope's current object.
        return superObject.getPropertyInScope(propertyName, previousScope, hash);
    }

    @Override
    public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException
    {
        return superObject.getPropertyIfAvailable(propertyName, hash);
    }

    @Override
    public ESValue getPropertyIfAvailable(int index) throws EcmaScriptException
    {
        return superObject.getPropertyIfAvailable(index);
    }

    @Override
    public boolean isHiddenProperty(String propertyName, int hash)
    {
        return superObject.isHiddenProperty(propertyName, hash);
    }

    @Override
    public boolean isDirectEnumerator()
    {
        return superObject.isDirectEnumerator();
    }

    @Override
    public Enumeration getProperties()
    {
        return superObject.getProperties();
    }

    @Override
    public Enumeration getAllProperties()
    {
        return superObject.getAllProperties();
    }

    @Override
    public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException
    {
        // Writes land on the captured prototype, so they are visible to every object that shares
        // it.
        superObject.putProperty(propertyName, propertyValue, hash);
    }

    @Override
    public void putProperty(int index, ESValue propertyValue) throws EcmaScriptException
    {
        superObject.putProperty(index, propertyValue);
    }

    @Override
    public void initializeProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException
    {
        superObject.initializeProperty(propertyName, propertyValue, hash);
    }

    @Override
    public void putHiddenProperty(String propertyName, ESValue propertyValue) throws EcmaScriptException
    {
        superObject.putHiddenProperty(propertyName, propertyValue);
    }

    @Override
    public boolean deleteProperty(String propertyName, int hash) throws EcmaScriptException
    {
        return superObject.deleteProperty(propertyName, hash);
    }

    @Override
    public ESValue getDefaultValue(int hint) throws EcmaScriptException
    {
        return superObject.getDefaultValue(hint);
    }

    @Override
    public ESValue getDefaultValue() throws EcmaScriptException
    {
        return superObject.getDefaultValue();
    }

    @Override
    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        // The passed this-object is ignored; the function runs with the scope's current object as
        // this, so a method found on the prototype still acts on the instance the scope is
        // executing for.
        return superObject.callFunction(currentScope.getObject(), arguments);
    }

    @Override
    public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException
    {
        // Same substitution as callFunction: target is replaced by the scope's current object.
        return superObject.doIndirectCall(evaluator, currentScope.getObject(), functionName, arguments);
    }

    @Override
    public ESValue doIndirectCallInScope(Evaluator evaluator, ScopeChain previousScope, ESObject thisObject, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException
    {
        // thisObject is replaced the same way; previousScope and hash are forwarded unchanged.
        return superObject.doIndirectCallInScope(evaluator, previousScope, currentScope.getObject(), functionName, hash, arguments);
    }

    @Override
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        return superObject.doConstruct(thisObject, arguments); // passes thisObject through rather than the current scope object
    }

    @Override
    public double doubleValue() throws EcmaScriptException
    {
        return superObject.doubleValue();
    }

    @Override
    public boolean booleanValue() throws EcmaScriptException
    {
        return superObject.booleanValue();
    }

    @Override
    public String toString()
    {
        return superObject.toString();
    }

    @Override
    public String getScopedName(Object context)
    {
        return superObject.getScopedName(context);
    }

    @Override
    public Object toJavaObject()
    {
        // Answered by ESObject's own implementation on this wrapper, not by the prototype.
        return super.toJavaObject();
    }

    @Override
    public String getTypeofString()
    {
        return superObject.getTypeofString();
    }

    @Override
    public String toDetailString()
    {
        return superObject.toDetailString();
    }

    @Override
    public boolean isComposite()
    {
        return superObject.isComposite();
    }

    @Override
    public String[] getSpecialPropertyNames()
    {
        // Also taken from ESObject itself rather than delegated.
        return super.getSpecialPropertyNames();
    }

    @Override
    public Enumeration getAllDescriptions()
    {
        return superObject.getAllDescriptions();
    }

    @Override
    public ValueDescription getDescription(String name)
    {
        return superObject.getDescription(name);
    }

    @Override
    public long getObjectId()
    {
        // Reports the prototype's id, so the wrapper and the prototype share one id.
        return superObject.getObjectId();
    }

    @Override
    public void freeze() throws TypeError
    {
        // Freezing acts on the shared prototype, not just on this wrapper.
        superObject.freeze();
    }

    @Override
    public boolean isFreezing()
    {
        return superObject.isFreezing();
    }

    @Override
    public boolean isFrozen()
    {
        return superObject.isFrozen();
    }
}
