/*
 * Wraps one workflow transition so generation code can read and edit it: its event, condition,
 * source and target names, and the fork and join structure around it. A fork is reached through
 * its single pre-transition and exposes post-transitions. A join holds several pre-transitions,
 * picked by from-process name. addDefaultEvent and defaultEventAlreadyGenerated build the same
 * default source name, so an Action event written by one is recognised by the other.
 */
package com.norlabex.pk.ecmas.extensions.autoGeneration;

import com.norlabex.common.auto.ICommonChildProcess;
import com.norlabex.common.auto.ICommonEventDescriptor;
import com.norlabex.common.auto.ICommonTransition;
import com.norlabex.common.bpd.base.Condition;
import com.norlabex.common.bpd.base.EndNodeReference;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.Fork;
import com.norlabex.common.bpd.base.FromNode;
import com.norlabex.common.bpd.base.Join;
import com.norlabex.common.bpd.base.ToNode;
import com.norlabex.common.bpd.base.Transition;

import java.util.List;
import java.util.Vector;

public class TransitionDescriptor implements ICommonTransition {
	private final Transition transition;

	public TransitionDescriptor(Transition aTransition) {
		transition = aTransition;
	}

	public ICommonEventDescriptor getEvent() {
		EventDefinitionReference edr = transition.getEventType();
		if (edr == null) {
			return null;
		}
		return new EventDescriptor(edr);
	}

	public void addDefaultEvent(String eventName, String buttonName, String fromProcessName) {
		// Gives the transition a new Action event. The event source is set only when both
		// buttonName and fromProcessName are non-null.
		final EventDefinitionReference eventType = new EventDefinitionReference();
		EventDefinition stubEvent = ProcessDescriptor.createActionEvent();
		eventType.setObject (stubEvent);
		eventType.setName("Action");
		transition.setEventType(eventType);
		if (buttonName != null && fromProcessName != null)
			transition.setEventSource(getDefaultEventSourceName(buttonName, fromProcessName));
	}

	public void setCondition(String condition) {
		Condition myCond = new Condition();
		myCond.setText(condition);
		transition.setCondition(myCond);
	}

	public boolean isFork() {
		return transition instanceof Fork;
	}

	public boolean isJoin() {
		return transition instanceof Join;
	}

	/**
	 * Only a fork has post-transitions; any other transition yields an empty list.
	 */
	public List getPostTransitions() {
		Vector postTransitions = new Vector();
		if (isFork()) {
			Fork fork = (Fork) transition;
			final int numberPostTransitions = fork.getNumberPostTransitions();
			for (int i = 0; i < numberPostTransitions; i++) {
				postTransitions.add(new TransitionDescriptor(fork.getPostTransition(i)));
			}
		}

		return postTransitions;
	}

	/**
	 * For a join, returns the first pre-transition whose from-process name equals the given
	 * child's name. Otherwise, or when none matches, it returns null.
	 */
	public ICommonTransition getPreTransition(ICommonChildProcess process) {
		if (isJoin()) {
			Join join = (Join) transition;
			Transition[] preTransitions = join.getPreTransitions();
			for (int i = 0; i < preTransitions.length; i++) {
				if (preTransitions[i].getFromProcess().getName().equals(process.getName())) {
					return new TransitionDescriptor(preTransitions[i]);
				}
			}

		}

		return null;
	}

	/**
	 * A fork has one pre-transition, reached through its reference; other transitions give null.
	 */
	public ICommonTransition getPreTransition() {
		if (isFork()) {
			Fork fork = (Fork) transition;
			return new TransitionDescriptor(fork.getPreTransition().getTransition());
		} else {
			return null;
		}
	}

	/*
	 * Get the source for the default event - assumes the form of the child
	 * process is named "form"
	 */
	private String getDefaultEventSourceName(String buttonName, String fromProcessName) {
		// With button ok and from-node Order, the result is Order.form.okButton. For a fork the
		// pre-transition's from-node is used, and fromProcessName is used only when that node is
		// null.
		if (buttonName == null) {
			return null;
		}
		Transition aTrans = transition;
		if (transition instanceof Fork) {
			final Fork fork = (Fork) transition;
			aTrans = fork.getPreTransition().getTransition();
		}

		FromNode fromNode = aTrans.getFromProcess();
		StringBuilder result = new StringBuilder(32);

		if (fromNode != null)
			result.append(fromNode.getName());
		else
			result.append(fromProcessName);

		return result.append(".form.").append(buttonName).append("Button").toString();
	}

	public String getToProcessName() {
		// A null to-node is labelled by the kind of container, Fork or Join, and otherwise
		// undefined. An end node reference gives endNode, and any other node gives its name.
		ToNode toNode = transition.getToProcess();
		if (toNode == null) {
			// might be a join or fork
			Transition container = transition.getContainer();
			if (container instanceof Fork) {
				return "Fork";
			}
			if (container instanceof Join) {
				return "Join";
			}
			return "undefined";
		} else {
			if (toNode instanceof EndNodeReference) {
				return "endNode";
			} else {
				return toNode.getName();
			}
		}
	}

	public String getFromProcessName() {
		FromNode fromNode = transition.getFromProcess();
		return fromNode.getName();
	}

	public Transition getTransition() {
		return transition;
	}

	/**
	 * True when the event is Action and either no source is set or the source equals the default
	 * name built from the arguments. A missing or non-Action event gives false. The cast holds
	 * because getEvent returns only an EventDescriptor or null.
	 */
	public boolean defaultEventAlreadyGenerated(String buttonName, String fromProcessName) {
		EventDescriptor event = (EventDescriptor) this.getEvent();
		if (event == null) {
			return false;
		}
		if (!"Action".equals(event.getName())) {
			return false;
		}
		if (transition.getEventSource() == null) {
			return true;
		}
		if (!transition.getEventSource().equals(getDefaultEventSourceName(buttonName, fromProcessName))) {
			return false;
		}
		return true;

	}
}
