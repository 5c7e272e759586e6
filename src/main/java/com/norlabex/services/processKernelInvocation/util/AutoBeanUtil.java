/*
 * Wraps any Java object as a script-side prototype. A bean descriptor is built from the object's
 * runtime class and feeds an auto-bean constructor, which is completed and then paired with the
 * object.
 */
package com.norlabex.services.processKernelInvocation.util;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JavaBeanObject;
import com.norlabex.common.bpd.base.JavaBeanObjectDescriptor;
import com.norlabex.pk.ecmas.extensions.AutoBeanObjectConstructor;
import com.norlabex.pk.ecmas.extensions.AutoBeanObjectPrototype;

public class AutoBeanUtil
{
	public static ESValue createAutoBeanObjectPrototype(Object javaObject, Evaluator evaluator) throws EcmaScriptException
	{			 
		JavaBeanObject jBean = new JavaBeanObject();
		JavaBeanObjectDescriptor descriptor = new JavaBeanObjectDescriptor();
		descriptor.setBeanClass(javaObject.getClass());
		jBean.setJbod(descriptor);
		
		// The cast assumes initializeConstructor returns an AutoBeanObjectConstructor, and
		// completeConstruction runs before the prototype is given the constructor.
		AutoBeanObjectConstructor constructor = (AutoBeanObjectConstructor) AutoBeanObjectConstructor.initializeConstructor(jBean, evaluator);
		constructor.completeConstruction();
		
		return new AutoBeanObjectPrototype(evaluator, javaObject, constructor, null);		
	}
}
