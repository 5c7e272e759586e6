package com.norlabex.pk.nav;

import FESI.Data.ESNull;
import FESI.Data.ESValue;
import FESI.Data.ValueDescription;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.cache.impl.ESPrimitiveSharingCache;
import com.norlabex.pk.ecmas.extensions.cache.impl.IEncodedObject;

import java.util.HashMap;

/**
 * Wrapper object that holds an IEncodedObject, which is decoded back into an
 * ESValue on request.
 *
 *
 */
public class ESValueDecoderWrapper extends ESValue {

	private static final long serialVersionUID = 1041541055218205259L;
	/**
	 * Holds only the encoded form. A value is decoded again on every getESValue call.
	 */
	private final IEncodedObject encodedObject;


    public ESValueDecoderWrapper(IEncodedObject encodedObject) {
        this.encodedObject = encodedObject;
    }

    /**
     * Gets the ESValue.
     *
     * @param evaluator The evaluator to be use in decoding the value
     * @return The decoded value, or null if there is no encoded object
     * @throws EcmaScriptException
     */
	public synchronized ESValue getESValue(IEcmascriptInterpreter evaluator) throws EcmaScriptException {
		// Returns null, not ESNull, when there is no encoded object. Each decode gets a fresh map,
		// so nothing is carried over between calls. Synchronized, so concurrent calls on one
		// wrapper decode one at a time.
		return this.encodedObject == null ? null : this.encodedObject.decode(evaluator, new HashMap<>());
    }

    /**
     * Creates an ESValueDecoderWrapper from an existing esValue.
     *
     * @param esValue The esValue to be encoded in the ESValueDecoderWrapper
     * @return The created ESValueDecoderWrapper
     * @throws EcmaScriptException
     */
   public static ESValue createWrapper(ESValue esValue) throws EcmaScriptException {
        // A fresh ReferencedObjects per call, so each wrapper is encoded on its own.
        IEncodedObject encodeObject = ESPrimitiveSharingCache.AbstractEncodedObject.encodeObject(esValue,
                new ESPrimitiveSharingCache.ReferencedObjects());
        return new ESValueDecoderWrapper(encodeObject);
    }


    /**
     * Tries to unwrap an ESValueDecoderWrapper to the original ESValue it contains.
     *
     * @param esValue        The esValue that might be an ESValueDecoderWrapper
     * @param evaluator The context to be used to decode the object. 
     * @return The decoded esValue if the incoming esValue is an ESValueDecoderWrapper, otherwise ESNull.
     */
	public static ESValue getESValue(ESValue esValue, IEcmascriptInterpreter evaluator) {
        // A non-wrapper and a failed decode both give ESNull.theNull, and the decode exception is
        // not passed on. A wrapper with no encoded object gives null.
        if (esValue instanceof ESValueDecoderWrapper) {
            ESValueDecoderWrapper wrapper = (ESValueDecoderWrapper) esValue;
            try {
                return wrapper.getESValue(evaluator);
            } catch (EcmaScriptException e) {
                return ESNull.theNull;
            }
        }
        return ESNull.theNull;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ESValueDecoderWrapper{");
        sb.append("encodeObject=").append(encodedObject);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash depend only on the encoded object.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ESValueDecoderWrapper that = (ESValueDecoderWrapper) o;

        if (encodedObject != null ? !encodedObject.equals(that.encodedObject) : that.encodedObject != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return encodedObject != null ? encodedObject.hashCode() : 0;
    }


    // Not implemented - not required
    @Override
    public String toDetailString() {
        return null;
    }

    // Not implemented - not required
    @Override
    public Object toJavaObject() {
        return null;
    }

    // Not implemented - not required
    @Override
    public boolean isPrimitive() {
        return false;
    }

    // Not implemented - not required
    public ESValue toESPrimitive() throws EcmaScriptException {
        return null;
    }

    // Not implemented - not required
    public ESValue toESPrimitive(int i) throws EcmaScriptException {
        return null;
    }

    // Not implemented - not required
    @Override
    public int getTypeOf() {
        return 0;
    }

    // Not implemented - not required
    @Override
    public String getTypeofString() {
        return null;
    }

    // Not implemented - not required
    @Override
    public boolean isComposite() {
        return false;
    }

    // Not implemented - not required
    public ValueDescription getDescription(String s) {
        return null;
    }


}
