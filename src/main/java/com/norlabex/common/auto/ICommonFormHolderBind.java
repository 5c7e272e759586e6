/*
 * Ties a FormHolderBind definition element to a process and a node name, with a list of data flow
 * entries.
 */
package com.norlabex.common.auto;

import com.norlabex.common.bpd.base.FormHolderBind;
import java.util.List;

public interface ICommonFormHolderBind
{
	List getDataFlowEntries();

	FormHolderBind getFormHolderBind();

	String getNodeName();

	String getProcess();

	void setNodeName(String nodeName);

	void setProcess(String process);
}
