/*
 * Has two roles. As a model definition it carries a class name and an array of name/value
 * arguments (JMSProviderArgument). As a script type it lists the hashes of the twenty-three
 * instance-method names scripts may call on it. Those names create or look up queues, topics and
 * their connection factories, create XA connection factories and Xids, and get or set properties
 * of connection factories, destinations, queues and topics. The hash constants and getESClassname
 * are static and shared, while classname and argumentss belong to each definition.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSProvider</code> of the business process model. Scripts know the type
 * as <code>JMSProvider</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class JMSProvider extends Definition
{
	/**
	 * This is the script type name, read only through getESClassname. It is separate from the
	 * per-definition classname field below.
	 */
	private static final String esClassname = "JMSProvider";
	/**
	 * Each hash is the String.hashCode of its literal, the same on every JVM. As method-call
	 * results these are not compile-time constants and cannot be switch case labels.
	 */
	public static final int esIMcreateQueueConnectionFactoryHash = "createQueueConnectionFactory".hashCode();
	public static final int esIMcreateQueueHash = "createQueue".hashCode();
	public static final int esIMcreateTopicConnectionFactoryHash = "createTopicConnectionFactory".hashCode();
	public static final int esIMcreateTopicHash = "createTopic".hashCode();
	public static final int esIMcreateXAQueueConnectionFactoryHash = "createXAQueueConnectionFactory".hashCode();
	public static final int esIMcreateXATopicConnectionFactoryHash = "createXATopicConnectionFactory".hashCode();
	public static final int esIMcreateXidHash = "createXid".hashCode();
	/**
	 * There are six property getters, one for each target kind, and each is matched by a set…
	 * entry of the same target further down.
	 */
	public static final int esIMgetConnectionFactoryPropertyHash = "getConnectionFactoryProperty".hashCode();
	public static final int esIMgetDestinationPropertyHash = "getDestinationProperty".hashCode();
	public static final int esIMgetQueueConnectionFactoryPropertyHash = "getQueueConnectionFactoryProperty".hashCode();
	public static final int esIMgetQueuePropertyHash = "getQueueProperty".hashCode();
	public static final int esIMgetTopicConnectionFactoryPropertyHash = "getTopicConnectionFactoryProperty".hashCode();
	public static final int esIMgetTopicPropertyHash = "getTopicProperty".hashCode();
	/**
	 * There are four lookup names: queue, queue connection factory, topic and topic connection
	 * factory.
	 */
	public static final int esIMlookupQueueConnectionFactoryHash = "lookupQueueConnectionFactory".hashCode();
	public static final int esIMlookupQueueHash = "lookupQueue".hashCode();
	public static final int esIMlookupTopicConnectionFactoryHash = "lookupTopicConnectionFactory".hashCode();
	public static final int esIMlookupTopicHash = "lookupTopic".hashCode();
	public static final int esIMsetConnectionFactoryPropertyHash = "setConnectionFactoryProperty".hashCode();
	public static final int esIMsetDestinationPropertyHash = "setDestinationProperty".hashCode();
	public static final int esIMsetQueueConnectionFactoryPropertyHash = "setQueueConnectionFactoryProperty".hashCode();
	public static final int esIMsetQueuePropertyHash = "setQueueProperty".hashCode();
	public static final int esIMsetTopicConnectionFactoryPropertyHash = "setTopicConnectionFactoryProperty".hashCode();
	public static final int esIMsetTopicPropertyHash = "setTopicProperty".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	/**
	 * Each element pairs a name with a value. The getter hands back this same array, and it stays
	 * null until assigned.
	 */
	private JMSProviderArgument[] argumentss;
	/**
	 * This is the per-definition class name, unrelated to the static esClassname script name.
	 */
	private String classname;

	public JMSProviderArgument[] getArgumentss()
	{
		return argumentss;
	}

	public String getClassname()
	{
		return classname;
	}
}
