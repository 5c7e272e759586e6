/*
 * Describes a process backed by a ProcessDefinition: its description, parameters, results and
 * in-out fields, its event signatures and event procedures, its child processes looked up by name,
 * its form field, and the form it is set to.
 */
package com.norlabex.common.auto;

import com.norlabex.common.bpd.base.ProcessDefinition;
import java.util.Collection;
import java.util.List;

public interface ICommonProcessDescriptor
{
	void addEventProcedure(String eventSignature, String propagatingEvent);

	void addEventProcedures(Collection eventProcedureDescriptors);

	boolean eventSignaturesDefined();

	ICommonChildProcess getChildProcessDescriptor(String toProcessName);

	String getDescription();

	List getEventSignatureList();

	ICommonFormFieldDescriptor getFormField();

	List getInOutFields();

	List getParameters();

	ProcessDefinition getProcessDefinition();

	List getResults();

	void setForm(ICommonFormDescriptor formDescriptor);
}
