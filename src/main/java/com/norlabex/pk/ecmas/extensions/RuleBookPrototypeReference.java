/*
 * Wraps a RuleBookPrototype that its constructor builds from the same constructor, prototype,
 * evaluator and definition, and forwards nearly every ESObject and ESValue operation to it.
 * Scripts therefore see the wrapped rule book's properties, conversions and built-in methods. Both
 * indirect call paths go to callInstanceBuiltInMethod with a hash recomputed from the function
 * name. Equality and hashing follow the identity of the wrapped instance.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ValueDescription;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.common.bpd.base.RuleBook;

import java.util.Enumeration;

/**
 * Reference that delegates all behaviour to a single wrapped
 * RuleBookPrototype instance.
 */
public class RuleBookPrototypeReference extends TypeDefinitionPrototype
{	private static final long serialVersionUID = 704873027754047296L;

	public RuleBookPrototypeReference(RuleBookConstructor constructor, ESObject prototype, 
		Evaluator evaluator, RuleBook odef) throws EcmaScriptException {
		super(constructor, prototype, evaluator);
		// The field initializer on the declaration below runs right after super returns and before
		// this line, so this assignment is not reset to null. While the superclass constructor
		// runs, instance is still null, and only hashCode and getDefaultValue(int) handle that.
		instance = new RuleBookPrototype(constructor, prototype, evaluator, odef);
	}
	private RuleBookPrototype instance = null;
	
	/**
	 * @return -1
	 */
	public int getRuleBookID(){
		// Always returns -1, whatever rule book is wrapped.
		return -1;
	}
	
	public RuleBookPrototype getInstance(){
		return instance;
	}
	
	public boolean equals(Object o){
		if(o instanceof RuleBookPrototypeReference){
			RuleBookPrototypeReference other = (RuleBookPrototypeReference) o;
			// Compares wrapped instances by identity: two references built from the same
			// definition each construct their own instance, so they are never equal.
			return other.instance == this.instance;
		}
		return false;
	}
	
	/**
	 * @return hash code of the wrapped instance, or 0 if there is none
	 */
	public int hashCode(){
		// Matches equals, since equal references share one instance.
		return (instance!=null)? instance.hashCode(): 0;
	}

	/**
	 * @see FESI.Data.ESValue#booleanValue()
	 */
	public boolean booleanValue() throws EcmaScriptException {
		return instance.booleanValue();
	}

	/**
	 * @see FESI.Data.ESValue#callFunction(FESI.Data.ESObject, FESI.Data.ESValue[])
	 */
	public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		return instance.callFunction(thisObject, arguments);
	}

	/**
	 * @see FESI.Data.ESObject#deleteProperty(java.lang.String, int)
	 */
	public boolean deleteProperty(String name, int hash) throws EcmaScriptException {
		return instance.deleteProperty(name, hash);
	}

	/**
	 * @see FESI.Data.ESObject#doIndirectCall(FESI.Interpreter.Evaluator, FESI.Data.ESObject, java.lang.String, FESI.Data.ESValue[])
	 */
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException{
		// The hash is recomputed from the name to match the RuleBook hash constants; an unknown
		// name returns null instead of throwing NoSuchMethodException.
		return instance.callInstanceBuiltInMethod(evaluator, target, functionName, functionName.hashCode(), arguments);
	}
	
	public ESValue doIndirectCallInScope(Evaluator evaluator, ScopeChain previousScope, ESObject thisObject, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException{
		// The given hash and previousScope are ignored; the hash is recomputed as in
		// doIndirectCall.
		return instance.callInstanceBuiltInMethod(evaluator, thisObject, functionName, functionName.hashCode(), arguments);
	}

	/**
	 * @see FESI.Data.ESValue#doubleValue()
	 */
	public double doubleValue() throws EcmaScriptException {
		return instance.doubleValue();
	}

	/**
	 * @see FESI.Data.ESObject#getAllDescriptions()
	 */
	public Enumeration getAllDescriptions() {
		return instance.getAllDescriptions();
	}

	/**
	 * @see FESI.Data.ESObject#getAllProperties()
	 */
	public Enumeration getAllProperties() {
		return instance.getAllProperties();
	}

	/**
	 * @see FESI.Data.ESValue#getDefaultValue()
	 */
	public ESValue getDefaultValue() throws EcmaScriptException {
		return instance.getDefaultValue();
	}

	/**
	 * @see FESI.Data.ESValue#getDefaultValue(int)
	 */
	public ESValue getDefaultValue(int hint) throws EcmaScriptException {
		// Returns undefined when there is no wrapped instance, for example while the superclass
		// constructor is running.
		if (instance == null){
			return ESUndefined.theUndefined;
		} else {
			return instance.getDefaultValue(hint);
		}
	}

	public ValueDescription getDescription() {
		return instance.getDescription();
	}

	public ValueDescription getDescription(String name) {
		return instance.getDescription(name);
	}

	public String getESClassName() {
		return instance.getESClassName();
	}

	/**
	 * @see FESI.Data.ESObject#getProperties()
	 */
	public Enumeration getProperties() {
		return instance.getProperties();
	}

	/**
	 * @see FESI.Data.ESObject#getPropertyIfAvailable(int)
	 */
	public ESValue getPropertyIfAvailable(int index) throws EcmaScriptException {
		return instance.getPropertyIfAvailable(index);
	}

	/**
	 * @see FESI.Data.ESObject#getPropertyIfAvailable(java.lang.String, int)
	 */
	public ESValue getPropertyIfAvailable(String name, int hash) throws EcmaScriptException {
		// Returns null when the wrapped rule book's session has no object under that name.
		return instance.getPropertyIfAvailable(name, hash);
	}

	/**
	 * @see FESI.Data.ESObject#getPropertyInScope(java.lang.String, FESI.Interpreter.ScopeChain, int)
	 */
	public ESValue getPropertyInScope(String name, ScopeChain scope, int hash) throws EcmaScriptException {
		return instance.getPropertyInScope(name, scope, hash);
	}

	/**
	 * @see FESI.Data.ESObject#getPrototype()
	 */
	public ESObject getPrototype() {
		return instance.getPrototype();
	}

	/**
	 * @see FESI.Data.ESObject#getSpecialPropertyNames()
	 */
	public String[] getSpecialPropertyNames() {
		return instance.getSpecialPropertyNames();
	}

	/**
	 * @see FESI.Data.ESValue#getTypeOf()
	 */
	public int getTypeOf() {
		return instance.getTypeOf();
	}

	public String getTypeofString() {
		return instance.getTypeofString();
	}

	/**
	 * @see FESI.Data.ESObject#isHiddenProperty(java.lang.String, int)
	 */
	public boolean isHiddenProperty(String name, int hash) {
		return instance.isHiddenProperty(name, hash);
	}

	/**
	 * @see FESI.Data.ESObject#putHiddenProperty(java.lang.String, FESI.Data.ESValue)
	 */
	public void putHiddenProperty(String name, ESValue value) throws EcmaScriptException {
		instance.putHiddenProperty(name, value);
	}

	/**
	 * @see FESI.Data.ESObject#putProperty(int, FESI.Data.ESValue)
	 */
	public void putProperty(int index, ESValue value) throws EcmaScriptException {
		instance.putProperty(index, value);
	}

	/**
	 * @see FESI.Data.ESObject#putProperty(java.lang.String, FESI.Data.ESValue, int)
	 */
	public void putProperty(String name, ESValue value, int hash) throws EcmaScriptException {
		// Writes go to RuleBookPrototype.putProperty, which drops writes the superclass rejects
		// with IllegalArgumentException.
		instance.putProperty(name, value, hash);
	}

	/**
	 * @see FESI.Data.ESValue#toESBoolean()
	 */
	public ESValue toESBoolean() throws EcmaScriptException {
		return instance.toESBoolean();
	}

	/**
	 * @see FESI.Data.ESValue#toESNumber()
	 */
	public ESValue toESNumber() throws EcmaScriptException {
		return instance.toESNumber();
	}

	public ESValue toESObject() throws EcmaScriptException {
		// The wrapped instance converts using this reference's evaluator.
		return instance.toESObject(getEvaluator());
	}

	public ESValue toESString() {
		return instance.toESString();
	}

	/**
	 * @see FESI.Data.ESValue#toInt32()
	 */
	public int toInt32() throws EcmaScriptException {
		return instance.toInt32();
	}

	/**
	 * @see FESI.Data.ESValue#toInteger()
	 */
	public double toInteger() throws EcmaScriptException {
		return instance.toInteger();
	}

	public Object toJavaObject() {
		return instance.toJavaObject();
	}

	/**
	 * @see FESI.Data.ESValue#toUInt16()
	 */
	public short toUInt16() throws EcmaScriptException {
		return instance.toUInt16();
	}

	/**
	 * @see FESI.Data.ESValue#toUInt32()
	 */
	public int toUInt32() throws EcmaScriptException {
		return instance.toUInt32();
	}
}
