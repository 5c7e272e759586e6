/*
 * Wraps one child process node together with the process definition that contains it, and answers
 * questions about that node by reading the parent. Transitions are found by scanning the parent's
 * transitions and comparing from-process names with the child's name, so the match is by name
 * alone. The child's own definition and the parent come back as new ProcessDescriptor wrappers.
 */
package com.norlabex.pk.ecmas.extensions.autoGeneration;

import com.norlabex.common.auto.ICommonChildProcess;
import com.norlabex.common.auto.ICommonProcessDescriptor;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.Fork;
import com.norlabex.common.bpd.base.Join;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.Transition;

import java.util.List;
import java.util.Vector;

public class ChildProcessDescriptor implements ICommonChildProcess {
	ChildProcess childProcess;
	ProcessDefinition parent;

	public ChildProcessDescriptor(ChildProcess aChildProcess, ProcessDefinition aParent) {
		childProcess = aChildProcess;
		parent = aParent;
	}

	/**
	 * Collects the parent's transitions that leave this child, wrapped as TransitionDescriptor, in
	 * the parent's order. Each parent transition is visited once, so none is added twice. A join
	 * qualifies if any of its pre-transitions comes from the child, and a fork if its single
	 * pre-transition does.
	 */
	public List getTransitions() {
		List transitions = new Vector();

		int numberOfTransitions = parent.getNumberTransitions();

		for (int i = 0; i < numberOfTransitions; i++) {
			Transition transition = parent.getTransition(i);

			if (transition instanceof Join) {
				Join join = (Join) transition;
				Transition[] preTransitions = join.getPreTransitions();

				for (int j = 0; j < preTransitions.length; j++) {
					// Stop at the first match, so a join with two branches from this child is added once.
					if (preTransitions[j].getFromProcess().getName().equals(childProcess.getName())) {
						transitions.add(new TransitionDescriptor(transition));
						break;
					}
				}
			} else if (transition instanceof Fork) {
				Fork fork = (Fork) transition;
				Transition preTransition = fork.getPreTransition().getTransition();

				if (preTransition.getFromProcess().getName().equals(childProcess.getName())) {
					transitions.add(new TransitionDescriptor(transition));
				}
			} else {
				if (transition.getFromProcess().getName().equals(childProcess.getName())) {
					transitions.add(new TransitionDescriptor(transition));
				}
			}
		}

		return transitions;
	}

	public ICommonProcessDescriptor getProcessDescriptor() {
		// The child's definition reference may be unresolved; a null object gives null rather than
		// a descriptor.
		Object childProcessObject = childProcess.getProcessDefinition().getObject();

		if (childProcessObject == null) {
			return null;
		} else {
			return new ProcessDescriptor((ProcessDefinition) childProcessObject);
		}
	}

	public ICommonProcessDescriptor getParent() {
		if (parent == null) {
			return null;
		} else {
			return new ProcessDescriptor(parent);
		}
	}

	public String getName() {
		return childProcess.getName();
	}

	public String getDisplayName() {
		// Falls back to the node name when no display name is set.
		if (childProcess.getDisplayName() != null) {
			return childProcess.getDisplayName();
		} else {
			return getName();
		}		
	}
}
