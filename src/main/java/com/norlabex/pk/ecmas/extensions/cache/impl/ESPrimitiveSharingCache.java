/*
 * Turns an ESValue graph into a tree of IEncodedObject nodes for the backing map, and rebuilds the
 * graph on lookup. Encoding walks the graph depth first through
 * AbstractEncodedObject.encodeObject, which dispatches on the runtime class. It records every
 * non-primitive value in a ReferencedObjects map, so a second occurrence becomes a
 * ReferenceEncodedObject pointing at the first. Decoding walks the tree in the same order, and
 * each non-primitive node registers its new ESValue in a map before decoding its children, so
 * references, cycles included, resolve to the rebuilt object. Both maps live for only one encode
 * or decode call.
 */
package com.norlabex.pk.ecmas.extensions.cache.impl;

import FESI.Data.DatePrototype;
import FESI.Data.ESObject;
import FESI.Data.ESPrimitive;
import FESI.Data.ESValue;
import FESI.Data.ObjectObject;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTVerbSignatureType;
import com.norlabex.common.bpd.base.Superclass;
import com.norlabex.common.bpd.base.VerbSignature;
import com.norlabex.common.bpd.implementation.RecordDefinition;
import com.norlabex.common.bpd.interfaces.IFieldDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GTDecimalPrototype;
import com.norlabex.pk.ecmas.extensions.GTVerbSignatureTypeConstructor;
import com.norlabex.pk.ecmas.extensions.GTVerbSignatureTypePrototype;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.GTMapPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A Cache that stores ESValues in an encoded form that preserves the references between the contained objects.
 * An object that is referenced more than once is encoded once; later occurrences are encoded as references to it,
 * such that when decoding the cache value, the referring fields will again refer to the same object.
 */
public class ESPrimitiveSharingCache extends AbstractCache<IEncodedObject>
{
    /**
     * Mutable holder for the encoding of a value already seen. It is created and registered before
     * that value's children are encoded, so a child that refers back to it gets this holder while
     * its content is still null; the content is filled in once the value's encoding finishes.
     */
    private static class ReferencedObject implements Serializable
    {
        // Just keeps the mutable encoded object inside
        private static final long serialVersionUID = 7773364160995985166L;
        private IEncodedObject encodedObject;

        public void setReference(IEncodedObject encodedObject)
        {
            this.encodedObject = encodedObject;
        }

        public IEncodedObject getReference()
        {
            return encodedObject;
        }
    }

    /**
     * Maps each non-primitive ESValue met during one encode call to its holder; a fresh instance
     * is used per call, so sharing is kept only inside a single cached value.
     */
    public static class ReferencedObjects extends HashMap<ESValue, ReferencedObject>
    {
        private static final long serialVersionUID = 6662253059884874055L;

    }

    public static abstract class AbstractEncodedObject implements IEncodedObject, Serializable
    {
        private static final long serialVersionUID = 5551142948773763944L;

        /**
         * Creates the Encoded Object for the provided ESValue. Objects already present in the seenObjects map are
         * encoded as references to their earlier encoding.
         */
        public static IEncodedObject encodeObject(ESValue value, ReferencedObjects seenObjects)
                throws EcmaScriptException
        {
            // Primitives are copied by value and never registered, so they are never turned into
            // references; the same primitive met twice is simply encoded twice.
            if (value instanceof ESPrimitive)
            {
                return new PrimitiveEncodedObject(value);
            }

            // A value found here was met earlier in this walk, either in another branch or as an
            // ancestor still being encoded, as in a record whose field points back to itself.
            ReferencedObject previouslySeenObject = seenObjects.get(value);
            if (previouslySeenObject != null)
            {
                return new ReferenceEncodedObject(previouslySeenObject);
            }

            ReferencedObject referencedObject = new ReferencedObject();
            // Registering before the children are encoded is what lets cycles end: without it a
            // self-referencing object would recurse without end.
            seenObjects.put(value, referencedObject);
            try
            {
                IEncodedObject encodedObject = encodeSessionSpecificObject(value, seenObjects);
                referencedObject.setReference(encodedObject);
                return encodedObject;
            }
            catch (EcmaScriptException e)
            {
                // Each level that the exception passes through logs its own value, so the log
                // shows the path from the failing value up to the root, below the message written
                // where encoding failed.
                ShipsLog.out.asError(value.toString());
                throw e;
            }
        }

        /**
         * Creates the Encoded Object for non-Primitive ESValues.
         * 
         * @param value
         *            The object to be encoded.
         */
        private static IEncodedObject encodeSessionSpecificObject(ESValue value, ReferencedObjects seenObjects) throws EcmaScriptException
        {
            IEncodedObject encodedObject;
            // ListDefinitionPrototype must be a RecordDefinitionPrototype, since ListEncodedObject
            // passes it to the record constructor, so testing records first would drop a list's
            // elements.
            if (value instanceof ListDefinitionPrototype) // Do not change the order of these comparisons!
            {
                encodedObject = new ListEncodedObject((ListDefinitionPrototype)value, seenObjects);
            }
            else if (value instanceof GTVerbSignatureTypePrototype)
            {
                encodedObject = new VerbSignatureTypeEncodedObject((GTVerbSignatureTypePrototype)value);
            }
            else if (value instanceof RecordDefinitionPrototype)
            {
                encodedObject = new RecordEncodedObject((RecordDefinitionPrototype)value, seenObjects);
            }
            else if (value instanceof GTDecimalPrototype)
            {
                encodedObject = new DecimalEncodedObject((GTDecimalPrototype)value);
            }
            else if (value instanceof DatePrototype)
            {
                encodedObject = new DateEncodedObject((DatePrototype)value);
            }
            else if (value.getClass().equals(GTMapPrototype.class))
            {
                encodedObject = new GTMapEncodedObject((GTMapPrototype)value, seenObjects);
            }
            else if (value.getClass().equals(ObjectPrototype.class))
            {
                encodedObject = new ESObjectEncodedObject((ESObject)value, seenObjects);
            }
            else
            {
                String reason = "Could not encode value of type " + value.getTypeofString() + " <" + value.getClass() + ">";

                if( value instanceof TypeDefinitionPrototype)
                {
                    reason += " [" + ((TypeDefinitionPrototype)value).getTypeDefinitionAddress() + "]";
                }

                ShipsLog.out.asError(reason);
                // The hierarchy is not written here; it appears as each caller on the way up logs
                // its value or field name before rethrowing.
                ShipsLog.out.asError("Object hierarchy follows:");
                throw new EcmaScriptException(reason);
            }
            return encodedObject;
        }

    }

    /**
     * Keeps only the BigDecimal and builds a fresh decimal through the interpreter on decode,
     * registering it so later references to the same original decimal get this new instance.
     */
    public static class DecimalEncodedObject extends AbstractEncodedObject
    {
        private static final long serialVersionUID = 3101464959327796513L;
        
        private final BigDecimal bigDecimal;

        public DecimalEncodedObject(GTDecimalPrototype value)
        {
            bigDecimal = value.toBigDecimal();
        }

        public ESValue decode(IEcmascriptInterpreter evaluator, Map<IEncodedObject, ESValue> referencedObjects)
                throws EcmaScriptException
        {
            ESValue decimal = evaluator.newDecimal(bigDecimal);
            referencedObjects.put(this, decimal);
            return decimal;
        }
    }

    /**
     * Returns the stored ESValue itself on every decode and needs no registration, because
     * encodeObject never creates a reference to a primitive.
     */
    private static class PrimitiveEncodedObject extends AbstractEncodedObject
    {
        private static final long serialVersionUID = -7846324505082275558L;
        
        private final ESValue value;

        public PrimitiveEncodedObject(ESValue value)
        {
            this.value = value;
        }

        @Override
        public ESValue decode(IEcmascriptInterpreter evaluator, Map<IEncodedObject, ESValue> referencedObjects)
                throws EcmaScriptException
        {
            return value; // simply encase the primitive and send it back
        }

    }

    /**
     * Keeps the Date obtained from the value's Java form and wraps it in a new DatePrototype on
     * each decode.
     */
    private static class DateEncodedObject extends AbstractEncodedObject
    {
        private static final long serialVersionUID = -3656458939744004464L;
        
        private final Date value;

        public DateEncodedObject(DatePrototype value)
        {
            this.value = (Date)value.toJavaObject();
        }

        @Override
        public ESValue decode(IEcmascriptInterpreter evaluator, Map<IEncodedObject, ESValue> referencedObjects)
                throws EcmaScriptException
        {
            DatePrototype prototype = new DatePrototype(evaluator.getEvaluator(), value);
            referencedObjects.put(this, prototype);
            return prototype;
        }

    }

    /**
     * Encodes a record instance as its own definition, the extra record definitions found on its
     * prototype chain, and the encoded values of its unique non-transient fields.
     */
    private static class RecordEncodedObject extends AbstractEncodedObject
    {
        private final RecordDefinition recordDefinition;
        // Filled as a LinkedHashMap so that the fields keep their order.
        private final Map<String, IEncodedObject> instanceValues;
        /**
         * Definitions found on the prototype chain before the declared superclass is reached,
         * outermost ancestor first because each is inserted at the front.
         */
        private final List<RecordDefinition> hierarchy = new ArrayList<RecordDefinition>();

        public RecordEncodedObject(RecordDefinitionPrototype instance, ReferencedObjects seenObjects)
                throws EcmaScriptException
        {
            recordDefinition = instance.getRecordDefinition();
            ESObject prototype = instance.getPrototype();
            RecordDefinition superclass = getSuperclass(instance);
            // Walk up the prototype chain until the prototype is the declared superclass.
            while (prototype instanceof RecordDefinitionPrototype
                    && ((RecordDefinitionPrototype)prototype).getRecordDefinition() != null
                    && !((RecordDefinitionPrototype)prototype).getRecordDefinition().equals(superclass))
            {
                RecordDefinitionPrototype recordPrototype = (RecordDefinitionPrototype)prototype;

                // Example: a C declaring superclass B whose prototype is an X that declares B
                // gives hierarchy [X]; the next prototype holds B, matches, and stops the walk. A
                // prototype that is not a record, or has a null definition, also stops it.
                hierarchy.add(0, recordPrototype.getRecordDefinition());
                // The expected superclass moves with each step, so each prototype is checked
                // against the superclass declared by the one below it.
                superclass = getSuperclass(recordPrototype);
                prototype = prototype.getPrototype();
            }

            List<IFieldDefinition> allInstanceFields = instance.getAllUniqueNonTransientFields();
            // No fields gives the shared immutable empty map, so populate loops zero times;
            // otherwise the insertion order is the order returned by
            // getAllUniqueNonTransientFields.
            if (allInstanceFields.isEmpty())
            {
                instanceValues = Collections.emptyMap();
            }
            else
            {
                instanceValues = new LinkedHashMap<String, IEncodedObject>();

                for (IFieldDefinition instanceField : allInstanceFields)
                {
                    storeProperty(instanceField, instance, seenObjects);
                }
            }
        }

        private RecordDefinition getSuperclass(RecordDefinitionPrototype instance)
        {
            Superclass superclass = instance.getRecordDefinition().getSuperclass();
            if (superclass != null)
            {
                return (RecordDefinition)superclass.getRecordDefinition();
            }
            // No declared superclass: the walk in the constructor then stops only at a non-record
            // prototype or one with a null definition.
            return null;
        }

        private void storeProperty(IFieldDefinition instanceField, RecordDefinitionPrototype prototype,
                ReferencedObjects seenObjects) throws EcmaScriptException
        {
            String instanceFieldName = instanceField.getName();
            ESValue value = prototype.getProperty(instanceFieldName, instanceFieldName.hashCode());
            try
            {
                instanceValues.put(instanceFieldName, encodeObject(value, seenObjects));
            }
            catch (EcmaScriptException e)
            {
                // Logs the failing field name after the nested value was logged, then rethrows so
                // the whole encode fails.
                ShipsLog.out.asError("Field [" + instanceFieldName + "]");
                throw e;
            }
        }

        public ESValue decode(IEcmascriptInterpreter evaluator, Map<IEncodedObject, ESValue> referencedObjects)
                throws EcmaScriptException
        {
            final RecordDefinitionPrototype prototype = createValue(evaluator);
            // Registered before the fields are decoded, so a field referring back to this record
            // resolves to the new object rather than null.
            referencedObjects.put(this, prototype);
            populate(evaluator, referencedObjects, prototype);
            return prototype;
        }

        private void populate(IEcmascriptInterpreter evaluator, Map<IEncodedObject, ESValue> referencedObjects,
                RecordDefinitionPrototype prototype) throws EcmaScriptException
        {
            for (Map.Entry<String, IEncodedObject> entry : instanceValues.entrySet())
            {
                String instanceFieldName = entry.getKey();
                // Fields are written in the order they were encoded, which keeps references valid:
                // a first occurrence is decoded before any reference to it.
                prototype.putProperty(entry.getKey(), entry.getValue().decode(evaluator, referencedObjects),
                        instanceFieldName.hashCode());
            }
        }

        private RecordDefinitionPrototype createValue(IEcmascriptInterpreter evaluator) throws EcmaScriptException
        {
            RecordDefinitionPrototype prototype = null;

            // Rebuilds the recorded chain outermost first, each new instance becoming the
            // prototype of the next, and finally the record itself on top; with an empty hierarchy
            // the record is built with a null prototype argument. Example: hierarchy [X] for a C
            // builds an X with null, then a C with that X.
            for (RecordDefinition recordDefinition : hierarchy)
            {
                prototype = newInstance(evaluator, recordDefinition, prototype);
            }
            return newInstance(evaluator, recordDefinition, prototype);
        }

        private RecordDefinitionPrototype newInstance(IEcmascriptInterpreter evaluator,
                RecordDefinition typeDefinition, RecordDefinitionPrototype prototype) throws EcmaScriptException
        {
            RecordDefinitionConstructor constructor = (RecordDefinitionConstructor)evaluator
                    .lookupSessionType(typeDefinition);
            // A missing constructor throws, and ESPrimitiveSharingCache.decode then logs it and
            // returns null for the whole lookup.
            if (constructor == null)
            {
                // the type is not known to this session
                throw new EcmaScriptException("Type is not known to this session: " + typeDefinition);
            }

            return (RecordDefinitionPrototype)constructor.doConstruct(null,
                    RecordDefinitionPrototype.NO_ARGS_INDICATING_NO_CONSTRUCTION, prototype);
        }

    }

    /**
     * Encoded form of a list: its record fields plus its elements.
     */
    private static class ListEncodedObject extends RecordEncodedObject
    {
        private List<IEncodedObject> listValues;

        public ListEncodedObject(ListDefinitionPrototype prototype, ReferencedObjects seenObjects)
                throws EcmaScriptException
        {
            super(prototype, seenObjects);
            int size = prototype.size();

            // An empty list shares the immutable empty list, and decode adds no elements.
            if (size == 0)
            {
                listValues = Collections.emptyList();
            }
            else
            {
                listValues = new LinkedList<IEncodedObject>();
                for (ESValue value : prototype)
                {
                    listValues.add(encodeObject(value, seenObjects));
                }
            }
        }

        public ESValue decode(IEcmascriptInterpreter evaluator, Map<IEncodedObject, ESValue> referencedObjects)
                throws EcmaScriptException
        {

            // The record part is rebuilt, registered and populated first, matching encoding, where
            // fields were encoded before elements; the cast relies on the session constructor for
            // a list definition producing a ListDefinitionPrototype.
            final ListDefinitionPrototype prototype = (ListDefinitionPrototype)super.decode(evaluator, referencedObjects);

            for (IEncodedObject value : listValues)
            {
                prototype.add(value.decode(evaluator, referencedObjects));
            }
                        
            return prototype;
        }
    }

    /**
     * Stores only the VerbSignature, with no nested values; decode rebuilds it through the global
     * constructor registered under the class's script name.
     */
    private static class VerbSignatureTypeEncodedObject extends AbstractEncodedObject
    {
        private static final long serialVersionUID = -6342865216878242717L;

        private final VerbSignature verbSignature;

        public VerbSignatureTypeEncodedObject(GTVerbSignatureTypePrototype prototype)
        {
            this.verbSignature = prototype.getVerbSignature();
        }

        public ESValue decode(IEcmascriptInterpreter evaluator, Map<IEncodedObject, ESValue> referencedObjects)
                throws EcmaScriptException
        {
            GTVerbSignatureTypeConstructor constructor = (GTVerbSignatureTypeConstructor)evaluator.lookupGlobal(GTVerbSignatureType.getESClassname(),
                    GTVerbSignatureType.getESClassname().hashCode());

            GTVerbSignatureTypePrototype prototype = constructor.doConstruct(verbSignature);
            referencedObjects.put(this, prototype);
            return prototype;
        }

    }

    /**
     * Not Serializable and not an AbstractEncodedObject. Properties are kept in a LinkedHashMap, so
     * they are written back in their encoded order.
     */
    private static class ESObjectEncodedObject implements IEncodedObject
    {
        private Map<String, IEncodedObject> instanceValues = new LinkedHashMap<String, IEncodedObject>();

        /**
         * Encodes each key from getPropertyMapKeys in enumeration order; the object's prototype is
         * not recorded, and decode builds a plain object through ObjectObject.createObject.
         */
        public ESObjectEncodedObject(ESObject object, ReferencedObjects seenObjects) throws EcmaScriptException
        {
            Enumeration<String> propertyMapKeys = object.getPropertyMapKeys();
            while (propertyMapKeys.hasMoreElements())
            {
                String propertyName = propertyMapKeys.nextElement();

                storeProperty(propertyName, object, seenObjects);
            }
        }

        public ESValue decode(IEcmascriptInterpreter evaluator, Map<IEncodedObject, ESValue> referencedObjects)
                throws EcmaScriptException
        {
            // The interpreter passed in must itself be a FESI Evaluator for this cast to succeed.
            final ESObject result = ObjectObject.createObject((Evaluator)evaluator);
            referencedObjects.put(this, result);
            for (Map.Entry<String, IEncodedObject> entry : instanceValues.entrySet())
            {
                result.putProperty(entry.getKey(), entry.getValue().decode(evaluator, referencedObjects), entry.getKey().hashCode());
            }
            return result;
        }

        private void storeProperty(String name, ESObject prototype, ReferencedObjects seenObjects)
                throws EcmaScriptException
        {
            ESValue value = prototype.getProperty(name, name.hashCode());
            try
            {
                instanceValues.put(name, AbstractEncodedObject.encodeObject(value, seenObjects));
            }
            catch (EcmaScriptException e)
            {
                ShipsLog.out.asError("Field [" + name + "]");
                throw e;
            }
        }

    }

    /**
     * Stands for a second or later occurrence of an already-seen object; it holds the shared
     * holder, not a copy of the encoding.
     */
    private static class ReferenceEncodedObject extends AbstractEncodedObject
    {

        private final ReferencedObject previouslySeenObject;

        public ReferenceEncodedObject(ReferencedObject previouslySeenObject)
        {
            this.previouslySeenObject = previouslySeenObject;
        }

        @Override
        public ESValue decode(IEcmascriptInterpreter evaluator, Map<IEncodedObject, ESValue> referencedObjects)
                throws EcmaScriptException
        {

            // Looks up the object rebuilt for the first occurrence in this decode; the map matches
            // by identity, since none of the encoded classes here override equals, and that
            // occurrence was decoded earlier in the same walk.
            return referencedObjects.get(previouslySeenObject.getReference());
        }

    }

    /**
     * Map keys are stored as the original ESValues, not encoded, so only the values take part in
     * reference sharing.
     */
    private static class GTMapEncodedObject extends AbstractEncodedObject
    {
        private static final long serialVersionUID = -6342865216878242717L;

        // LinkedHashMap so that the entries keep their order.
        private final Map<ESValue, IEncodedObject> instanceValues = new LinkedHashMap<ESValue, IEncodedObject>();

        public GTMapEncodedObject(GTMapPrototype prototype, ReferencedObjects seenObjects) throws EcmaScriptException
        {
            @SuppressWarnings("unchecked")
            Enumeration<ESValue> keys = prototype.getProperties();
            // A null enumeration leaves the map empty, and decode then returns an empty map.
            if (keys != null)
            {
                while (keys.hasMoreElements())
                {
                    ESValue key = keys.nextElement();
                    instanceValues.put(key, encodeObject(prototype.get(key), seenObjects));
                }
            }
        }

        public ESValue decode(IEcmascriptInterpreter evaluator, Map<IEncodedObject, ESValue> referencedObjects)
                throws EcmaScriptException
        {

            // Each decode builds a new master prototype and a map on top of it; the map is
            // registered before its values are decoded, so values referring back to it resolve.
            GTMapPrototype masterPrototype = GTMapPrototype.createMasterPrototype(evaluator.getEvaluator());
            GTMapPrototype prototype = new GTMapPrototype(masterPrototype, evaluator.getEvaluator());
            referencedObjects.put(this, prototype);

            for (Map.Entry<ESValue, IEncodedObject> entry : instanceValues.entrySet())
            {
                prototype.put(entry.getKey(), entry.getValue().decode(evaluator, referencedObjects));
            }
            return prototype;
        }
    }

    private String cacheName;

    public ESPrimitiveSharingCache(String cacheName, SynchronizedMapCache<IEncodedObject> backingCache, IEcmascriptInterpreter evaluator)
    {
        super(backingCache, evaluator);
        this.cacheName = cacheName;
    }

    /**
     * Encodes the ESValue in a way that preserves any references contained in it.
     * 
     * @param value
     * @return An EncodedObject representation of the given ESValue, or null if it could not be encoded
     */
    @Override
    protected IEncodedObject encode(ESValue value)
    {
        try
        {
            // A fresh seen map per call, so two values put separately that share an object are
            // stored and later rebuilt as independent copies.
            return AbstractEncodedObject.encodeObject(value, new ReferencedObjects());
        }
        catch (EcmaScriptException e)
        {
            // Failure is logged rather than thrown, and null is returned to the caller.
            ShipsLog.out.asError("", e.getMessage(), "Could not encode object");
            ShipsLog.out.asDebug(e);
        }
        return null;
    }

    @Override
    protected ESValue decode(IEncodedObject encodedValue)
    {
        try
        {
            // A fresh map per call means every lookup yields a new object graph, apart from
            // primitives and map keys, which come back as the stored instances.
            return encodedValue.decode(evaluator, new HashMap<IEncodedObject, ESValue>());
        }
        catch (EcmaScriptException e)
        {
          
            // Failures, including an unknown session type, are logged and become a null result,
            // which AbstractCache.lookup returns like a miss.
            ShipsLog.out.asError("", e.getMessage(), "Could not decode encoded object");
            ShipsLog.out.asDebug(e);
        }
        return null;
    }

    @Override
    public String getName()
    {
        return cacheName;
    }
}
