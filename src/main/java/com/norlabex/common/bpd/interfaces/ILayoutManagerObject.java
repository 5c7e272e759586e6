/*
 * The view of a layout manager object's definition: its class procedures, instance procedures,
 * construction procedure and superclass, each as the base model type.
 */
package com.norlabex.common.bpd.interfaces;

import com.norlabex.common.bpd.base.ClassProcedures;
import com.norlabex.common.bpd.base.ConstructionProcedure;
import com.norlabex.common.bpd.base.InstanceProcedures;
import com.norlabex.common.bpd.base.Superclass;

/**
 * Definition element <code>ILayoutManagerObject</code> of the business process model.
 */
public interface ILayoutManagerObject
{

	ClassProcedures getClassProcedures();

	ConstructionProcedure getConstructionProcedure();

	InstanceProcedures getInstanceProcedures();

	Superclass getISuperclass();
}
