/*
 * Provides JUnit base fixtures that place a referenced process inside a new form process and wire
 * transitions among its child-process nodes, so subclasses can test ChildProcessDescriptor on a
 * plain chain, a fork or a join. In each helper, every child node points to the same
 * ProcessDefinitionReference, which is named after the referenced process. The new form process is
 * set as the referenced process's container. Each helper returns a descriptor for the node named
 * child1 within that parent. The helpers differ only in their transitions: two direct ones, a fork
 * with one pre-transition and two post-transitions, or a join with two pre-transitions.
 */
package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.EndNode;
import com.norlabex.common.bpd.base.EndNodeReference;
import com.norlabex.common.bpd.base.Fork;
import com.norlabex.common.bpd.base.FormProcess;
import com.norlabex.common.bpd.base.FromNode;
import com.norlabex.common.bpd.base.Join;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.ToNode;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.pk.ecmas.extensions.autoGeneration.ChildProcessDescriptor;

import junit.framework.TestCase;

public abstract class ChildProcessDescriptorSetup extends TestCase {

	public ChildProcessDescriptorSetup(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Plain layout: child1 has two outgoing transitions, one to an end-node reference and one to
	 * child2.
	 */
	protected ChildProcessDescriptor setUpChildProcess(ProcessDefinition referencedProcess) {
		ProcessDefinition parentProcess = new FormProcess();
		referencedProcess.setContainingObject(parentProcess);
		ProcessDefinitionReference formProcessReference = new ProcessDefinitionReference();
		formProcessReference.setName(referencedProcess.getName());
		ChildProcess child1Node = new ChildProcess();
		child1Node.setProcessDefinition(formProcessReference);
		child1Node.setName("child1");
		ChildProcess child2Node = new ChildProcess();
		child2Node.setProcessDefinition(formProcessReference);
		child2Node.setName("child2");
		EndNode endNode = new EndNode();
		FromNode fromNode1 = new FromNode();
		fromNode1.setName("child1");
		// The first transition's target is an EndNodeReference that is given no name, while the
		// second transition names child2 as its target.
		ToNode toNode1 = new EndNodeReference();
		Transition transition1 = new Transition();
		transition1.setFromProcess(fromNode1);
		transition1.setToProcess(toNode1);
		FromNode fromNode2 = new FromNode();
		// Both FromNodes carry the name child1, which makes child1 the source of both transitions.
		fromNode2.setName("child1");
		ToNode toNode2 = new ToNode();
		toNode2.setName("child2");
		Transition transition2 = new Transition();
		transition2.setFromProcess(fromNode2);
		transition2.setToProcess(toNode2);
		parentProcess.addNavigationNode(child1Node);
		parentProcess.addNavigationNode(child2Node);
		parentProcess.addNavigationNode(endNode);
		parentProcess.addTransition(transition1);
		parentProcess.addTransition(transition2);
		return new ChildProcessDescriptor(child1Node, parentProcess);
	}

	/**
	 * Fork layout: child1 feeds the fork's single pre-transition, two post-transitions lead to
	 * child2 and child3, and all three transitions have the fork set as their container.
	 */
	protected ChildProcessDescriptor setUpChildProcessWithFork(ProcessDefinition referencedProcess) {
		ProcessDefinition parentProcess = new FormProcess();
		referencedProcess.setContainingObject(parentProcess);
		ProcessDefinitionReference formProcessReference = new ProcessDefinitionReference();
		formProcessReference.setName(referencedProcess.getName());
		ChildProcess child1Node = new ChildProcess();
		child1Node.setProcessDefinition(formProcessReference);
		child1Node.setName("child1");
		ChildProcess child2Node = new ChildProcess();
		child2Node.setProcessDefinition(formProcessReference);
		child2Node.setName("child2");
		ChildProcess child3Node = new ChildProcess();
		child3Node.setProcessDefinition(formProcessReference);
		child3Node.setName("child3");
		Fork fork = new Fork();
		EndNode endNode = new EndNode();

		FromNode fromNode1 = new FromNode();
		fromNode1.setName("child1");
		Transition transition1 = new Transition();
		transition1.setFromProcess(fromNode1);
		transition1.setContainer(fork);
		// PreTransition is an inner class, so it has to be created through the fork instance it
		// belongs to.
		Fork.PreTransition preTransition = fork.new PreTransition();
		preTransition.setTransition(transition1);
		fork.setPreTransition(preTransition);

		ToNode toNode2 = new ToNode();
		toNode2.setName("child2");
		Transition transition2 = new Transition();
		// Post-transitions are given no FromNode; their only link to child1 is the fork they are
		// added to.
		transition2.setContainer(fork);
		transition2.setToProcess(toNode2);

		ToNode toNode3 = new ToNode();
		toNode3.setName("child3");
		Transition transition3 = new Transition();
		transition3.setContainer(fork);
		transition3.setToProcess(toNode3);

		fork.addPostTransition(transition2);
		fork.addPostTransition(transition3);

		parentProcess.addNavigationNode(child1Node);
		parentProcess.addNavigationNode(child2Node);
		parentProcess.addNavigationNode(child3Node);
		parentProcess.addNavigationNode(endNode);
		// Only the fork is added to the parent as a transition; its three inner transitions are
		// not added to the parent directly.
		parentProcess.addTransition(fork);
		return new ChildProcessDescriptor(child1Node, parentProcess);
	}

	/**
	 * Join layout: child1 and child2 each feed one pre-transition of a single join, and this
	 * helper sets no post-transition on the join.
	 */
	protected ChildProcessDescriptor setUpChildProcessWithJoin(ProcessDefinition referencedProcess) {
		ProcessDefinition parentProcess = new FormProcess();
		referencedProcess.setContainingObject(parentProcess);
		ProcessDefinitionReference formProcessReference = new ProcessDefinitionReference();
		formProcessReference.setName(referencedProcess.getName());
		ChildProcess child1Node = new ChildProcess();
		child1Node.setProcessDefinition(formProcessReference);
		child1Node.setName("child1");
		ChildProcess child2Node = new ChildProcess();
		child2Node.setProcessDefinition(formProcessReference);
		child2Node.setName("child2");
		ChildProcess child3Node = new ChildProcess();
		child3Node.setProcessDefinition(formProcessReference);
		child3Node.setName("child3");
		Join join = new Join();
		EndNode endNode = new EndNode();

		FromNode fromNode1 = new FromNode();
		fromNode1.setName("child1");
		Transition transition1 = new Transition();
		transition1.setFromProcess(fromNode1);
		transition1.setContainer(join);

		FromNode fromNode2 = new FromNode();
		fromNode2.setName("child2");
		Transition transition2 = new Transition();
		transition2.setFromProcess(fromNode2);
		transition2.setContainer(join);

		// The pre-transitions are passed as an array in the order child1 then child2, rather than
		// added one at a time as the fork's post-transitions are.
		Transition[] preTransitions = { transition1, transition2 };
		join.setPreTransitions(preTransitions);

		parentProcess.addNavigationNode(child1Node);
		parentProcess.addNavigationNode(child2Node);
		parentProcess.addNavigationNode(endNode);
		parentProcess.addTransition(join);
		return new ChildProcessDescriptor(child1Node, parentProcess);
	}

}
