package com.norlabex.pk.ecmas.extensions.interactions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTConnectionData;
import com.norlabex.interactionManager.IConnectionData;

/**
 * 
 * This is the prototype object wrapper for the IConnectionData interaction data 
 * object. This object provides the JavaScript Events with the necessary support 
 * functions to retrieve and set the data associated with a connection. 
 * This object is also the direct analogue of the GTConnectionData . 
 * 
 * @see GTConnectionData
 * @see GTTelephonyDataPrototype
 * @see GTDiallerDataPrototype
 * @see IConnectionData
 * 
 *
 */
public class GTConnectionDataPrototype extends ESObject {

    private static final long serialVersionUID = 4119147562857911878L;
    
    /**
     * Error message used when the type is set to a value that is not a String.
     */
    public static final String SET_TYPE_ERROR = "setType() requires one parameter of type String";

    private IConnectionData interactionData;


    /**
     * Constructor.
     *
     * @param ev the evaluator to be used with this object.
     * @param interactionData the wrapped connection data.
     */
    public GTConnectionDataPrototype(Evaluator ev, IConnectionData interactionData) {
        // Properties other than "type" fall back to the evaluator's Object prototype, so they
        // behave like those of an ordinary script object.
        super(ev.getObjectPrototype(), ev);
        this.interactionData = interactionData;
    }
    
    /**
     * @return the script class name of GTConnectionData
    */
    @Override
    public String getESClassName() {
		return GTConnectionData.getESClassname();
    }
    
    /**
     * @return the script class name of GTConnectionData
    */
    public static String getTypeName() {
		return GTConnectionData.getESClassname();
    }

    /**
     * Gets a property on this object
     * @param propertyName   Name of the property to get
     * @param hash     hashcode of the property name
     * 
     * @return  An ESValue containing the value of the property
     * @throws EcmaScriptException
    */
    @Override
	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
    	
    	// Both the name and the hash must match; a "type" lookup whose hash differs from the
    	// precomputed constant goes to the ordinary property lookup instead of the wrapped data.
    	if (propertyName.equals("type") && hash == GTConnectionData.esIFtypeHash) {
    		return new ESString(interactionData.getType());
    	}
    	else {
    		return super.getPropertyIfAvailable(propertyName, hash);
    	}
    }

    /**
     * Sets a property on this object
     * @param propertyName   Name of the property to set
     * @param propertyValue  Value of the property to set
     * @param hash     hashcode of the property name
     * 
     * @throws EcmaScriptException
    */
    @Override
	public void putProperty(String propertyName, ESValue propertyValue,	int hash) throws EcmaScriptException {

    	// setType throws for a non-string value, so the ordinary put below is skipped and nothing
    	// is stored; a string value is written to both the wrapped data and this object's own
    	// property.
    	if (propertyName.equals("type") && hash == GTConnectionData.esIFtypeHash) {
    		setType(propertyValue);
    	}

	    super.putProperty(propertyName, propertyValue, hash);
	}
    
    //  ---------------------------------------------------------
    //  -- Private methods
    //  ---------------------------------------------------------

    /**
     * Sets the connection data's type
     * @param theType  The interactions type to set
     * @throws EcmaScriptException 
     * 
     */
    private void setType(ESValue theType) throws EcmaScriptException {
    	// Only a script string is accepted; numbers, booleans and null are rejected rather than
    	// converted.
    	if (theType instanceof ESString) {
    		interactionData.setType(theType.toString());
    	}
    	else {
    		throw new EcmaScriptException(SET_TYPE_ERROR);
    	}
    }
}
