package com.norlabex.pk.ecmas.extensions.cache.impl;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.cache.GTCacheException;
import com.norlabex.pk.ecmas.extensions.cache.ICache;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.systemProperties.SystemProperties;

import java.util.Enumeration;

/**
 * Caches read only objects by freezing the whole object tree and sharing the frozen instance.
 */
public class SharedReadOnlyObjectCache extends AbstractCache<ESValue>
{
    /**
     * Controls whether the start and end of freezing a whole object tree are written to the log.
     * Logging of each entry in a crawled object graph is controlled by the verbose logging system property.
     */
    private static final boolean ALWAYS_LOG = true;

    /**
     * Each nesting level in the log is indented two more spaces than its parent.
     */
    private static final int INDENT_PADDING = 2;
    private static final String ON_CACHE_FUNCTION_NAME="onCache";
    private static final String PROPERTY_NAME_STRING = "name";
    /**
     * Precomputed hash paired with PROPERTY_NAME_STRING for getProperty.
     */
    private static final int PROPERTY_NAME_HASH = PROPERTY_NAME_STRING.hashCode();
    private static final int ZERO_INDENT = 0;
    private final String cacheName;

    /**
     * Read once when the class loads; a later change to the property has no effect.
     */
    private static boolean verboseLogging =
            SystemProperties.getValueAsBoolean("kernel.cache.log.verbose");

    /**
     * Constructor
     * @param cacheName the name of the cache
     * @param backingCache where cached values are stored
     * @param evaluator the value's evaluator
     */
    public SharedReadOnlyObjectCache(String cacheName, SynchronizedMapCache<ESValue> backingCache, IEcmascriptInterpreter evaluator)
    {
        super(backingCache, evaluator);
        this.cacheName = cacheName;
        // Inner-class instances, so the operations can reach cacheName and evaluator.
        this.prepareToFreezeOperation = new PrepareToFreezeOperation();
        this.freezeOperation = new FreezeOperation();
    }


    public String getName()
    {
        return cacheName;
    }

    /**
     * Attempts to track down where a location is in the given object.
     * @param object the node to pin point
     * @return string representing the location of the specified node
     */
    private String getLocation(ESObject object)
    {
        if (object instanceof TypeDefinitionPrototype)
        {
            return ((TypeDefinitionPrototype)object).getTypeDefinitionAddress();
        }
        else
        {
            return object.getTypeofString();
        }
    }

    /**
     * Walks the graph of object tree and invoking the given operation on each object.
     * @param operation the operation to invoke on each object
     * @param object the object to walk - this should represent the root of the tree
     * @throws EcmaScriptException is a freeze operation fails
     */
    private void walkObjectTree(Operation operation, ESObject object, int indent)
            throws EcmaScriptException
    {
        // Order per node: perform, then own properties, then list elements, then prototype.
        logFreezingItem(object, indent, operation.getPreOpDescription(), verboseLogging);

        // Perform the operation on the given object first - e.g. if it's going to be frozen, we want the onCache() to be called first.
        operation.perform(object, indent);

        // Recurse over the object's own properties
        Enumeration<String> allProperties = object.getAllProperties();
        while (allProperties.hasMoreElements())
        {
            String propertyName = allProperties.nextElement();
            ESValue propertyValue = object.getUnderlyingPropertyValue(propertyName, propertyName.hashCode());
            if (propertyValue instanceof ESObject)
            {
                ESObject propertyObject = (ESObject) propertyValue;
                // shouldRecurse is the cycle guard. perform marks a node before its children are
                // visited, so a reference back to an ancestor is skipped.
                if (operation.shouldRecurse(propertyObject))
                {
                    try
                    {
                        walkObjectTree(operation, propertyObject, indent + INDENT_PADDING);
                    }
                    catch (TypeError e)
                    {
                        // Each level logs its own property name as the TypeError unwinds, so the
                        // log runs from the failing node out to the root.
                        ShipsLog.out.asError(propertyName);
                        throw e;
                    }
                }
            }
        }

        // List elements are walked as well as own properties. i counts every element, including
        // non-objects, so the logged index matches the list position.
        if (object instanceof ListDefinitionPrototype)
        {
           ListDefinitionPrototype list = (ListDefinitionPrototype) object;
            int i = 0;
            for (ESValue esValue : list)
            {
                if (esValue instanceof ESObject)
                {
                    ESObject esObject = (ESObject) esValue;
                    if (operation.shouldRecurse(esObject))
                    {
                        try
                        {
                            walkObjectTree(operation, esObject, indent + INDENT_PADDING);
                        }
                        catch (TypeError e)
                        {
                            ShipsLog.out.asError("list index [" + i + "]");
                            throw e;
                        }
                    }
                }
                ++i;
            }
        }

        // Process the object's prototype
        ESObject prototype = object.getPrototype();

        // Prototype might be null at the root of the prototype chain
        if (prototype != null && operation.shouldRecurse(prototype))
        {
            try
            {
                walkObjectTree(operation, prototype, indent + INDENT_PADDING);
            }
            catch (TypeError e)
            {
                String address;
                if (prototype instanceof TypeDefinitionPrototype)
                {
                    TypeDefinitionPrototype typeDefinitionPrototype = (TypeDefinitionPrototype) prototype;
                    address = typeDefinitionPrototype.getTypeDefinitionAddress();
                }
                else
                {
                    // Prototypes that are not TypeDefinitionPrototype are identified by their Java
                    // class name.
                    address = prototype.getClass().getName();
                }
                ShipsLog.out.asError("prototype id " + prototype.getObjectId() + " type " + address);
                throw e;
            }
        }
        logFreezingItem(object, indent, operation.getPostOpDescription(), verboseLogging);
    }

    /**
     * Freezes the given object tree
     *
     * @param object the object to write frozen
     * @throws EcmaScriptException is a freeze operation fails
     */
    private void fullFreeze(ESObject object, int indent)
            throws EcmaScriptException
    {
        try
        {
            // Walk the tree once, marking each object as freezing and invoking its onCache function
            walkObjectTree(prepareToFreezeOperation, object, indent);

            // Walk the tree again, freezing as we go
            walkObjectTree(freezeOperation, object, indent);

        }
        catch (TypeError e)
        {
            // Only TypeError gets the location logged; other EcmaScriptExceptions pass through
            // unlogged.
            ShipsLog.out.asError(getLocation(object));
            throw e;
        }

    }

    private Operation prepareToFreezeOperation;
    private Operation freezeOperation;

    /**
     * Encapsulates a object tree walking operation.
     */
    private interface Operation
    {
        /**
         * Walk an object, e.g. do something with it
         * @param object the object to walk, e.g. perform some operation on
         * @throws EcmaScriptException on any exception generated by the operation
         */
        void perform(ESObject object, int indent)
            throws EcmaScriptException;

        /**
         * Checks to see whether a given object should be walked or not.
         * @param esObject the object to check
         * @return true if the object should be walked
         */
        boolean shouldRecurse(ESObject esObject);

        /**
         * Returns a description of the operation's state before recursing into the object tree
         * @return a description of the operation's state
         */
        String getPreOpDescription();

        /**
         * Returns a description of the operation's state after recursing into the object tree
         * @return a description of the operation's state
         */
        String getPostOpDescription();
    }

    private class PrepareToFreezeOperation implements Operation
    {
        public String getPreOpDescription()
        {
            return "Preparing to freeze";
        }

        public String getPostOpDescription()
        {
            return "Done preparing to freeze";
        }

        public void perform(ESObject object, int indent) throws EcmaScriptException
        {
            object.setIsFreezing();
            invokeOnCache(object, indent);
        }

        public boolean shouldRecurse(ESObject esObject)
        {
            // Skips subtrees that are already frozen and nodes already marked in this pass.
            return !esObject.isFrozen() && !esObject.isFreezing() ;
        }
    }

    private class FreezeOperation implements Operation
    {
        public String getPreOpDescription()
        {
            return "Freezing";
        }

        public String getPostOpDescription()
        {
            return "Done freezing";
        }

        public void perform(ESObject object, int indent) throws EcmaScriptException
        {
            object.freeze();
        }

        public boolean shouldRecurse(ESObject esObject)
        {
            // Stops only at frozen nodes. The parent is frozen before its children, so cycles
            // still end.
            return !esObject.isFrozen();
        }

    }

    /**
     * Invoke onCache function
     * @param object the node to call on
     * @param indent the indentation to use when logging this item
     * @throws EcmaScriptException
     */
    private void invokeOnCache(ESObject object, int indent) throws EcmaScriptException
    {
        // onCache runs only on TypeDefinitionPrototype objects that define it; all other objects
        // pass through.
        if (!(object instanceof TypeDefinitionPrototype))
        {
            return;
        }

        TypeDefinitionPrototype tdp = (TypeDefinitionPrototype) object;

        // Call onCache
        if (!tdp.hasFunction(ON_CACHE_FUNCTION_NAME))
        {
            return;
        }

        try
        {
            logFreezingItem(object, indent, "Invoking " + ON_CACHE_FUNCTION_NAME, verboseLogging);
            // Called with no arguments and with tdp as the target.
            tdp.doIndirectCall(evaluator.getEvaluator(), tdp, ON_CACHE_FUNCTION_NAME, ESValue.EMPTY_ARRAY);
        }
        catch (NoSuchMethodException e)
        {
            // No such method? This shouldn't happen given the check above!
            throw new EcmaScriptException("In cache " + cacheName + " No Method " + ON_CACHE_FUNCTION_NAME + " found on " + tdp.toDetailString());
        }
    }


    /**
     * Values are stored as they are; decode returns the same frozen instance it was given.
     */
    protected ESValue decode(ESValue encodedvalue)
    {
        return encodedvalue;
    }

    protected ESValue encode(ESValue value) throws EcmaScriptException
    {
        // Primitives are returned unchanged, and an already frozen tree is not walked again.
        if (!(value instanceof ESObject))
        {
            return value;
        }
        ESObject object = (ESObject) value;
        if (object.isFrozen())
        {
            return value;
        }
        logFreezingItem(object, ZERO_INDENT, "Freezing object tree", ALWAYS_LOG);
        // Freezes in place, so the caller's own object becomes read-only as well.
        fullFreeze(object, ZERO_INDENT);
        logFreezingItem(object, ZERO_INDENT, "Done freezing object tree", ALWAYS_LOG);
        // We just return the value we were passed
        return value;
    }

    /**
     * Logs a message against a particular item in the graph
     * @param object the object to write the message against
     * @param indent how much padding to use for the message
     * @param message the message to write
     * @throws EcmaScriptException
     */
    private void logFreezingItem(ESObject object, int indent, String message, boolean enableLog)
        throws EcmaScriptException
    {
        // Only TypeDefinitionPrototype nodes are logged, even with verbose logging on.
        if (!enableLog || !(object instanceof TypeDefinitionPrototype))
        {
            return;
        }
        TypeDefinitionPrototype tdp = (TypeDefinitionPrototype) object;
        StringBuilder sb = new StringBuilder(128);

        String objectIDs = getObjectIDs(object);
        sb.append("In cache ").append(cacheName);
        for (int i = 0; i < indent; i++)
        {
            sb.append(' ');
        }

        // The line reads "In cache <name>", then indent spaces plus one, the message, then
        // address:ids:name. An indent of 2 puts three spaces before the message.
        sb.append(' ')
                .append(message)
                .append(' ')
                .append(tdp.getTypeDefinitionAddress()).append(":").append(objectIDs).append(":").append(tdp.getProperty(PROPERTY_NAME_STRING, PROPERTY_NAME_HASH));

        ShipsLog.out.asDebug(sb.toString());
    }

    /**
     * Writes out a sequence of object IDs for the complete prototype tree of a given object.
     * @param object the object to write ID'S for
     * @return the object ID'S as a string
     */
    private String getObjectIDs(ESObject object)
    {
        StringBuilder sb = new StringBuilder();
        ESObject prototype = object;
        sb.append(prototype.getObjectId());
        // IDs run from the object out to the root of its prototype chain, e.g. "12:7:3".
        while (prototype.getPrototype() != null)
        {
            prototype = prototype.getPrototype();
            sb.append(":").append(prototype.getObjectId());
        }

        return sb.toString();
    }

    public static ICache getInstance(String cacheName, IEcmascriptInterpreter evaluator)
        throws GTCacheException
    {
        // Backed by the release-wide cache for this name with this class as content type, so all
        // instances with the same name in one release share values.
        SynchronizedMapCache backingCache =
                ReleaseAwareCacheMap.getCache(cacheName, SharedReadOnlyObjectCache.class.getName());

        return new SharedReadOnlyObjectCache(cacheName, backingCache, evaluator);
    }

}
