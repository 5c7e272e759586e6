package com.norlabex.jms;

import com.norlabex.common.jms.JMSProvider;
import com.norlabex.common.jms.JMSProviderException;
import com.norlabex.systemProperties.SystemProperties;

import java.util.Map;
import java.util.Properties;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.xa.Xid;

/**
 * The <code>DefaultJMSProvider</code> class initialises itself based on a
 * <code>Map</code> and acts as a factory for JMS managed objects.
 * */
public class DefaultJMSProvider
		implements JMSProvider
{
	/** generated serialVersionUID */
	private static final long serialVersionUID = -7648548873973700519L;
	
	/**
	 * These system property keys take precedence over the "initialContextFactory" and
	 * "providerURL" map entries.
	 */
	private static final String INITIAL_CONTEXT_FACTORY_PROPERTY = "jmsprovider.initialcontextfactory";
	private static final String PROVIDER_URL_PROPERTY = "jmsprovider.url";
	
	// This is not serializable, as such it must be transient!
	private transient Context context = null;
	/**
	 * Stays empty until initialise runs. After a successful initialise, both values are non-null.
	 */
	private String initialContextFactory = "";
	private String providerURL = "";

	/**
	 * Initialise the provider with the details needed to create the initial context.
	 * @param parameters details to initialise the provider e.g.
	 * Initial context factory class name & provider host/port.
	 * @throws JMSProviderException thrown if the supplied map does 
	 * not express the information required to create a context.
	 */
	@Override
	public void initialise(Map parameters)
		throws JMSProviderException
	{		
		// Values from SystemProperties take precedence; the map fills in any that are missing
		initialContextFactory = SystemProperties.getInstance().getValue(INITIAL_CONTEXT_FACTORY_PROPERTY);

		// An empty property value counts as unset.
		if (null == initialContextFactory || "".equals(initialContextFactory))
		{
			// The map is read only when the property is unset. A value that is not a String throws
			// ClassCastException.
			initialContextFactory = (String)parameters.get("initialContextFactory");
		}

		providerURL = SystemProperties.getInstance().getValue(PROVIDER_URL_PROPERTY);

		if (null == providerURL || "".equals(providerURL))
		{
			providerURL = (String)parameters.get("providerURL");
		}

		// Only null is rejected. For example, an unset property combined with a map value of "" is
		// accepted as "".
		if ((initialContextFactory == null) || (providerURL == null))
		{
			throw new JMSProviderException(
				"Both the 'initialContextFactory' and the 'providerURL' must be supplied as arguments");			
		}
	}
	
	/**
	 * Returns a <code>Context</code> lazily created from the properties 
	 * supplied by the call to <code>initialise</code>.
	 * @return a <code>Context</code> to be used by the provider. 
	 * @throws JMSProviderException thrown if the context could not be created
	 * for some reason. 
	 */
	private Context getContext()
		throws JMSProviderException
	{
		// The context is created once and reused. Because the field is transient, a deserialized
		// provider rebuilds it on first use from the two stored strings.
		if (context == null)
		{
			final Properties properties = new Properties();
			// Properties rejects null values, so this relies on the strings being non-null. Both
			// initialise and the defaults guarantee that.
			properties.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
			properties.put(Context.PROVIDER_URL, providerURL);

			try 
			{
				context = new InitialContext(properties);
			} catch (NamingException ne)
			{
				throw new JMSProviderException("Cannot create initial context");
			}
		}
		return context;
	}
	
	/**
	 * Creating a <code>QueueConnectionFactory</code> is not supported.
	 * @return never returns normally.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public QueueConnectionFactory createQueueConnectionFactory()
		throws JMSProviderException
	{
		// Connection factories come only from JNDI here. Use lookupQueueConnectionFactory.
		throw new JMSProviderException("Operation is not supported");
	}

	/**
	 * Creating a <code>TopicConnectionFactory</code> is not supported.
	 * @return never returns normally.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public TopicConnectionFactory createTopicConnectionFactory()
		throws JMSProviderException
	{
		// Use lookupTopicConnectionFactory.
		throw new JMSProviderException("Operation is not supported");
	}

	/**
	 * Creating a <code>Queue</code> is not supported.
	 * @return never returns normally.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public Queue createQueue()
		throws JMSProviderException
	{
		// Destinations come only from JNDI here. Use lookupQueue.
		throw new JMSProviderException("Operation is not supported");
	}

	/**
	 * Creating a <code>Topic</code> is not supported.
	 * @return never returns normally.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public Topic createTopic()
		throws JMSProviderException
	{
		// Use lookupTopic.
		throw new JMSProviderException("Operation is not supported");
	}

	/**
	 * Creating a <code>XAQueueConnectionFactory</code> is not supported.
	 * @return never returns normally.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public XAQueueConnectionFactory createXAQueueConnectionFactory() 
		throws JMSProviderException
	{
		throw new JMSProviderException("Operation is not supported");
	}
	
	/**
	 * Creating a <code>XATopicConnectionFactory</code> is not supported.
	 * @return never returns normally.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public XATopicConnectionFactory createXATopicConnectionFactory() 
		throws JMSProviderException
	{
		throw new JMSProviderException("Operation is not supported");
	}
	
	/**
	 * Looks up a <code>QueueConnectionFactory</code> in the JNDI name space.
	 * @param lookupName the JNDI name to look up
	 * @return a <code>javax.jms.QueueConnectionFactory</code>.
	 * @throws JMSProviderException thrown if a <code>javax.jms.QueueConnectionFactory</code>could not be looked up.
	 */
	@Override
	public QueueConnectionFactory lookupQueueConnectionFactory(final String lookupName)
		throws JMSProviderException
	{
		QueueConnectionFactory factory = null;
		
		try
		{
			// Catching Exception also covers a bound object of another type (ClassCastException)
			// and a failure in getContext. Only the message text is carried over.
			factory = (QueueConnectionFactory)getContext().lookup(lookupName);
		} catch (Exception e)
		{
			throw new JMSProviderException(
				"Failed to lookup QueueConnectionFactory [" 
					+ lookupName 
					+ "] - "
					+ e.getMessage());
		}
	
		return factory;
	}

	/**
	 * Looks up a <code>TopicConnectionFactory</code> in the JNDI name space.
	 * @param lookupName the JNDI name to look up
	 * @return a <code>javax.jms.TopicConnectionFactory</code>.
	 * @throws JMSProviderException thrown if a <code>javax.jms.TopicConnectionFactory</code>could not be looked up.
	 */
	@Override
	public TopicConnectionFactory lookupTopicConnectionFactory(final String lookupName)
		throws JMSProviderException
	{
		TopicConnectionFactory factory = null;
		
		try
		{
			// Failures are handled as in lookupQueueConnectionFactory.
			factory = (TopicConnectionFactory)getContext().lookup(lookupName);
		} catch (Exception e)
		{
			throw new JMSProviderException(
				"Failed to lookup TopicConnectionFactory [" 
					+ lookupName 
					+ "] - "
					+ e.getMessage());
		}
	
		return factory;
	}

	/**
	 * Looks up a <code>Queue</code> in the JNDI name space.
	 * @param lookupName the JNDI name to look up
	 * @return a <code>javax.jms.Queue</code>.
	 * @throws JMSProviderException thrown if a <code>javax.jms.Queue</code>could not be looked up.
	 */
	@Override
	public Queue lookupQueue(final String lookupName)
		throws JMSProviderException
	{
		Queue queue = null;
		
		try
		{
			// Failures are handled as in lookupQueueConnectionFactory.
			queue = (Queue)getContext().lookup(lookupName);
		} catch (Exception e)
		{
			throw new JMSProviderException(
				"Failed to lookup Queue [" 
					+ lookupName 
					+ "] - "
					+ e.getMessage());
		}
	
		return queue;
	}

	/**
	 * Looks up a <code>Topic</code> in the JNDI name space.
	 * @param lookupName the JNDI name to look up
	 * @return a <code>javax.jms.Topic</code>.
	 * @throws JMSProviderException thrown if a <code>javax.jms.Topic</code>could not be looked up.
	 */
	@Override
	public Topic lookupTopic(final String lookupName)
		throws JMSProviderException
	{
		Topic topic = null;
		
		try
		{
			// Failures are handled as in lookupQueueConnectionFactory.
			topic = (Topic)getContext().lookup(lookupName);
		} catch (Exception e)
		{
			throw new JMSProviderException(
				"Failed to lookup Topic [" 
					+ lookupName 
					+ "] - "
					+ e.getMessage());
		}
	
		return topic;
	}

	/**
	 * Setting a vendor specific connection factory property on 
	 * a <code>javax.jms.ConnectionFactory</code> is not supported.
	 * @param factory The <code>javax.jms.ConnectionFactory</code> to set the property on.
	 * @param propertyName The property's name.
	 * @param propertyValue The property's value.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public void setConnectionFactoryProperty(
		final ConnectionFactory factory,
		final String propertyName,
		final String propertyValue)
		throws JMSProviderException
	{
		// Vendor-specific properties are neither set nor read by this provider. All such setters
		// and getters throw.
		throw new JMSProviderException("Operation is not supported");
	}

	/**
	 * Setting a vendor specific connection factory property on 
	 * a <code>javax.jms.QueueConnectionFactory</code> is not supported.
	 * @param factory The <code>javax.jms.QueueConnectionFactory</code> to set the property on.
	 * @param propertyName The property's name.
	 * @param propertyValue The property's value.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public void setQueueConnectionFactoryProperty(
		final QueueConnectionFactory factory,
		final String propertyName,
		final String propertyValue)
		throws JMSProviderException
	{
		throw new JMSProviderException("Operation is not supported");
	}

	/**
	 * Setting a vendor specific connection factory property on 
	 * a <code>javax.jms.TopicConnectionFactory</code> is not supported.
	 * @param factory The <code>javax.jms.TopicConnectionFactory</code> to set the property on.
	 * @param propertyName The property's name.
	 * @param propertyValue The property's value.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public void setTopicConnectionFactoryProperty(
		final TopicConnectionFactory factory,
		final String propertyName,
		final String propertyValue)
		throws JMSProviderException
	{
		throw new JMSProviderException("Operation is not supported");
	}

	/**
	 * Setting a vendor specific property on a 
	 * <code>javax.jms.Destination</code> is not supported.
	 * @param destination The <code>javax.jms.Destination</code> to set the property on.
	 * @param propertyName The property's name.
	 * @param propertyValue The property's value.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public void setDestinationProperty(
		final Destination destination,
		final String propertyName,
		final String propertyValue)
		throws JMSProviderException
	{
		throw new JMSProviderException("Operation is not supported");
	}

	/**
	 * Setting a vendor specific property on a 
	 * <code>javax.jms.Queue</code> is not supported.
	 * @param queue The <code>javax.jms.Queue</code> to set the property on.
	 * @param propertyName The property's name.
	 * @param propertyValue The property's value.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public void setQueueProperty(	final Queue queue,
									final String propertyName,
									final String propertyValue)
		throws JMSProviderException
	{
		throw new JMSProviderException("Operation is not supported");
	}

	/**
	 * Setting a vendor specific property on a 
	 * <code>javax.jms.Topic</code> is not supported.
	 * @param topic The <code>javax.jms.Topic</code> to set the property on.
	 * @param propertyName The property's name.
	 * @param propertyValue The property's value.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public void setTopicProperty(
		final Topic topic,
		final String propertyName,
		final String propertyValue)
		throws JMSProviderException
	{
		throw new JMSProviderException("Operation is not supported");
	}

	/**
	 * Getting a vendor specific connection factory property from 
	 * a <code>javax.jms.ConnectionFactory</code> is not supported.
	 * @param factory The <code>javax.jms.ConnectionFactory</code> to get the property from.
	 * @param propertyName The property's name.
	 * @return never returns normally.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public String getConnectionFactoryProperty(
		final ConnectionFactory factory,
		final String propertyName)
		throws JMSProviderException
	{
		throw new JMSProviderException("Operation is not supported");
	}

	/**
	 * Getting a vendor specific connection factory property from 
	 * a <code>javax.jms.QueueConnectionFactory</code> is not supported.
	 * @param factory The <code>javax.jms.QueueConnectionFactory</code> to get the property from.
	 * @param propertyName The property's name.
	 * @return never returns normally.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public String getQueueConnectionFactoryProperty(
		final QueueConnectionFactory factory,
		final String propertyName)
		throws JMSProviderException
	{
		throw new JMSProviderException("Operation is not supported");
	}

	/**
	 * Getting a vendor specific connection factory property from a 
	 * <code>javax.jms.TopicConnectionFactory</code> is not supported.
	 * @param factory The <code>javax.jms.TopicConnectionFactory</code> to get the property from.
	 * @param propertyName The property's name.
	 * @return never returns normally.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public String getTopicConnectionFactoryProperty(
		final TopicConnectionFactory factory,
		final String propertyName)
		throws JMSProviderException
	{
		throw new JMSProviderException("Operation is not supported");
	}

	/**
	 * Getting a vendor specific property from a 
	 * <code>javax.jms.Destination</code> is not supported.
	 * @param destination The <code>javax.jms.Destination</code> to get the property from.
	 * @param propertyName The property's name.
	 * @return never returns normally.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public String getDestinationProperty(
		final Destination destination,
		final String propertyName)
		throws JMSProviderException
	{
		throw new JMSProviderException("Operation is not supported");
	}

	/**
	 * Getting a vendor specific property from a 
	 * <code>javax.jms.Queue</code> is not supported.
	 * @param queue The <code>javax.jms.Queue</code> to get the property from.
	 * @param propertyName The property's name.
	 * @return never returns normally.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public String getQueueProperty(final Queue queue, final String propertyName)
		throws JMSProviderException
	{
		throw new JMSProviderException("Operation is not supported");
	}

	/**
	 * Getting a vendor specific property from a 
	 * <code>javax.jms.Topic</code> is not supported.
	 * @param topic The <code>javax.jms.Topic</code> to get the property from.
	 * @param propertyName The property's name.
	 * @return never returns normally.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public String getTopicProperty(final Topic topic, final String propertyName)
		throws JMSProviderException
	{
		throw new JMSProviderException("Operation is not supported");
	}

	/**
	 * Creating a new <code>Xid</code> is not supported.
	 * @return never returns normally.
	 * @throws JMSProviderException always, as the operation is not supported.
	 */
	@Override
	public Xid createXid()
		throws JMSProviderException
	{
		// This message text differs from the other unsupported operations, so callers must not
		// match on the exact wording.
		throw new JMSProviderException("Operation not supported");
	}

}
