/*
 * Holds string key constants. The remoteEventTopic entries name system properties for a remote
 * event topic: the enabled flag, JNDI topic and factory names, provider URL, initial context
 * factory, provider options and stop-on-error. The GT_ entries name the topic path, event path,
 * session and target session.
 */
package com.norlabex.j2ee.comms.jms;

public interface IJMSTopicConstants {
	// SystemProperties Constants
	public static final String ENABLED_REMOTE_TOPIC = "remoteEventTopic.enabled";
	public static final String REMOTE_TOPIC_NAME = "remoteEventTopic.jndiNames.topicName";
	public static final String REMOTE_TOPIC_CF_NAME = "remoteEventTopic.jndiNames.tcfName";
	public static final String REMOTE_TOPIC_PROVIDER = "remoteEventTopic.providerUrl";
	public static final String REMOTE_TOPIC_INITIAL_CONTEXT_FACTORY = "remoteEventTopic.initialContextFactory";
	public static final String REMOTE_TOPIC_PROVIDER_OPTIONS = "remoteEventTopic.provider.options";

	public static final String REMOTE_TOPIC_PATH = "GT_REMOTE_TOPIC_PATH";
	public static final String EVENT_PATH = "GT_EVENT_PATH";
	public static final String SESSION_ID = "GT_SESSION_ID";
	public static final String TARGET_SESSION_ID = "GT_TARGET_SESSION_ID";

	public static final String STOP_ON_ERROR = "remoteEventTopic.stopOnError";
}
