/*
 * Wraps a GTXException in an ESValue so that an error raised in an asynchronous context can be
 * passed around like any script value and taken out again with getGTXException. Apart from
 * toString, equals and hashCode, every ESValue method returns null, false or 0, so the wrapper
 * carries no script meaning of its own.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESValue;
import FESI.Data.ValueDescription;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.common.GTXException;

/**
 * This object represents an exception that has occured in an asynchronous
 * context. The GTXException is wrapped in an ESValueAsyncError so that it can
 * be passed on as an ESValue and extracted from it again.
 */
public class ESValueAsyncError extends ESValue {
	private static final long serialVersionUID = 1L;
	
	/**
	 * A public name constant; nothing in this class reads it.
	 */
	public static final String key = "ESValueAsyncException";

    private GTXException exception;

    public ESValueAsyncError(GTXException exception) {
        this.exception = exception;
    }

    public GTXException getGTXException() {
        return exception;
    }

    @Override
    public String toDetailString() {
        return null;
    }

    @Override
    public Object toJavaObject() {
        return null;
    }

    @Override
    public boolean isPrimitive() {
        return false;
    }

    public ESValue toESPrimitive() throws EcmaScriptException {
        return null;
    }

    public ESValue toESPrimitive(int preferedType) throws EcmaScriptException {
        return null;
    }

    @Override
    public int getTypeOf() {
        // Returns 0 as a placeholder type code, not a type computed from the exception.
        return 0;
    }

    @Override
    public String getTypeofString() {
        return null;
    }

    @Override
    public boolean isComposite() {
        return false;
    }

    public ValueDescription getDescription(String name) {
        return null;
    }

    @Override
    public String toString() {
        // Prints the wrapped exception through its own toString.
        return "ESValueAsyncException [exception=" + exception + "]";
    }
    
    /**
     * The hash depends only on the wrapped exception. With a null exception the result is 31 * 1 +
     * 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((exception == null) ? 0 : exception.hashCode());
        return result;
    }

    /**
     * Two wrappers are equal when they have the same class and their exceptions are both null or
     * equal. A subclass instance is never equal to a plain instance.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ESValueAsyncError other = (ESValueAsyncError) obj;
        if (exception == null) {
            if (other.exception != null)
                return false;
        }
        else if (!exception.equals(other.exception))
            return false;
        return true;
    }

}
