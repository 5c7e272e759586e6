/*
 * Lists, for the script type JMSMessage, the hash of each name a script may use on a message.
 * There are three constant names (esCF) for the default delivery mode, priority and time to live,
 * and forty-one instance-method names (esIM). The method names form eight typed property get/set
 * pairs, ten header get/set pairs named getJMS… and setJMS…, and acknowledge, clearBody,
 * clearProperties, getPropertyNames and propertyExists. All values are computed from
 * String.hashCode when the class is initialised, and nothing is held per instance.
 */
package com.norlabex.common.bpd.base;

/**
 * Script type <code>JMSMessage</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class JMSMessage
{
	/**
	 * Private, so getESClassname, which returns it unchanged, is its only read path.
	 */
	private static final String esClassname = "JMSMessage";
	/**
	 * The esCF prefix marks constant names. A script reading DEFAULT_PRIORITY on this type is
	 * matched against these three, not against the esIM method hashes.
	 */
	public static final int esCFDEFAULT_DELIVERY_MODEHash = "DEFAULT_DELIVERY_MODE".hashCode();
	public static final int esCFDEFAULT_PRIORITYHash = "DEFAULT_PRIORITY".hashCode();
	public static final int esCFDEFAULT_TIME_TO_LIVEHash = "DEFAULT_TIME_TO_LIVE".hashCode();
	/**
	 * Each value equals the hashCode of the literal beside it, which the language fixes across
	 * runs and JVMs. As method-call results these are not compile-time constants, so they can be
	 * compared with == but cannot be switch case labels.
	 */
	public static final int esIMacknowledgeHash = "acknowledge".hashCode();
	public static final int esIMclearBodyHash = "clearBody".hashCode();
	public static final int esIMclearPropertiesHash = "clearProperties".hashCode();
	/**
	 * The esIM entries are sorted by full name. That is why getLongProperty, getShortProperty and
	 * getStringProperty follow the getJMS… block, not the other typed getters. New names can keep
	 * that order.
	 */
	public static final int esIMgetBooleanPropertyHash = "getBooleanProperty".hashCode();
	public static final int esIMgetBytePropertyHash = "getByteProperty".hashCode();
	public static final int esIMgetDoublePropertyHash = "getDoubleProperty".hashCode();
	public static final int esIMgetFloatPropertyHash = "getFloatProperty".hashCode();
	public static final int esIMgetIntPropertyHash = "getIntProperty".hashCode();
	/**
	 * There are ten header getters, each paired with a setJMS… entry of the same suffix below.
	 */
	public static final int esIMgetJMSCorrelationIDHash = "getJMSCorrelationID".hashCode();
	public static final int esIMgetJMSDeliveryModeHash = "getJMSDeliveryMode".hashCode();
	public static final int esIMgetJMSDestinationHash = "getJMSDestination".hashCode();
	public static final int esIMgetJMSExpirationHash = "getJMSExpiration".hashCode();
	public static final int esIMgetJMSMessageIDHash = "getJMSMessageID".hashCode();
	public static final int esIMgetJMSPriorityHash = "getJMSPriority".hashCode();
	public static final int esIMgetJMSRedeliveredHash = "getJMSRedelivered".hashCode();
	public static final int esIMgetJMSReplyToHash = "getJMSReplyTo".hashCode();
	public static final int esIMgetJMSTimestampHash = "getJMSTimestamp".hashCode();
	public static final int esIMgetJMSTypeHash = "getJMSType".hashCode();
	public static final int esIMgetLongPropertyHash = "getLongProperty".hashCode();
	/**
	 * getPropertyNames and propertyExists are read-only names, so neither has a set counterpart.
	 */
	public static final int esIMgetPropertyNamesHash = "getPropertyNames".hashCode();
	public static final int esIMgetShortPropertyHash = "getShortProperty".hashCode();
	public static final int esIMgetStringPropertyHash = "getStringProperty".hashCode();
	public static final int esIMpropertyExistsHash = "propertyExists".hashCode();
	/**
	 * The typed setters mirror the eight typed getters above, from boolean through String.
	 */
	public static final int esIMsetBooleanPropertyHash = "setBooleanProperty".hashCode();
	public static final int esIMsetBytePropertyHash = "setByteProperty".hashCode();
	public static final int esIMsetDoublePropertyHash = "setDoubleProperty".hashCode();
	public static final int esIMsetFloatPropertyHash = "setFloatProperty".hashCode();
	public static final int esIMsetIntPropertyHash = "setIntProperty".hashCode();
	/**
	 * The header setters match the ten getJMS… names one for one.
	 */
	public static final int esIMsetJMSCorrelationIDHash = "setJMSCorrelationID".hashCode();
	public static final int esIMsetJMSDeliveryModeHash = "setJMSDeliveryMode".hashCode();
	public static final int esIMsetJMSDestinationHash = "setJMSDestination".hashCode();
	public static final int esIMsetJMSExpirationHash = "setJMSExpiration".hashCode();
	public static final int esIMsetJMSMessageIDHash = "setJMSMessageID".hashCode();
	public static final int esIMsetJMSPriorityHash = "setJMSPriority".hashCode();
	public static final int esIMsetJMSRedeliveredHash = "setJMSRedelivered".hashCode();
	public static final int esIMsetJMSReplyToHash = "setJMSReplyTo".hashCode();
	public static final int esIMsetJMSTimestampHash = "setJMSTimestamp".hashCode();
	public static final int esIMsetJMSTypeHash = "setJMSType".hashCode();
	public static final int esIMsetLongPropertyHash = "setLongProperty".hashCode();
	public static final int esIMsetShortPropertyHash = "setShortProperty".hashCode();
	public static final int esIMsetStringPropertyHash = "setStringProperty".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
