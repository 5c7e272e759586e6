/*
 * Checks that a child process looked up by name through its parent lists its outgoing transitions
 * in order. The base class builds the parent around a referenced form process named Order, and
 * child1 is expected to lead first to endNode and then to child2.
 */
package com.norlabex.pk.ecmas.extensions.autoGeneration;

import java.util.List;

import com.norlabex.common.auto.ICommonChildProcess;
import com.norlabex.common.auto.ICommonTransition;
import com.norlabex.common.bpd.base.FormProcess;
import com.norlabex.pk.ecmas.extensions.ChildProcessDescriptorSetup;

/**
 * A child process found by name in the process that holds it lists the transitions that leave it.
 */
public class ChildProcessDescriptorTest extends ChildProcessDescriptorSetup
{
	public ChildProcessDescriptorTest(String name)
	{
		super(name);
	}

	public void testChildFoundByNameListsItsTransitions()
	{
		FormProcess referenced = new FormProcess();
		referenced.setName("Order");
		ICommonChildProcess child = setUpChildProcess(referenced).getParent().getChildProcessDescriptor("child1");
		List transitions = child.getTransitions();
		assertEquals(2, transitions.size());
		assertEquals("endNode", ((ICommonTransition) transitions.get(0)).getToProcessName());
		assertEquals("child2", ((ICommonTransition) transitions.get(1)).getToProcessName());
	}
}
