/*
 * Exposes one shared cache over JMX with read-only KeyCount, ItemCount and ContentType attributes
 * and a clear operation. The cache is handed to WeakMBean, and every accessor fetches it again
 * through getReference rather than keeping its own field.
 */
package com.norlabex.pk.ecmas.extensions.cache.impl;

import com.norlabex.common.jmx.WeakMBean;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.NotCompliantMBeanException;

/**
 * Provides a JMX managed object for a Shared Cache instance.
 */
public class SynchronizedMapCacheMBean extends WeakMBean<SynchronizedMapCache<?>> implements SynchronizedMapCacheMBeanInterface
{
    /**
     * Constructor
     * @throws NotCompliantMBeanException
     */
    protected SynchronizedMapCacheMBean(SynchronizedMapCache<?> cache, String registrationName)
            throws NotCompliantMBeanException
    {
        // Registers the management interface type, the registration name built by
        // ReleaseAwareCacheMap, and the cache to be managed.
        super(SynchronizedMapCacheMBeanInterface.class, registrationName, cache);
    }

    public int getKeyCount()
    {
        return ((SynchronizedMapCache)getReference()).getNumberOfKeys();
    }

    public int getItemCount()
    {
        // Counts distinct values, so it can be lower than KeyCount when several keys share one
        // value.
        return ((SynchronizedMapCache)getReference()).getNumberOfValues();
    }

    public String getContentType()
    {
        return ((SynchronizedMapCache)getReference()).getContentType();
    }

    public void clear()
    {
        ((SynchronizedMapCache)getReference()).invalidateAll();
    }

    /**
     * The metadata is built by hand, so it must be updated whenever methods are added to or
     * removed from the management interface.
     */
    public MBeanInfo getMBeanInfo()
    {
        String classname = getClass().getName();

        String description = "Shared Cache";

        // Attributes
        MBeanAttributeInfo keyCountAttributeInfo = new MBeanAttributeInfo("KeyCount", int.class.getName(), "Number of keys in cache", true, false, false);
        // The three flags mark each attribute as readable, not writable, and not an "is" getter.
        MBeanAttributeInfo itemCountAttributeInfo = new MBeanAttributeInfo("ItemCount", int.class.getName(), "Number of items in cache", true, false, false);
        MBeanAttributeInfo contentTypeAttributeInfo = new MBeanAttributeInfo("ContentType", String.class.getName(), "Classname describing content type", true, false, false);

        // Operations
        MBeanOperationInfo operationClear = new MBeanOperationInfo("clear", "Removes all cached content", null, void.class.getName(), MBeanOperationInfo.ACTION);

        MBeanAttributeInfo[] attributes = { keyCountAttributeInfo, itemCountAttributeInfo, contentTypeAttributeInfo };
        // Null constructor and notification arrays advertise none of either.
        MBeanConstructorInfo[] constructors = null;
        MBeanOperationInfo[] operations = { operationClear };
        MBeanNotificationInfo[] notifications = null;

        // The class name is read at runtime, so a subclass reports its own name.
        return new MBeanInfo(classname, description, attributes, constructors, operations, notifications);
    }
}
