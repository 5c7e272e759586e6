/*
 * Exposes a JMS provider, chosen and configured by the deployment descriptor, to FESI ECMAScript
 * code as a built-in object. Construction reads the descriptor, loads the named provider class
 * reflectively and passes it a name-to-value map built from the descriptor's arguments. Script
 * calls arrive at doIndirectCall, which matches the function name, checks the argument types, then
 * calls a private helper. Each helper either wraps a provider result (a connection factory, queue,
 * topic or Xid) in its script-side object, or unwraps script objects with toJavaObject to read or
 * write provider properties. Provider failures become script remote errors, and names not handled
 * here go to the superclass.
 */
package com.norlabex.pk.ecmas.extensions.jms;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JMSProviderArgument;
import com.norlabex.common.jms.JMSProvider;
import com.norlabex.common.jms.JMSProviderException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.nav.KernelProperties;

import java.util.HashMap;
import java.util.Map;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnectionFactory;
import javax.transaction.xa.Xid;

/**
 * The ECMAScript representation of the jms provider.
 */
public class JMSProviderObject extends GTBuiltInPrototype {
    /**
     * Explicit serialization version id for instances of this prototype class.
     */
    private static final long serialVersionUID = 8755694252610053601L;

    /**
     * Provider instance created from the descriptor's class name. It stays null when the
     * descriptor has no JMS provider entry or no class name. Every private helper below calls it
     * directly.
     */
    private JMSProvider jmsProvider;

    /**
     * Constructs a new JMSProviderObject
     * 
     * @param evaluator The current evaluator.
     */
    public JMSProviderObject(final Evaluator evaluator) {
        // Passes a null prototype to the superclass, which keeps the evaluator that getEvaluator
        // later returns for every wrapper object created here.
        super(null, evaluator);
        // Any Exception from initialise is logged, not thrown, so construction still completes.
        // After such a failure jmsProvider may be null, or may hold an instance whose own
        // initialise call threw.
        try {
            initialise();
        } catch (Exception e) {
            // Two log entries are written: a fixed message first, then the exception itself with
            // its details.
            ShipsLog.out.asError("", "Cannot initialise JMSProvider");
            ShipsLog.out.asError(e);
        }
    }

    /**
     * Initialises the JMSProvider.
     * 
     * @throws Exception If there is problem in creating or initialising the JMS
     *             provider from the deployment descriptor
     */
    private void initialise() throws Exception {
        // Get deployment information.
        com.norlabex.common.bpd.base.JMSProvider provider =
                KernelProperties.getDeploymentDescriptor().getJMSProvider();
        // Both null checks are needed. A descriptor without a JMS provider entry, or one whose
        // entry has no class name, skips the reflective load and leaves jmsProvider null.
        // Class.forName resolves the name and newInstance needs an accessible no-argument
        // constructor. A loaded class that is not a JMSProvider fails the cast, and the
        // constructor catches and logs that failure.
        if (provider != null && provider.getClassname() != null) {
            Class clazz = Class.forName(provider.getClassname());
            jmsProvider = (JMSProvider) clazz.newInstance();
        }
        // initialise.
        Map parameters = new HashMap();
        // jmsProvider can only be non-null here if the branch above ran on this new instance, so
        // provider is also non-null inside this block.
        if (jmsProvider != null) {
            JMSProviderArgument[] args = provider.getArgumentss();
            if (args != null) {
                // Each argument becomes one map entry, keyed by its name. When two arguments share
                // a name, the later one overwrites the earlier, so arguments url=a then url=b give
                // the map {url=b}. A null argument array leaves the map empty, and the provider is
                // still initialised with it.
                for (int i = 0; i < args.length; i++) {
                    String name = args[i].getName();
                    String value = args[i].getValue();
                    parameters.put(name, value);
                }
            }
            // The provider receives its parameters during construction, before any script call on
            // this object can reach it through doIndirectCall.
            jmsProvider.initialise(parameters);
        }
    }

    /**
     * Determine whether or not the provided string matches the typename of
     * JMSProvider
     * 
     * @param target The typename to compare
     * @param hash The hash to search for
     * @return boolean True if target matches type name
     */
    public static boolean matchesTypename(final String target, final int hash) {
        // The int hash is compared first as a cheap filter. equals then confirms the match,
        // because different strings can share a hash code. The class name is fetched from the
        // descriptor type on each call rather than cached here.
        return hash == com.norlabex.common.bpd.base.JMSProvider.getESClassname().hashCode()
                && com.norlabex.common.bpd.base.JMSProvider.getESClassname().equals(target);
    }

    /**
     * Construct method for javascript class
     * 
     * @param thisObject The target instance
     * @param arguments The arguments provided to the constructor
     * @return ESObject A new JMSProviderObject
     * @throws EcmaScriptException if a JavaScript exception occurs
     */
    @Override
    public ESObject doConstruct(final ESObject thisObject, final ESValue[] arguments)
            throws EcmaScriptException {
        // Ignores thisObject and the constructor arguments and builds a fresh object. Each
        // script-level construction therefore reads the deployment descriptor again and
        // instantiates and initialises a separate provider.
        return new JMSProviderObject(getEvaluator());
    }

    /**
     * Dispatches a call to one of the JMS provider functions.
     * 
     * @param evaluator The current evaluator
     * @param object The target ESObject
     * @param functionName The name of the function to call
     * @param args The arguments to pass to the function
     * @return ESValue The return from the function call
     * @throws EcmaScriptException Thrown if argument validation fails
     * @throws NoSuchMethodException If the method does not exist
     */
    @Override
    public ESValue doIndirectCall(final Evaluator evaluator, final ESObject object,
            final String functionName, final ESValue[] args)
            throws EcmaScriptException, NoSuchMethodException {
        // Stays ESNull.theNull for the setter functions, which return nothing. It also stays null
        // when a provider method throws JMSProviderException, because the exception leaves before
        // the assignment completes.
        ESValue retval = ESNull.theNull;

        // Computed once and compared with precomputed hash constants on the descriptor type. Each
        // constant is paired with an equals check that rules out a hash collision with another
        // name.
        final int hash = functionName.hashCode();

        // Only JMSProviderException is caught here. EcmaScriptException from the argument checks,
        // and any runtime exception, pass on to the caller.
        try {

            if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMcreateQueueConnectionFactoryHash
                    && functionName.equals("createQueueConnectionFactory")) {

                // The create functions take no script arguments and run no validation, so any
                // arguments a script passes are ignored.
                retval = this.createQueueConnectionFactory();

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMcreateTopicConnectionFactoryHash
                    && functionName.equals("createTopicConnectionFactory")) {

                retval = this.createTopicConnectionFactory();

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMcreateXAQueueConnectionFactoryHash
                    && functionName.equals("createXAQueueConnectionFactory")) {

                retval = this.createXAQueueConnectionFactory();

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMcreateXATopicConnectionFactoryHash
                    && functionName.equals("createXATopicConnectionFactory")) {

                retval = this.createXATopicConnectionFactory();

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMlookupQueueConnectionFactoryHash
                    && functionName.equals("lookupQueueConnectionFactory")) {

                // The validator runs against the expected types before args[0] is read. The
                // indexing and toString below rely on it having accepted a single ESString, and
                // toString yields the Java string used as the lookup name.
                ArgumentsValidator.checkArguments(functionName, args, ESString.class);
                retval = this.lookupQueueConnectionFactory(args[0].toString());

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMlookupTopicConnectionFactoryHash
                    && functionName.equals("lookupTopicConnectionFactory")) {

                ArgumentsValidator.checkArguments(functionName, args, ESString.class);
                retval = this.lookupTopicConnectionFactory(args[0].toString());

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMlookupQueueHash
                    && functionName.equals("lookupQueue")) {

                ArgumentsValidator.checkArguments(functionName, args, ESString.class);
                retval = this.lookupQueue(args[0].toString());

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMlookupTopicHash
                    && functionName.equals("lookupTopic")) {

                ArgumentsValidator.checkArguments(functionName, args, ESString.class);
                retval = this.lookupTopic(args[0].toString());

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMcreateXidHash
                    && functionName.equals("createXid")) {
                // Returns a JTAXidObject wrapping the Xid the provider creates, for scripts that
                // work with XA transactions.
                retval = this.createXid();

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMcreateQueueHash
                    && functionName.equals("createQueue")) {
                retval = this.createQueue();

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMcreateTopicHash
                    && functionName.equals("createTopic")) {
                retval = this.createTopic();

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMgetConnectionFactoryPropertyHash
                    && functionName.equals("getConnectionFactoryProperty")) {

                // The cast happens only after the validator has accepted a
                // JMSConnectionFactoryObject as the first argument and a string property name as
                // the second.
                ArgumentsValidator.checkArguments(functionName, args,
                        JMSConnectionFactoryObject.class, ESString.class);
                retval = this.getConnectionFactoryProperty((JMSConnectionFactoryObject) args[0],
                        args[1].toString());

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMgetQueueConnectionFactoryPropertyHash
                    && functionName.equals("getQueueConnectionFactoryProperty")) {

                ArgumentsValidator.checkArguments(functionName, args,
                        JMSQueueConnectionFactoryObject.class, ESString.class);

                retval = this.getQueueConnectionFactoryProperty(
                        (JMSQueueConnectionFactoryObject) args[0], args[1].toString());

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMgetDestinationPropertyHash
                    && functionName.equals("getDestinationProperty")) {

                ArgumentsValidator.checkArguments(functionName, args, JMSDestinationObject.class,
                        ESString.class);
                // The result is an ESString, or ESNull when the provider returns no value for that
                // name.
                retval =
                        this.getDestinationProperty((JMSDestinationObject) args[0],
                                args[1].toString());

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMgetQueuePropertyHash
                    && functionName.equals("getQueueProperty")) {

                ArgumentsValidator.checkArguments(functionName, args, JMSQueueObject.class,
                        ESString.class);
                retval =
                        this.getQueueProperty((JMSQueueObject) args[0], args[1].toString());

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMgetTopicConnectionFactoryPropertyHash
                    && functionName.equals("getTopicConnectionFactoryProperty")) {

                ArgumentsValidator.checkArguments(functionName, args,
                        JMSTopicConnectionFactoryObject.class, ESString.class);

                retval = this.getTopicConnectionFactoryProperty(
                        (JMSTopicConnectionFactoryObject) args[0], args[1].toString());

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMgetTopicPropertyHash
                    && functionName.equals("getTopicProperty")) {

                ArgumentsValidator.checkArguments(functionName, args, JMSTopicObject.class,
                        ESString.class);
                retval = this.getTopicProperty((JMSTopicObject) args[0], args[1].toString());

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMsetConnectionFactoryPropertyHash
                    && functionName.equals("setConnectionFactoryProperty")) {

                // Setters take three arguments: the target object, a property name and a value.
                // They leave retval as null.
                ArgumentsValidator.checkArguments(functionName, args,
                        JMSConnectionFactoryObject.class, ESString.class, ESString.class);

                this.setConnectionFactoryProperty((JMSConnectionFactoryObject) args[0],
                        args[1].toString(), args[2].toString());

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMsetQueueConnectionFactoryPropertyHash
                    && functionName.equals("setQueueConnectionFactoryProperty")) {

                ArgumentsValidator.checkArguments(functionName, args,
                        JMSQueueConnectionFactoryObject.class, ESString.class, ESString.class);

                this.setQueueConnectionFactoryProperty((JMSQueueConnectionFactoryObject) args[0],
                        args[1].toString(), args[2].toString());

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMsetQueuePropertyHash
                    && functionName.equals("setQueueProperty")) {

                ArgumentsValidator.checkArguments(functionName, args, JMSQueueObject.class,
                        ESString.class, ESString.class);
                this.setQueueProperty((JMSQueueObject) args[0], args[1].toString(),
                        args[2].toString());

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMsetTopicConnectionFactoryPropertyHash
                    && functionName.equals("setTopicConnectionFactoryProperty")) {

                ArgumentsValidator.checkArguments(functionName, args,
                        JMSTopicConnectionFactoryObject.class, ESString.class, ESString.class);

                this.setTopicConnectionFactoryProperty((JMSTopicConnectionFactoryObject) args[0],
                        args[1].toString(), args[2].toString());

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMsetTopicPropertyHash
                    && functionName.equals("setTopicProperty")) {

                ArgumentsValidator.checkArguments(functionName, args, JMSTopicObject.class,
                        ESString.class, ESString.class);
                this.setTopicProperty((JMSTopicObject) args[0], args[1].toString(),
                        args[2].toString());

            } else if (hash == com.norlabex.common.bpd.base.JMSProvider.esIMsetDestinationPropertyHash
                    && functionName.equals("setDestinationProperty")) {

                ArgumentsValidator.checkArguments(functionName, args, JMSDestinationObject.class,
                        ESString.class, ESString.class);
                this.setDestinationProperty((JMSDestinationObject) args[0], args[1].toString(),
                        args[2].toString());

            } else {
                // Call super method.
                return super.doIndirectCall(evaluator, object, functionName, args);
            }

        } catch (final JMSProviderException e) {
            // Report provider failures as a script-level remote error.
            RemoteErrorHandler.fireJMSError("RemoteError",
                    com.norlabex.common.bpd.base.JMSProvider.getESClassname(),
                    functionName, e, getEvaluator());
        }
        // Either the wrapped result, ESNull for setters, or ESNull after a provider failure has
        // been reported.
        return retval;
    }

    /**
     * Asks the provider for a new queue connection factory and wraps it in a
     * JMSQueueConnectionFactoryObject. The initial null is always replaced when the provider
     * returns. If the provider throws, no wrapper is made and the exception reaches
     * doIndirectCall.
     */
    private ESValue createQueueConnectionFactory() throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        // Create and wrap a new queue connection factory.
        QueueConnectionFactory queueConnectionFactory = jmsProvider.createQueueConnectionFactory();
        // The wrapper gets this object's evaluator, so it belongs to the same script context.
        retval = new JMSQueueConnectionFactoryObject(getEvaluator());
        ((JMSQueueConnectionFactoryObject) retval)
                .setConnectionFactory(queueConnectionFactory);
        return retval;
    }

    /**
     * Same pattern as the queue version, but producing a JMSTopicConnectionFactoryObject around
     * the provider's topic factory.
     */
    private ESValue createTopicConnectionFactory() throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        // Create and wrap a new topic connection factory.
        TopicConnectionFactory topicConnectionFactory =
                jmsProvider.createTopicConnectionFactory();
        retval = new JMSTopicConnectionFactoryObject(getEvaluator());
        ((JMSTopicConnectionFactoryObject) retval)
                .setConnectionFactory(topicConnectionFactory);
        return retval;
    }

    /**
     * XA variant: the provider's XAQueueConnectionFactory is wrapped in a
     * JMSXAQueueConnectionFactoryObject for scripts that need transactional sessions.
     */
    private ESValue createXAQueueConnectionFactory() throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        // Create and wrap a new XA queue connection factory.
        XAQueueConnectionFactory queueConnectionFactory =
                jmsProvider.createXAQueueConnectionFactory();
        retval = new JMSXAQueueConnectionFactoryObject(getEvaluator());
        ((JMSXAQueueConnectionFactoryObject) retval)
                .setConnectionFactory(queueConnectionFactory);
        return retval;
    }

    /**
     * XA topic variant, which wraps the provider's XATopicConnectionFactory in a
     * JMSXATopicConnectionFactoryObject.
     */
    private ESValue createXATopicConnectionFactory() throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        // Create and wrap a new XA topic connection factory.
        XATopicConnectionFactory topicConnectionFactory =
                jmsProvider.createXATopicConnectionFactory();
        retval = new JMSXATopicConnectionFactoryObject(getEvaluator());
        ((JMSXATopicConnectionFactoryObject) retval)
                .setConnectionFactory(topicConnectionFactory);
        return retval;
    }

    /**
     * Differs from createQueueConnectionFactory only in where the factory comes from: the provider
     * resolves lookupName, and the returned factory is wrapped.
     */
    private ESValue lookupQueueConnectionFactory(String lookupName)
            throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        // lookup and wrap a new queue connection factory.
        QueueConnectionFactory queueConnectionFactory =
                jmsProvider.lookupQueueConnectionFactory(lookupName);
        retval = new JMSQueueConnectionFactoryObject(getEvaluator());
        ((JMSQueueConnectionFactoryObject) retval)
                .setConnectionFactory(queueConnectionFactory);
        return retval;
    }

    /**
     * Lookup counterpart of createTopicConnectionFactory. The provider resolves the name, and the
     * result goes into a JMSTopicConnectionFactoryObject.
     */
    private ESValue lookupTopicConnectionFactory(String lookupName)
            throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        // lookup and wrap a new topic connection factory.
        TopicConnectionFactory topicConnectionFactory =
                jmsProvider.lookupTopicConnectionFactory(lookupName);
        retval = new JMSTopicConnectionFactoryObject(getEvaluator());
        ((JMSTopicConnectionFactoryObject) retval)
                .setConnectionFactory(topicConnectionFactory);
        return retval;
    }

    /**
     * The queue found for lookupName is stored as the destination of a new JMSQueueObject.
     */
    private ESValue lookupQueue(String lookupName) throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        // lookup and wrap a new queue.
        Queue queue = jmsProvider.lookupQueue(lookupName);
        retval = new JMSQueueObject(getEvaluator());
        ((JMSQueueObject) retval).setDestination(queue);
        return retval;
    }

    /**
     * The topic found for lookupName is stored as the destination of a new JMSTopicObject.
     */
    private ESValue lookupTopic(String lookupName) throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        // lookup and wrap a new topic.
        Topic topic = jmsProvider.lookupTopic(lookupName);
        retval = new JMSTopicObject(getEvaluator());
        ((JMSTopicObject) retval).setDestination(topic);
        return retval;
    }

    private ESValue createXid() throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        Xid xid = jmsProvider.createXid();
        retval = new JTAXidObject(super.getEvaluator());
        ((JTAXidObject) retval).setXid(xid);
        return retval;
    }

    /**
     * Uses the provider's no-argument createQueue. Whatever naming or setup the queue gets is
     * decided by the provider, not here.
     */
    private ESValue createQueue() throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        Queue queue = jmsProvider.createQueue();
        retval = new JMSQueueObject(super.getEvaluator());
        ((JMSQueueObject) retval).setDestination(queue);
        return retval;
    }

    /**
     * Topic counterpart of createQueue. The new Topic becomes the destination of a JMSTopicObject.
     */
    private ESValue createTopic() throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        Topic topic = jmsProvider.createTopic();
        retval = new JMSTopicObject(super.getEvaluator());
        ((JMSTopicObject) retval).setDestination(topic);
        return retval;
    }

    /**
     * Unwraps the script object with toJavaObject and casts the result to the JMS
     * ConnectionFactory interface before passing it to the provider with the name and value.
     */
    private void setConnectionFactoryProperty(JMSConnectionFactoryObject connectionFactoryObj,
            String propName, String propValue) throws JMSProviderException {
        jmsProvider.setConnectionFactoryProperty(
                (ConnectionFactory) connectionFactoryObj.toJavaObject(), propName, propValue);
    }

    /**
     * Same unwrap-and-cast pattern, narrowed to QueueConnectionFactory for the provider's
     * queue-specific setter.
     */
    private void setQueueConnectionFactoryProperty(JMSQueueConnectionFactoryObject factoryObj,
            String propName, String propValue) throws JMSProviderException {
        jmsProvider.setQueueConnectionFactoryProperty(
                (QueueConnectionFactory) factoryObj.toJavaObject(), propName, propValue);
    }

    /**
     * A null value from the provider becomes ESNull.theNull, and any other string a new ESString.
     * For example, a provider result of null gives null in script, and "x" gives the script string
     * "x".
     */
    private ESValue getConnectionFactoryProperty(JMSConnectionFactoryObject connectionFactoryObj,
            String propName) throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        String propValue = jmsProvider.getConnectionFactoryProperty(
                (ConnectionFactory) connectionFactoryObj.toJavaObject(), propName);
        if (propValue != null) {
            retval = new ESString(propValue);
        }
        return retval;
    }

    /**
     * Queue factory getter, with the same null-to-ESNull mapping as getConnectionFactoryProperty.
     */
    private ESValue getQueueConnectionFactoryProperty(JMSQueueConnectionFactoryObject factoryObj,
            String propName) throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        String propValue =
                jmsProvider.getQueueConnectionFactoryProperty(
                        (QueueConnectionFactory) factoryObj.toJavaObject(), propName);
        if (propValue != null) {
            retval = new ESString(propValue);
        }
        return retval;
    }

    /**
     * Unwraps the topic factory wrapper and passes the property name and value to the provider's
     * topic factory setter.
     */
    private void setTopicConnectionFactoryProperty(JMSTopicConnectionFactoryObject factoryObj,
            String propName, String propValue) throws JMSProviderException {
        jmsProvider.setTopicConnectionFactoryProperty(
                (TopicConnectionFactory) factoryObj.toJavaObject(), propName, propValue);
    }

    /**
     * Topic factory getter. A null provider value maps to ESNull, otherwise to an ESString.
     */
    private ESValue getTopicConnectionFactoryProperty(JMSTopicConnectionFactoryObject factoryObj,
            String propName) throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        String propValue =
                jmsProvider.getTopicConnectionFactoryProperty(
                        (TopicConnectionFactory) factoryObj.toJavaObject(), propName);
        if (propValue != null) {
            retval = new ESString(propValue);
        }
        return retval;
    }

    /**
     * Works on any wrapped Destination, so the generic script object can reach either queue or
     * topic properties through one provider method.
     */
    private void setDestinationProperty(JMSDestinationObject destinationObj, String propName,
            String propValue) throws JMSProviderException {
        jmsProvider.setDestinationProperty((Destination) destinationObj.toJavaObject(), propName,
                propValue);
    }

    /**
     * Queue-specific setter. The wrapper's Java object is cast to Queue before the provider call.
     */
    private void setQueueProperty(JMSQueueObject queue, String propName, String propValue)
            throws JMSProviderException {
        jmsProvider.setQueueProperty((Queue) queue.toJavaObject(), propName, propValue);
    }

    /**
     * Generic destination getter, mapping a null provider value to ESNull.
     */
    private ESValue getDestinationProperty(JMSDestinationObject destinationObj, String propName)
            throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        String propValue =
                jmsProvider.getDestinationProperty((Destination) destinationObj.toJavaObject(),
                        propName);
        if (propValue != null) {
            retval = new ESString(propValue);
        }
        return retval;
    }

    /**
     * Queue getter that unwraps to Queue and maps a null result to ESNull.
     */
    private ESValue getQueueProperty(JMSQueueObject queueObj, String propName)
            throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        String propValue =
                jmsProvider.getQueueProperty((Queue) queueObj.toJavaObject(), propName);
        if (propValue != null) {
            retval = new ESString(propValue);
        }
        return retval;
    }

    /**
     * Topic-specific setter. The wrapper's Java object is cast to Topic before the provider call.
     */
    private void setTopicProperty(JMSTopicObject topic, String propName, String propValue)
            throws JMSProviderException {
        jmsProvider.setTopicProperty((Topic) topic.toJavaObject(), propName, propValue);
    }

    /**
     * Topic getter that unwraps to Topic and maps a null result to ESNull.
     */
    private ESValue getTopicProperty(JMSTopicObject topicObj, String propName)
            throws JMSProviderException {
        ESValue retval = ESNull.theNull;
        String propValue =
                jmsProvider.getTopicProperty((Topic) topicObj.toJavaObject(), propName);
        if (propValue != null) {
            retval = new ESString(propValue);
        }
        return retval;
    }

    /**
     * Initialises the constructor for the class
     * 
     * @param evaluator The current evaluator
     * @return ESObject The constructed prototype
     */
    public static ESObject initializeConstructor(final Evaluator evaluator) {
        // Builds the script constructor object. Like doConstruct, this loads and initialises a
        // provider at once.
        return new JMSProviderObject(evaluator);
    }

    /**
     * Returns the type name for this object class.
     * @return String The type name
     */
    public static String getTypename() {
        // The same ES class name that matchesTypename compares against, read from the descriptor
        // type rather than stored in this class.
        return com.norlabex.common.bpd.base.JMSProvider.getESClassname();
    }

    /**
     * Not allowed for classes.
     * @throws TypeError Thrown when attemp to programatically freeze the class
     */
    @Override
    public void freeze() throws TypeError {
        // Delegates to ExceptionService instead of freezing, so this method never marks the class
        // object as frozen.
        ExceptionService.throwCannotBeFrozen();
    }
}
