/*
 * Maps property names to lazily built FESI values, so that each host object or constructor is
 * created only when it is first asked for. The constructor fills the map with one anonymous
 * ESValueGetter per name, keyed by the name that the target class's static typename or classname
 * method returns. lookup finds the getter for a name and asks it for its value, passing the
 * evaluator whose prototypes and services the builders use. Each getter keeps the first non-null
 * value it builds and returns that same value on later calls, so a table instance binds each name
 * to one object for its lifetime. Unregistered names yield null rather than an error.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.AlertAction;
import com.norlabex.common.bpd.base.AssignAction;
import com.norlabex.common.bpd.base.EscalateAction;
import com.norlabex.common.bpd.base.GTBase64;
import com.norlabex.common.bpd.base.GTCache;
import com.norlabex.common.bpd.base.GTCacheManager;
import com.norlabex.common.bpd.base.GTEntityInterfaceType;
import com.norlabex.common.bpd.base.GTField;
import com.norlabex.common.bpd.base.GTInterfaceDefinitionType;
import com.norlabex.common.bpd.base.GTLog;
import com.norlabex.common.bpd.base.GTMessageDigest;
import com.norlabex.common.bpd.base.GTObjectType;
import com.norlabex.common.bpd.base.GTProcedure;
import com.norlabex.common.bpd.base.GTProcessType;
import com.norlabex.common.bpd.base.GTRecordType;
import com.norlabex.common.bpd.base.GTReferenceField;
import com.norlabex.common.bpd.base.GTReflection;
import com.norlabex.common.bpd.base.GTSecureRandom;
import com.norlabex.common.bpd.base.GTSorter;
import com.norlabex.common.bpd.base.GTVerbSignatureType;
import com.norlabex.common.bpd.base.Rule;
import com.norlabex.common.bpd.base.RuleBook;
import com.norlabex.common.bpd.base.TimerRule;
import com.norlabex.common.routing.GTCallData;
import com.norlabex.common.routing.GTMediaEndPoint;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.common.routing.GTSkill;
import com.norlabex.pk.ecmas.extensions.analytics.AnalyticProviderObject;
import com.norlabex.pk.ecmas.extensions.analytics.VXMLAnalyticProviderObject;
import com.norlabex.pk.ecmas.extensions.backwardsCompatibility.ESBackwardsCompatibleInteractionManager;
import com.norlabex.pk.ecmas.extensions.cache.GTCacheManagerObject;
import com.norlabex.pk.ecmas.extensions.cache.GTCachePrototype;
import com.norlabex.pk.ecmas.extensions.dialogue.GTRecognitionGrammarManager;
import com.norlabex.pk.ecmas.extensions.div.GTDivConstructor;
import com.norlabex.pk.ecmas.extensions.expando.GTExpandoConstructor;
import com.norlabex.pk.ecmas.extensions.format.GTDateFormat;
import com.norlabex.pk.ecmas.extensions.format.GTMessageFormat;
import com.norlabex.pk.ecmas.extensions.format.GTNumberFormat;
import com.norlabex.pk.ecmas.extensions.format.GTPrintFormat;
import com.norlabex.pk.ecmas.extensions.interactions.ESInteractionManager;
import com.norlabex.pk.ecmas.extensions.interactions.GTConnectionDataConstructor;
import com.norlabex.pk.ecmas.extensions.interactions.GTConnectionDataPrototype;
import com.norlabex.pk.ecmas.extensions.interactions.GTDiallerManagerConstructor;
import com.norlabex.pk.ecmas.extensions.jdbc.GTDatabaseConnection;
import com.norlabex.pk.ecmas.extensions.jdbc.GTResultSetHolderConstructor;
import com.norlabex.pk.ecmas.extensions.jms.JMSDeliveryModeObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSMessageObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSProviderObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSQueueSessionObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSSessionObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSTopicSessionObject;
import com.norlabex.pk.ecmas.extensions.json.GTJsonConstructor;
import com.norlabex.pk.ecmas.extensions.media.GTCallDataConstructor;
import com.norlabex.pk.ecmas.extensions.media.GTMediaEndPointConstructor;
import com.norlabex.pk.ecmas.extensions.media.GTPhoneCallConstructor;
import com.norlabex.pk.ecmas.extensions.media.GTPhoneConstructor;
import com.norlabex.pk.ecmas.extensions.media.GTSkillConstructor;
import com.norlabex.pk.ecmas.extensions.metrics.MetricProviderObject;
import com.norlabex.pk.ecmas.extensions.routing.GTPBX;
import com.norlabex.pk.ecmas.extensions.routing.GTRouter;
import com.norlabex.pk.ecmas.extensions.routing.GTRouterInvite;
import com.norlabex.pk.ecmas.extensions.ruleEngine.GTRuleEngineDesigntimePrototype;
import com.norlabex.pk.ecmas.extensions.ruleEngine.GTRuleEngineRuntimePrototype;
import com.norlabex.pk.ecmas.extensions.translation.ESTranslationUtils;
import com.norlabex.pk.ecmas.extensions.util.GTEventPublisherPrototype;
import com.norlabex.pk.ecmas.extensions.util.GTRegularExpressionObject;
import com.norlabex.pk.ecmas.extensions.util.GTRegularExpressionSyntaxObject;
import com.norlabex.pk.ecmas.extensions.util.GTRepositoryObject;
import com.norlabex.pk.ecmas.extensions.util.GTSorterObject;
import com.norlabex.pk.ecmas.extensions.util.GTStreamObject;
import com.norlabex.pk.ecmas.extensions.util.GTZipPrototype;
import com.norlabex.pk.ecmas.extensions.window.GTWindowConstructor;
import com.norlabex.pk.ecmas.extensions.workflow.GTWClientObject;
import com.norlabex.pk.ecmas.extensions.workflow.GTWorkflowActivityObject;
import com.norlabex.pk.ecmas.extensions.workflow.GTWorkflowMessageObject;
import com.norlabex.pk.ecmas.extensions.xsd.XSIParserObject;
import com.norlabex.pk.tpl.ecmas.GtDictionary;
import com.norlabex.systemProperties.SystemProperties;

import java.util.HashMap;

/**
 * Extends the raw HashMap, so keys and values are typed as Object; the constructor only ever
 * stores String-returning name lookups as keys and ESValueGetter instances as values, and lookup
 * relies on that by casting every value it finds.
 */
final class GlobalLookupTable extends HashMap
{
	/**
	 * Fixed serialization id for this HashMap subclass, which inherits Serializable from HashMap.
	 */
	private static final long serialVersionUID = -1013121447167552525L;

	/**
	 * Lazy, memoising holder for one value: subclasses supply only the construction step, and
	 * getESValue decides whether that step runs.
	 */
	static abstract class ESValueGetter
	{
		/**
		 * Cached result of constructESValue; null means nothing has been built yet, or the last
		 * build returned null.
		 */
		private ESValue m_object = null;
		
		/**
		 * Builds the value for this entry from the given evaluator; overrides that do not declare
		 * EcmaScriptException cannot throw it, so only the entries that declare it can fail with a
		 * script exception here.
		 */
		public abstract ESValue constructESValue(GtEvaluator evaluator) throws EcmaScriptException;
		
		/**
		 * Returns the cached value, building it on the first call. The evaluator is used only on
		 * that first build: a later call with a different evaluator still gets the object made for
		 * the first one. If a build throws, m_object stays null and the next call tries again.
		 */
		public ESValue getESValue(GtEvaluator evaluator) throws EcmaScriptException
		{
			// A null result from constructESValue is not remembered, so an entry whose builder
			// returns null is rebuilt on every call until it yields a value.
			if (null == m_object)
				m_object = constructESValue(evaluator);
			
			return m_object;
		}
	}

	/**
	 * Registers every getter up front without building anything; the values themselves are only
	 * created on the first lookup. Order matters only when two keys are equal: HashMap.put
	 * replaces the earlier entry, so the registration that comes later in this constructor would
	 * win.
	 */
	public GlobalLookupTable()
	{
		// Entries like this one build a new instance directly with the evaluator, rather than
		// calling a static factory.
		put(XSIParserObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return new XSIParserObject(thiz);
			}
		});
		
		// Same pattern as the entry above: a new instance built from the evaluator on first
		// lookup, then kept by the getter.
		put(MetricProviderObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return new MetricProviderObject(thiz);
			}
		});
		
		put(AnalyticProviderObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return new AnalyticProviderObject(thiz);
			}
		});
		
		put(VXMLAnalyticProviderObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return new VXMLAnalyticProviderObject(thiz);
			}
		});
		
		// From here the entries call a static initializeConstructor with the evaluator; whatever
		// it returns is what scripts get for this name, and it is cached like any other entry.
		put(JMSProviderObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return JMSProviderObject.initializeConstructor(thiz);
			}
		});
		
		put(JMSDeliveryModeObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return JMSDeliveryModeObject.initializeConstructor(thiz);
			}
		});
		
		put(JMSMessageObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return JMSMessageObject.initializeConstructor(thiz);
			}
		});
		
		put(JMSSessionObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return JMSSessionObject.initializeConstructor(thiz);
			}
		});
		
		put(JMSQueueSessionObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return JMSQueueSessionObject.initializeConstructor(thiz);
			}
		});
		
		put(JMSTopicSessionObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return JMSTopicSessionObject.initializeConstructor(thiz);
			}
		});
		
		// Same static-initializer pattern, applied to the names supplied by the three classes
		// registered next.
		put(GTWClientObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTWClientObject.initializeConstructor(thiz);
			}
		});
		
		put(GTWorkflowMessageObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTWorkflowMessageObject.initializeConstructor(thiz);
			}
		});
		
		put(GTWorkflowActivityObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTWorkflowActivityObject.initializeConstructor(thiz);
			}
		});
		
		// Same pattern; the result depends only on the evaluator passed on the first lookup.
		put(GTRegularExpressionObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTRegularExpressionObject.initializeConstructor(thiz);
			}
		});
		
		// The only initializer here that takes no evaluator, so the value this entry builds does
		// not depend on which evaluator triggers the first lookup.
		put(GTRegularExpressionSyntaxObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTRegularExpressionSyntaxObject.initializeConstructor();
			}
		});		
		
		// Factory entries like this one pass both the evaluator's object prototype and its
		// function prototype, so the built object is tied to that evaluator's prototype chain.
		put(GtSystemObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GtSystemObject.makeSystemObject(thiz, thiz.getObjectPrototype(), thiz.getFunctionPrototype());
			}
		});
		
		// Same shape as the entry above: a factory given the evaluator and both of its prototypes.
		put(GTClientObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTClientObject.makeSystemObject(thiz, thiz.getObjectPrototype(), thiz.getFunctionPrototype());
			}
		});
		
		put(GtDisplayObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GtDisplayObject.makeDisplayObject(thiz, thiz.getObjectPrototype(), thiz.getFunctionPrototype());
			}
		});
		
		put(GtBrokerObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GtBrokerObject.makeBrokerObject(thiz, thiz.getObjectPrototype(), thiz.getFunctionPrototype());
			}
		});
		
		// Builds nothing new: returns the parser the evaluator already holds, and the getter then
		// keeps that reference for later lookups.
		put(GtSOAPParser.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return thiz.getSoapParser();
			}
		});
		
		// These broker entries pass only the object prototype, not the function prototype.
		put(GtBrokerCommandObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GtBrokerCommandObject.makeBrokerCommandObject(thiz, thiz.getObjectPrototype());
			}
		});	
		
		put(GtBrokerAttributeObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GtBrokerAttributeObject.makeBrokerAttributeObject(thiz, thiz.getObjectPrototype());
			}
		});	
				
		// The only factory in this group that declares EcmaScriptException, so a failure while
		// building the stream object reaches lookup's caller, and the entry is retried on the next
		// lookup.
		put(GTStreamObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) throws EcmaScriptException {
				// The casts narrow the evaluator's prototypes to the concrete FESI types this
				// factory takes; if the evaluator returned another subtype, the cast would throw
				// ClassCastException when this entry is first looked up.
				return GTStreamObject.makeGTStreamObject(thiz, (ObjectPrototype)thiz.getObjectPrototype(), (FunctionPrototype)thiz.getFunctionPrototype());
			}
		});
		
		put(GTLocaleObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTLocaleObject.makeGTLocaleObject(thiz, thiz.getObjectPrototype());
			}
		});
		
		// Popup and holder initializers take the object prototype cast to ObjectPrototype; the
		// same ClassCastException rule applies at first lookup.
		put(GTPopupQuestionConstructor.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTPopupQuestionConstructor.initializeConstructor(thiz, (ObjectPrototype)thiz.getObjectPrototype());
			}
		});
		
		put(GTPopupMessageConstructor.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTPopupMessageConstructor.initializeConstructor(thiz, (ObjectPrototype)thiz.getObjectPrototype());
			}
		});
		
		// The four format entries all follow the factory pattern that passes the evaluator and
		// both prototypes.
		put(GTDateFormat.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTDateFormat.makeGTDateObject(thiz, thiz.getObjectPrototype(), thiz.getFunctionPrototype());
			}
		});
		
		put(GTPrintFormat.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTPrintFormat.makeGTPrintFormat(thiz, thiz.getObjectPrototype(), thiz.getFunctionPrototype());
			}
		});
		
		put(GTNumberFormat.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTNumberFormat.makeGTNumberFormat(thiz, thiz.getObjectPrototype(), thiz.getFunctionPrototype());
			}
		});
		
		put(GTMessageFormat.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTMessageFormat.makeGTMessageFormat(thiz, thiz.getObjectPrototype(), thiz.getFunctionPrototype());
			}
		});
		
		// Returns the evaluator's default database connection instead of opening one; the
		// reference seen on first lookup is the one returned afterwards.
		put(GTDatabaseConnection.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return thiz.getDefaultDatabaseConnection();
			}
		});
		
		// The holder constructors that follow share one shape: initializeConstructor with the
		// evaluator and its object prototype cast to ObjectPrototype.
		put(GTIntegerHolderConstructor.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTIntegerHolderConstructor.initializeConstructor(thiz, (ObjectPrototype)thiz.getObjectPrototype());
			}
		});
		
		put(GTFloatHolderConstructor.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTFloatHolderConstructor.initializeConstructor(thiz, (ObjectPrototype)thiz.getObjectPrototype());
			}
		});
		
		put(GTStringHolderConstructor.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTStringHolderConstructor.initializeConstructor(thiz, (ObjectPrototype)thiz.getObjectPrototype());
			}
		});
		
		put(GTBooleanHolderConstructor.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTBooleanHolderConstructor.initializeConstructor(thiz, (ObjectPrototype)thiz.getObjectPrototype());
			}
		});
		
		put(GTDateHolderConstructor.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTDateHolderConstructor.initializeConstructor(thiz, (ObjectPrototype)thiz.getObjectPrototype());
			}
		});
		
		// Same holder shape as the entries above.
		put(GTResultSetHolderConstructor.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTResultSetHolderConstructor.initializeConstructor(thiz, (ObjectPrototype)thiz.getObjectPrototype());
			}
		});

		put(GTDecimalHolderConstructor.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTDecimalHolderConstructor.initializeConstructor(thiz, (ObjectPrototype)thiz.getObjectPrototype());
			}
		});

		// Same initializer shape as the holder entries above.
		put(GTAgentConstructor.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTAgentConstructor.initializeConstructor(thiz, (ObjectPrototype)thiz.getObjectPrototype());
			}
		});

		put(GTGroupConstructor.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) {
				return GTGroupConstructor.initializeConstructor(thiz, (ObjectPrototype)thiz.getObjectPrototype());
			}
		});
		
		// Unlike most entries, this initializer takes the function prototype, cast to
		// FunctionPrototype, rather than the object prototype.
		put(GTRepositoryObject.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) { 
				return GTRepositoryObject.initializeConstructor(thiz, (FunctionPrototype)thiz.getFunctionPrototype()); 
			}
		});
		
		// This initializer takes the evaluator only.
		put(GtDictionary.getTypename(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) { 
				return GtDictionary.initializeConstructor(thiz); 
			}
		});
		
		// Keyed by the Java class's ES class name but built by a separate constructor class, which
		// receives a fresh Rule instance created at first lookup.
		put(Rule.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) { 
				return RuleConstructor.initializeConstructor(new Rule(), thiz);
			}
		});
						
		// Same pairing as above: a fresh TimerRule instance handed to its constructor class along
		// with the evaluator.
		put(TimerRule.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) { 
				return TimerRuleConstructor.initializeConstructor(new TimerRule(), thiz);
			}
		});
		
		// The key comes from the action class, while the value comes from a constructor class with
		// a different name; both must stay in step for scripts to reach it.
		put(EscalateAction.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) { 
				return EscalationConstructor.initializeConstructor(thiz);
			}
		});
		
		// Same split between the key's class and the class that builds the value.
		put(AlertAction.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) { 
				return AlertActionConstructor.initializeConstructor(thiz);
			}
		});
		
		// As with Rule, a fresh RuleBook instance is created when this entry is first looked up
		// and handed to its constructor class.
		put(RuleBook.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) { 
        return RuleBookConstructor.initializeConstructor(new RuleBook(), thiz);
			}
		});    
		
		// Here the value is built by a prototype class's initializeConstructor, not by a
		// constructor class.
		put(AssignAction.getESClassname(), new ESValueGetter() {    
      public ESValue constructESValue(GtEvaluator thiz) {
        return AssignActionPrototype.initializeConstructor(thiz);
      }
		});         
		
		// The routing entries key on getTypeName rather than getTypename; the exact string
		// returned is what callers must pass to lookup.
		put(GTRouter.getTypeName(), new ESValueGetter() {    
      public ESValue constructESValue(GtEvaluator thiz) {
        return GTRouter.makeFESIGTRouter(thiz);
      }
		});         
		
		put(GTPBX.getTypeName(), new ESValueGetter() {    
      public ESValue constructESValue(GtEvaluator thiz) {
        return GTPBX.makeFESIGTPBX(thiz);
      }
		});         
		
		// Key taken from the routing data class, value built by the matching constructor class in
		// the media package.
		put(GTMediaEndPoint.getTypeName(), new ESValueGetter() {    
      public ESValue constructESValue(GtEvaluator thiz) {
        return GTMediaEndPointConstructor.makeFESIGTMediaEndPoint(thiz);
      }
		});         
		
		// Built with the evaluator alone through its own static initializer.
		put(RemotePluginStructureObject.getTypeName(), new ESValueGetter() {
      public ESValue constructESValue(GtEvaluator thiz) {
        return RemotePluginStructureObject.initializeConstructor(thiz);
      }
		}); 
		
		// Skill, phone, phone-call and call-data entries all pair a routing class key with a
		// factory in the media constructor classes.
		put(GTSkill.getTypeName(), new ESValueGetter() {    
      public ESValue constructESValue(GtEvaluator thiz) {
        return GTSkillConstructor.makeFESIGTSkill(thiz);
      }
		});         
		
		put(GTPhone.getTypeName(), new ESValueGetter() {    
      public ESValue constructESValue(GtEvaluator thiz) {
        return GTPhoneConstructor.makeFESIGTPhone(thiz);
      }
		});         
		
		put(GTPhoneCall.getTypeName(), new ESValueGetter() {    
      public ESValue constructESValue(GtEvaluator thiz) {
        return GTPhoneCallConstructor.makeFESIGTPhoneCall(thiz);
      }
		});         
		
		put(GTCallData.getTypeName(), new ESValueGetter() {    
      public ESValue constructESValue(GtEvaluator thiz) {
        return GTCallDataConstructor.makeFESIGTCallData(thiz);
      }
		});         
		
		put(GTRouterInvite.getTypeName(), new ESValueGetter() {    
      public ESValue constructESValue(GtEvaluator thiz) {
        return GTRouterInvite.makeFESIGTRouterInvite(thiz);
      }
		});         
		
		// A new manager instance is built directly from the evaluator on first lookup.
		put(GTRecognitionGrammarManager.getTypeName(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) { 
        return new GTRecognitionGrammarManager(thiz);
			}
		});
		
		// Chooses between two implementations at the first lookup, not when the table is built;
		// because the result is cached, changing the property afterwards has no effect on this
		// table.
		put(ESInteractionManager.getTypeName(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) { 
        // When the boolean system property is true, the backwards-compatible manager is returned;
        // otherwise the standard one is used.
        if (SystemProperties.getValueAsBoolean("kernel.backwardsCompatibility.interactionManager"))
          return new ESBackwardsCompatibleInteractionManager(thiz);
        
        return new ESInteractionManager(thiz);
			}
		});
		
		// Keyed by the prototype's type name but built by the separate constructor class, with the
		// object prototype cast to ObjectPrototype.
		put(GTConnectionDataPrototype.getTypeName(), new ESValueGetter() {    
      public ESValue constructESValue(GtEvaluator thiz) {
        return GTConnectionDataConstructor.initializeConstructor(thiz, (ObjectPrototype)thiz.getObjectPrototype());
      }
		});         
		
		// The two remote entries use their own static initializer or factory with the evaluator
		// only.
		put(RemoteTree.getTypeName(), new ESValueGetter() {
      public ESValue constructESValue(GtEvaluator thiz) {
        return RemoteTree.initializeConstructor(thiz);
      }
		}); 
		
		put(RemoteFormHolder.getTypeName(), new ESValueGetter() {
      public ESValue constructESValue(GtEvaluator thiz) {
        return RemoteFormHolder.makeFESIRemoteFormHolder(thiz);
      }
		}); 
		
		// A fresh GTLog instance is created on first lookup and handed to its constructor class.
		put(GTLog.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) { 
        return GTLogConstructor.initializeConstructor(new GTLog(), thiz);
			}
		});

		put(ESTranslationUtils.getTypeName(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) { 
        return ESTranslationUtils.initializeConstructor(thiz);
			}
		});

		// Builds a new object directly; the constructor may throw EcmaScriptException, which
		// propagates through getESValue and lookup, and leaves the entry to be retried.
		put(GTBase64.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) throws EcmaScriptException 
      { 
        return new Base64Object(thiz);
			}
		});

		// Both this entry and the next declare EcmaScriptException and pass the object prototype
		// cast to ObjectPrototype.
		put(GTMessageDigest.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) throws EcmaScriptException 
      { 
        return MessageDigestConstructor.initializeConstructor(thiz,(ObjectPrototype) thiz.getObjectPrototype());
			}
		});

		put(GTSecureRandom.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) throws EcmaScriptException 
      { 
        return SecureRandomConstructor.initializeConstructor(thiz,(ObjectPrototype) thiz.getObjectPrototype());
			}
		});

		// Passes the object prototype uncast, unlike the digest and random entries above.
		put(GTReflection.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz)  
      { 
        return GTReflectionObject.constructGTReflectionObject(thiz, thiz.getObjectPrototype());
			}
		});

		// Field and reference-field constructors are initialised from the evaluator alone.
		put(GTField.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz)   
      { 
        return GTFieldConstructor.initializeConstructor(thiz);
			}
		});
		put(GTReferenceField.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz)   
      { 
        return GTReferenceFieldConstructor.initializeConstructor(thiz);
			}
		});
		put(GTProcessType.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz)   
      { 
        return GTProcessTypeConstructor.initializeConstructor(thiz);
			}
		});
		// From here the type-definition entries pass the object prototype uncast to their
		// constructor classes.
		put(GTRecordType.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz)   
      { 
        return GTRecordTypeConstructor.initializeConstructor(thiz, thiz.getObjectPrototype());
			}
		});
		put(GTObjectType.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz)   
      { 
        return GTObjectTypeConstructor.initializeConstructor(thiz, thiz.getObjectPrototype());
			}
		});
		put(GTProcedure.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz)   
      { 
        return GTProcedureConstructor.initializeConstructor(thiz, thiz.getObjectPrototype());
			}
		});
		put(GTVerbSignatureType.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz)   
      { 
        return GTVerbSignatureTypeConstructor.initializeConstructor(thiz, thiz.getObjectPrototype());
			}
		});
		put(GTInterfaceDefinitionType.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz)   
      { 
        return GTInterfaceDefinitionTypeConstructor.initializeConstructor(thiz,thiz.getObjectPrototype());
			}
		});
		put(GTEntityInterfaceType.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz)   
      { 
        return GTEntityInterfaceTypeConstructor.initializeConstructor(thiz,thiz.getObjectPrototype());
			}
		});
		
		// The cache and sorter entries obtain their value from a static constructInstance with the
		// evaluator and the object prototype.
		put(GTCacheManager.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz)   
      { 
        return GTCacheManagerObject.constructInstance(thiz, thiz.getObjectPrototype());
			}
		});
		
		put(GTCache.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz)   
      { 
        return GTCachePrototype.constructInstance(thiz, thiz.getObjectPrototype());
			}
		});

		put(GTSorter.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz)   
      { 
        return GTSorterObject.constructInstance(thiz, thiz.getObjectPrototype());
			}
		});
		
		// These three entries declare EcmaScriptException, so a failed constructInstance reaches
		// lookup's caller and the entry stays unbuilt.
		put(GTJsonConstructor.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) throws EcmaScriptException  
      { 
        return GTJsonConstructor.constructInstance(thiz, thiz.getObjectPrototype());
			}
		});
		
		put(GTZipPrototype.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) throws EcmaScriptException  
      { 
        return GTZipPrototype.constructInstance(thiz, thiz.getObjectPrototype());
			}
		});
		
		put(GTEventPublisherPrototype.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) throws EcmaScriptException  
      { 
        return GTEventPublisherPrototype.constructInstance(thiz, thiz.getObjectPrototype());
			}
		});
		
		
		// Declares EcmaScriptException and passes the uncast object prototype.
		put(GTDiallerManagerConstructor.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz) throws EcmaScriptException   
      { 
        return GTDiallerManagerConstructor.initializeConstructor(thiz, thiz.getObjectPrototype());
			}
		});
		
		// Calls initializeContructor, spelled as the target class declares it.
		put(GTExpandoConstructor.getESClassname(), new ESValueGetter() {
			public ESValue constructESValue(GtEvaluator thiz)   
      { 
        return GTExpandoConstructor.initializeContructor(thiz);
			}
		});

		// Built by initialise with the evaluator and both prototypes.
		put(GTAspectManagerObject.getTypename(), new ESValueGetter() {    
			public ESValue constructESValue(GtEvaluator thiz)   
			{ 
				return GTAspectManagerObject.initialise(thiz, thiz.getObjectPrototype(), thiz.getFunctionPrototype());
			}
		});    

		// The runtime and design-time rule engine entries are separate names, each building its
		// own instance through constructInstance.
		put(GTRuleEngineRuntimePrototype.getTypename(), new ESValueGetter() {    
			public ESValue constructESValue(GtEvaluator thiz) throws EcmaScriptException   
			{ 
				return GTRuleEngineRuntimePrototype.constructInstance(thiz, thiz.getObjectPrototype());
			}
		});    

		put(GTRuleEngineDesigntimePrototype.getTypename(), new ESValueGetter() {    
			public ESValue constructESValue(GtEvaluator thiz) throws EcmaScriptException   
			{ 
				return GTRuleEngineDesigntimePrototype.constructInstance(thiz, thiz.getObjectPrototype());
			}
		});    
		
		// Window and div entries use the same initializeContructor pattern as the expando entry.
		put(GTWindowConstructor.getESClassname(), new ESValueGetter() {    
			public ESValue constructESValue(GtEvaluator thiz) 
			{ 
				return GTWindowConstructor.initializeContructor(thiz); 
			}
		});
		
		put(GTDivConstructor.getESClassname(), new ESValueGetter()    
		{    
			public ESValue constructESValue(GtEvaluator thiz) 
			{ 
				return GTDivConstructor.initializeContructor(thiz); 
			}
		});
		
	}
	
	/**
	 * Resolves a property name to its registered value, building it on first use. Example: the
	 * first lookup(ev, name) for a registered name finds its getter, sees m_object is null, calls
	 * constructESValue(ev) and returns the new value; a second lookup(ev2, name) returns that same
	 * object without calling the builder.
	 */
	public ESValue lookup(GtEvaluator thiz, String propertyName) throws EcmaScriptException 
	{
		ESValue returned = null;
		// The cast holds because the constructor stores only ESValueGetter values; a value of
		// another type put into the map from elsewhere would make this throw ClassCastException.
		ESValueGetter getter = (ESValueGetter)this.get(propertyName);
		// A missing name gives a null getter, so the method returns null for unregistered names
		// instead of throwing.
		if (null != getter)
			returned = getter.getESValue(thiz);
		// May also be null if a registered builder returned null.
		return returned;
	}
	
}
