package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.LocatorException;
import com.norlabex.common.bpd.base.NavigationNode;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.Topic;
import com.norlabex.common.bpd.base.TopicEventInteraction;
import com.norlabex.common.bpd.base.TopicNode;
import com.norlabex.common.bpd.base.TopicSubscription;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.bpd.base.UmbrellaTopicSubscription;
import com.norlabex.common.bpd.implementation.EventDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Verifies whether a process definition is subscribed to a particular topic event.
 */
public class TopicSubscriptionVerifier {
	/**
	 * The one verifier.
	 */
	private static TopicSubscriptionVerifier verifier;

	/**
	 * Returns the singleton instance of TopicSubscriptionVerifier.
	 * 
	 * @return The singleton instance of TopicSubscriptionVerifier.
	 */
	public static TopicSubscriptionVerifier getInstance() {
		// Created on first call. If setInstance(null) is called, the next call creates a new
		// instance.
		if (verifier == null) {
			verifier = new TopicSubscriptionVerifier();
		}

		return verifier;
	}

	/**
	 * Set the instance of the singleton object.
	 * 
	 * @param newVerifier
	 *            The object to take control of.
	 * @return The object that previously controlled subscription verification.
	 */
	public static TopicSubscriptionVerifier setInstance(TopicSubscriptionVerifier newVerifier) {
		// The previous verifier is returned so the caller can restore it.
		TopicSubscriptionVerifier oldVerifier = verifier;
		verifier = newVerifier;

		return oldVerifier;
	}

	/**
	 * Returns a reference to the topic.
	 * 
	 * @param subscription
	 * @return A reference to the topic.
	 */
	private TypeDefinitionReference getTopicTypeReference(TopicEventInteraction subscription,
			ProcessDefinition processDef) {
		// The subscription source is looked up by name. A node with that name must be a TopicNode,
		// or the cast throws ClassCastException.
		TopicNode topicNode = (TopicNode) findNavNodeByName(subscription.getSource().getName(),
				processDef);
		return topicNode.getTopicReference();
	}

	/**
	 * Searches the process definition for the navigation node with a matching name.
	 * 
	 * @param nodeName
	 *            The name of the navigation node.
	 * @param processDef
	 *            The process in which the navigation node resides.
	 * @return The matching or null if no match was found.
	 */
	private NavigationNode findNavNodeByName(String nodeName, ProcessDefinition processDef) {
		NavigationNode[] navigationNodes = processDef.getNavigationNodes();

		for (int i = 0; i < navigationNodes.length; i++) {
			// The first node with an exactly equal name wins. Later duplicates are ignored.
			if (navigationNodes[i].getName().equals(nodeName)) {
				return navigationNodes[i];
			}
		}

		return null;
	}

	/**
	 * Returns the logical urls of the events the subscription refers to: all events allowed by
	 * the topic, or only the interaction events of the subscription.
	 * 
	 * @param subscription
	 * @param topicDef
	 * @return The list of subscribed event logical urls.
	 */
	private List getSubscribedEvents(TopicEventInteraction subscription, Topic topicDef,
			ProcessDefinition processDef) {
		EventDefinitionReference[] eventRefs = new EventDefinitionReference[0];

		// The all-events flag chooses the topic's allowed events over the subscription's explicit
		// list.
		if (subscription.getInterestedInAllTopicEvents()) {
			eventRefs = topicDef.getAllowedEvents();
		} else {
			eventRefs = subscription.getInteractionEvents();
		}

		return getEventNamesList(eventRefs, processDef);
	}

	/**
	 * @param eventRefs
	 *            The list to resolve.
	 * @return The list of event names corresponding to the list of event references.
	 */
	private List getEventNamesList(EventDefinitionReference[] eventRefs, ProcessDefinition processDef) {
		ArrayList eventNames = new ArrayList();

		for (int i = 0; i < eventRefs.length; i++) {
			try {
				// An event that cannot be located is logged and skipped, so it can never match an
				// event path.
				EventDefinition eventDef = (EventDefinition) Locator.getInstance()
						.findReferenceable(processDef, eventRefs[i]);

				eventNames.add(eventDef.getLogicalUrl());
			} catch (LocatorException err) {
				ShipsLog.out.asError("Could not locate event [" + eventRefs[i].getName() + "]");
			} catch (NullPointerException npe) {
				ShipsLog.out.asError("No reference to event [" + eventRefs[i].getName()
						+ "]. It is probably not imported into the process currently being executed");
			}
		}

		return eventNames;
	}

	/**
	 * Returns a reference to the process definition that declares the
	 * subscription.
	 * 
	 * @param processTreeNode
	 *            Describes the reference to a subscribing process.
	 * @return Reference to the process definition of the parent node. Returns
	 *         null if the process definition cannot be identified.
	 */
	private ProcessDefinition getParentProcessDefinition(ProcessTreeNode processTreeNode) {
		// Child node is the subscriber.
		// The parent process defines the subscription.

		ProcessTreeNode parentNode = processTreeNode.getParent();

		// Returns null at the root or when the parent has no process prototype. The by-node check
		// then reports not subscribed.
		if (parentNode == null) {
			return null;
		}

		IEcmascriptProcess parentProcess = parentNode
				.getCurrentProcessPrototype();

		if (parentProcess == null) {
			return null;
		}

		return parentProcess.getProcessDefinition();
	}

	/**
	 * Returns a reference to the process definition in the process tree node.
	 * 
	 * @param processTreeNode
	 *            Node in the process tree containing a reference to a process
	 *            definition.
	 * @return Reference to the contained process definition or null if this
	 *         node does not refer to a process definition or null.
	 */
	private ProcessDefinition getProcessDefinition(ProcessTreeNode processTreeNode) {
		// Only process reference nodes carry umbrella subscriptions.
		if (!processTreeNode.isProcessReference()) {
			return null;
		}

		IEcmascriptProcess process = processTreeNode.getCurrentProcessPrototype();

		if (process == null) {
			return null;
		}

		return process.getProcessDefinition();
	}

	/**
	 * Verifies whether the topic event has been subscribed to.
	 * 
	 * @param subscription
	 *            Declares the topic event to which the subscriber has
	 *            subscribed.
	 * @param topicDef
	 *            The topic to which the subscription refers.
	 * @param parentProcessDef
	 *            The process that contains the subscription.
	 * @param eventPath
	 *            The fully qualified logical address of the topic event.
	 * @return True iff the subscription refers to a topic event that has the
	 *         given event path.
	 */
	private boolean isSubscribedToEvent(TopicEventInteraction subscription, Topic topicDef,
			ProcessDefinition parentProcessDef, String eventPath) {
		List subscribedEvents = getSubscribedEvents(subscription, topicDef, parentProcessDef);

		// Uses exact string equality on logical urls.
		return subscribedEvents.contains(eventPath);
	}

	/**
	 * Verifies whether a subscription has been made to the fully qualified event
	 * on the fully qualified topic.
	 * 
	 * @param processTreeNode
	 *            Node representing the reference to a process definition.
	 * @param topicPath
	 *            The fully qualified topic path to check for a subscription.
	 * @param eventPath
	 *            The fully qualified event path to check for a subscription.
	 * @return True iff the process is subscribed to the fully qualified event
	 *         on the fully qualified topic.
	 */
	public boolean isSubscribedToTopic(ProcessTreeNode processTreeNode, String topicPath,
			String eventPath) {
		// Umbrella subscriptions declared by the process itself are checked first. Node
		// subscriptions declared by the parent are checked only if those fail.
		boolean subscribed = isSubscribedToTopicByUmbrella(processTreeNode, topicPath, eventPath);

		if (!subscribed) {
			subscribed = isSubscribedToTopicByNode(processTreeNode, topicPath, eventPath);
		}

		return subscribed;
	}

	/**
	 * @see isSubscribedToTopic
	 */
	private boolean isSubscribedToTopicByNode(ProcessTreeNode processTreeNode, String topicPath,
			String eventPath) {
		ProcessDefinition parentProcessDef = getParentProcessDefinition(processTreeNode);

		if (parentProcessDef == null) {
			return false;
		}

		TopicSubscription[] subscriptions = parentProcessDef.getSubscriptions();

		for (int i = 0; i < subscriptions.length; i++) {
			TopicSubscription subscription = subscriptions[i];

			// Subscription must be defined by parent
			// Subscription must match by name the current process tree node
			if (subscription.getSubscriber().getName().equals(processTreeNode.getName())
					&& isSubscribedToTopicEvent(topicPath, eventPath, subscription, parentProcessDef)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @see isSubscribedToTopic
	 */
	private boolean isSubscribedToTopicByUmbrella(ProcessTreeNode processTreeNode,
			String topicPath, String eventPath) {
		ProcessDefinition processDefn = getProcessDefinition(processTreeNode);

		if (processDefn == null) {
			return false;
		}

		// A null array means no umbrella subscriptions.
		if (processDefn.getUmbrellaTopicSubscriptions() != null) {
			UmbrellaTopicSubscription[] umbrellaSubscriptions = processDefn.getUmbrellaTopicSubscriptions();

			for (int j = 0; j < umbrellaSubscriptions.length; j++) {
				UmbrellaTopicSubscription umbrellaSubscription = umbrellaSubscriptions[j];

				if (isSubscribedToTopicEvent(topicPath, eventPath, umbrellaSubscription, processDefn)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Verifies whether the subscription refers to the given topic and event.
	 * 
	 * @param topicPath
	 * @param eventPath
	 * @param subscription
	 * @param processDefn
	 * @return True iff the subscription matches the topic path and the event path.
	 */
	private boolean isSubscribedToTopicEvent(String topicPath, String eventPath,
			TopicEventInteraction subscription, ProcessDefinition processDefn) {
		/*
		 * Get the topic definition for the subscription.
		 */
		TypeDefinitionReference topicTypeRef = getTopicTypeReference(subscription, processDefn);
		Topic topicDef = (Topic) topicTypeRef.getObject();

		/*
		 * If the topic name corresponds, then the process may have subscribed
		 * to the event.
		 */
		if (topicDef != null && topicDef.getLogicalUrl().equals(topicPath)) {
			/*
			 * If the subscription corresponds to the event path, then we have a
			 * subscription.
			 */
			if (isSubscribedToEvent(subscription, topicDef, processDefn, eventPath)) {
				return true;
			}
		}
		return false;
	}

}
