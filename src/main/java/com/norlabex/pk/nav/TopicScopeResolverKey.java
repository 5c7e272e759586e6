package com.norlabex.pk.nav;

import com.norlabex.pk.ecmas.extensions.TopicScopePrototype;

/**
 * Defines the key to be used in the topic scope map.
 */
public class TopicScopeResolverKey {

	/***
	 * The topic scope definition used to create the topic scope uniquely defined by this key.
	 */
	private final TopicScopePrototype topicScopePrototype;

	/**
	 * Constructor.
	 * 
	 * @param topicScopePrototype
	 */
	public TopicScopeResolverKey(TopicScopePrototype topicScopePrototype) {
		// The key reads the prototype's current values each time toString is called.
		this.topicScopePrototype = topicScopePrototype;
	}

	/**
	 * @return The process logical url of the topic scope appended by the topic scope prototype
	 *         instance number.
	 */
	@Override
	public String toString() {
		String processLogicalUrl = topicScopePrototype.getTopicScope().getProcessLogicalUrl();
		String topicScopePrototypeInstance = topicScopePrototype.getInstanceNumberAsString();

		// For example, logical url U and instance string N give "U_N". Map identity rests entirely
		// on this string.
		return processLogicalUrl + "_" + topicScopePrototypeInstance;
	}
}
