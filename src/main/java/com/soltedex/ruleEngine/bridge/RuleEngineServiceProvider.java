/*
 * Builds a Spring application context from the bridge, runtime and designtime XML files and hands
 * out the rule engine runtime and designtime objects defined in it. Each getter first looks for a
 * local implementation bean and falls back to a wrapper bean holding the object. Before returning,
 * it registers action factories on that object. start refreshes and stop closes the context, and
 * both do nothing when the context could not be built.
 */
package com.soltedex.ruleEngine.bridge;

import com.soltedex.ruleEngine.actions.eventPublisher.EventPublishActionFactory;
import com.soltedex.ruleEngine.actions.invokeProcess.ExternalProcedureActionFactory;
import com.soltedex.ruleEngine.designtime.IRuleEngineDesigntime;
import com.soltedex.ruleEngine.designtime.impl.RuleEngineDesigntimeImpl;
import com.soltedex.ruleEngine.log.LogActionFactory;
import com.soltedex.ruleEngine.runtime.IRuleEngineRuntime;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.impl.RuleEngineRuntimeImpl;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * This class provides a convenient way to get access to the Rule Engine
 * Runtime and Designtime interfaces. It does this by loading Spring and
 * then getting references to the RuleEngineRuntime and RuleEngineDesigntime
 * interface from the respective contexts. If required Kana actions can be
 * registered from here.
 *
 * @see RuleEngineServiceProvider#getRuleEngineRuntime()
 * @see RuleEngineServiceProvider#getRuleEngineDesigntime()
 * @see RuleEngineServiceProvider#registerActionFactories(IRuleEngineRuntime)
 */
public class RuleEngineServiceProvider {
    private final static transient Logger LOG = Logger.getLogger(RuleEngineServiceProvider.class);
    private static final String CLASS_PATH = "META-INF/spring/rule-engine-bridge-context.xml";
    /**
     * Stays null when the no-argument constructor fails, which makes start and stop no-ops. The
     * getters need it set.
     */
    private ClassPathXmlApplicationContext applicationContext;

    /**
     * Takes a context built elsewhere, and the getters look their beans up in it. No placeholder
     * configurer is added on this path.
     */
    public RuleEngineServiceProvider(ClassPathXmlApplicationContext appContext) {
        applicationContext = appContext;
    }

    public RuleEngineServiceProvider() {
        // Load the property files for place holders at spring container
        PropertyPlaceholderConfigurer propertyPlaceHolder = new PropertyPlaceholderConfigurer();
        try {
            // The bridge file uses classpath:, which takes the first match and must exist. The
            // classpath*: entries merge every matching file on the classpath and load nothing,
            // without error, when none match.
            String[] classPaths = {"classpath:"+CLASS_PATH,
                                   "classpath*:/META-INF/spring/runtime-context.xml",
                                   "classpath*:/META-INF/spring/designtime-context.xml"};
            // This constructor loads the files and refreshes the context at once, so singleton
            // beans are created here.
            applicationContext = new ClassPathXmlApplicationContext(classPaths);
            // Added after that first refresh, so the placeholder configurer only acts on a later
            // refresh such as start().
            applicationContext.addBeanFactoryPostProcessor(propertyPlaceHolder);
        } catch (BeansException e_beans) {
            // Only logs, so the object is still built with a null context.
            LOG.fatal("Cannot create a Spring Application Context from: "+ CLASS_PATH +"."+
                             e_beans.getMessage());
        }
    }

    protected ClassPathXmlApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     *  Closes the existing context (if it exists) and reinitializes it again.
     *  Will close down the existing application context.
     */
    public void start() {
        if (applicationContext != null) {
            applicationContext.refresh();
        }
    }

    public void stop() {
        if (applicationContext != null) {
            applicationContext.close();
        }
    }

    public IRuleEngineRuntime getRuleEngineRuntime() {
        LOG.debug("getRuleEngineRuntime");
        ApplicationContext appContext = getApplicationContext();
        // Checking containsBean first avoids the exception getBean throws for an unknown name. The
        // bean must be a RuleEngineRuntimeImpl, or the cast throws ClassCastException.
        IRuleEngineRuntime runtimeImpl = !appContext.containsBean("ruleEngineRuntimeLocal") ? null :
            (RuleEngineRuntimeImpl)appContext.getBean("ruleEngineRuntimeLocal");
        if (runtimeImpl != null) {
            // Registration runs on every call, so each call passes a fresh set of factory objects
            // to the same runtime.
            registerActionFactories(runtimeImpl);
            return runtimeImpl; 
        }
        // An unknown bean name makes getBean throw NoSuchBeanDefinitionException rather than
        // return null.
        RuleEngineRuntimeWrapper runtimeWrapper = 
            (RuleEngineRuntimeWrapper)appContext.getBean("ruleEngineRuntimeWrapper");
        if (runtimeWrapper != null) {
            // The wrapper returns whatever its setter received, which is null if it was never set.
            runtimeImpl = runtimeWrapper.getRuleEngineRuntime();
            registerActionFactories(runtimeImpl);
            return runtimeImpl;
        }
        LOG.fatal("unable to get RuleEngineRuntime");
        return null;
    }

    /**
     * Registers the publish-event, external-procedure and log factories, each as a new instance.
     */
    private void registerActionFactories(final IRuleEngineRuntime ruleEngineRuntime) {
        ruleEngineRuntime.registerActionFactory(ActionType.PUBLISH_EVENT, new EventPublishActionFactory());
        ruleEngineRuntime.registerActionFactory(ActionType.EXTERNAL_PROCEDURE,
                new ExternalProcedureActionFactory());
        ruleEngineRuntime.registerActionFactory(ActionType.LOG, new LogActionFactory());
    }

    public IRuleEngineDesigntime getRuleEngineDesigntime() {
        LOG.debug("getRuleEngineDesigntime");
        ApplicationContext appContext = getApplicationContext();
        // Same lookup order as the runtime getter. A ruleEngineDesigntimeLocal bean must be a
        // RuleEngineDesigntimeImpl, or the cast throws.
        IRuleEngineDesigntime designtimeImpl = !appContext.containsBean("ruleEngineDesigntimeLocal") ? null :
            (RuleEngineDesigntimeImpl)appContext.getBean("ruleEngineDesigntimeLocal");
        if (designtimeImpl != null) {
            registerActionFactories(designtimeImpl);
            return designtimeImpl;
        }
        RuleEngineDesigntimeWrapper designtimeWrapper =
            (RuleEngineDesigntimeWrapper)appContext.getBean("ruleEngineDesigntimeWrapper");
        if (designtimeWrapper != null) {
            designtimeImpl = designtimeWrapper.getRuleEngineDesigntime();
            registerActionFactories(designtimeImpl);
            return designtimeWrapper.getRuleEngineDesigntime();
        }
        LOG.fatal("unable to get RuleEngineDesigntime");
        return null;
    }

    /**
     * Designtime receives only the log factory, unlike the runtime, which gets three.
     */
    private void registerActionFactories(final IRuleEngineDesigntime ruleEngineDesigntime) {
        ruleEngineDesigntime.registerActionFactory(ActionType.LOG, new LogActionFactory());
    }

}
