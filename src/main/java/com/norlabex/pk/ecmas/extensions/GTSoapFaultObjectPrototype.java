/*
 * Script-facing SOAP fault whose four string fields are filled from Java through the setters.
 * Scripts can read each field as a property (faultCode, faultString, faultActor, faultDetail) or
 * through a getter call such as getFaultCode. Both paths read the fields live, so a setter change
 * shows up on the next read. A field that was never set reads as script null. Any other name
 * passes to GTBuiltInPrototype.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

public class GTSoapFaultObjectPrototype extends GTBuiltInPrototype 
{
	private static final long serialVersionUID = 1010729942012955767L;
    /**
     * faultCode indicates what went wrong and is a qualified SOAP name
     */
    public String faultCode;
    
    /**
     * The human-understandable version of what went wrong.
     */
    public String faultString;
    
    public String faultActor;
    
    public String faultDetail;
    
    /**
     * Property names matched case-sensitively by getPropertyIfAvailable; they are not stored as
     * script properties.
     */
    private String FAULT_CODE_PROPERTY="faultCode";
    private String FAULT_STRING_PROPERTY="faultString";
    private String FAULT_ACTOR_PROPERTY="faultActor";
    private String FAULT_DETAIL_PROPERTY="faultDetail"; 

    public GTSoapFaultObjectPrototype(ESObject prototype, Evaluator evaluator) {
        super(prototype, evaluator);
    }


    @Override
    public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) 
        throws EcmaScriptException, NoSuchMethodException {
        ESValue retval = ESUndefined.theUndefined;
        
        // Only these four names are answered here, and their arguments are ignored.
        if(functionName.equals("getFaultActor")) {
            return toScriptValue(this.faultActor);
        } else if(functionName.equals("getFaultCode")) {
            return toScriptValue(this.faultCode);
        } else if(functionName.equals("getFaultDetail")) {
            return toScriptValue(this.faultDetail);
        } else if(functionName.equals("getFaultString")) {
            return toScriptValue(this.faultString);
        }
        
        retval = super.doIndirectCall(evaluator, target, functionName, arguments);
        return retval;
    }


    @Override
    public ESValue getPropertyIfAvailable(int index)
        throws EcmaScriptException {
        return super.getPropertyIfAvailable(index);
    }


    @Override
    public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
        // Each read converts the current field value rather than a stored property, so writes from
        // a script do not change these four values.
        if(propertyName.equals(this.FAULT_ACTOR_PROPERTY)) {
            return toScriptValue(getFaultActor());
        } else if(propertyName.equals(this.FAULT_CODE_PROPERTY)) {
            return toScriptValue(this.getFaultCode());
        } else if(propertyName.equals(this.FAULT_DETAIL_PROPERTY)) {
            return toScriptValue(getFaultDetail());
        } else if(propertyName.equals(this.FAULT_STRING_PROPERTY)) {
            return toScriptValue(getFaultString());
        } 
        
        
        return super.getPropertyIfAvailable(propertyName, hash);
    }


    public String getFaultCode() {
        return faultCode;
    }


    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }


    public String getFaultString() {
        return faultString;
    }


    public void setFaultString(String faultString) {
        this.faultString = faultString;
    }


    public String getFaultActor() {
        return faultActor;
    }


    public void setFaultActor(String faultActor) {
        this.faultActor = faultActor;
    }


    public String getFaultDetail() {
        return faultDetail;
    }


    public void setFaultDetail(String faultDetail) {
        this.faultDetail = faultDetail;
    }   


    /**
     * Null becomes script null rather than undefined or an empty string.
     */
    private static ESValue toScriptValue(String value) {
        return value == null ? ESNull.theNull : new ESString(value);
    }
}
