package com.norlabex.common.jmx;

import java.lang.ref.WeakReference;

import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

/**
 * An MBean that manages an object without keeping it alive. Once the object has been collected
 * the MBean unregisters itself the next time it is used.
 */
public abstract class WeakMBean<T> extends StandardMBean
{
	private final WeakReference<T> reference;

	private final String registrationName;

	protected WeakMBean(Class<?> mbeanInterface, String registrationName, T referent) throws NotCompliantMBeanException
	{
		super(mbeanInterface, false);
		this.registrationName = registrationName;
		this.reference = new WeakReference<T>(referent);
	}

	/** The managed object, or null (and the MBean unregistered) once it has been collected. */
	protected T getReference()
	{
		T referent = reference.get();
		if (referent == null)
		{
			JMXAgent.unregisterMBean(registrationName);
		}
		return referent;
	}
}
