/*
 * Registers ECMAScript type names against the Java classes that back them, and builds constructor
 * objects for some of those names when a script first asks for one. A static initializer passes
 * each name to the inherited static add exactly once per class load, sometimes with a class and
 * sometimes with null. The instance method lookup tests a requested property name against each
 * constructor class in a fixed order. On the first match it builds that type's constructor from
 * the evaluator's object prototype, keeps it in a field and returns it. A name that no branch
 * matches yields null. Registrations are class-wide, while cached constructors belong to one table
 * instance.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;

import com.norlabex.common.routing.GTCallData;
import com.norlabex.common.routing.GTMediaEndPoint;
import com.norlabex.common.routing.GTMediaSession;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.common.routing.GTSkill;
import com.norlabex.pk.ecmas.extensions.cache.GTCachePrototype;
import com.norlabex.pk.ecmas.extensions.client.CookieDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.client.MetaDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.client.PlatformConfigurationDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.client.WebPlatformConfigurationDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.div.GTDivPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.expando.GTExpandoPrototype;
import com.norlabex.pk.ecmas.extensions.formControls.GTAccordionFormHolderControl;
import com.norlabex.pk.ecmas.extensions.formControls.GTTabbedFormHolderControl;
import com.norlabex.pk.ecmas.extensions.http.GTHttpRequestConstructor;
import com.norlabex.pk.ecmas.extensions.http.GTHttpRequestPrototype;
import com.norlabex.pk.ecmas.extensions.http.GTHttpResponseConstructor;
import com.norlabex.pk.ecmas.extensions.http.GTHttpResponsePrototype;
import com.norlabex.pk.ecmas.extensions.interactions.ESDiallerInteraction;
import com.norlabex.pk.ecmas.extensions.interactions.ESInteraction;
import com.norlabex.pk.ecmas.extensions.interactions.ESInteractionReturnValue;
import com.norlabex.pk.ecmas.extensions.interactions.ESTelephonyInteraction;
import com.norlabex.pk.ecmas.extensions.interactions.ESTextChatInteraction;
import com.norlabex.pk.ecmas.extensions.interactions.ESTextChatMessage;
import com.norlabex.pk.ecmas.extensions.interactions.ESTextChatTranscript;
import com.norlabex.pk.ecmas.extensions.interactions.ESWorkItemInteraction;
import com.norlabex.pk.ecmas.extensions.interactions.GTConnectionDataPrototype;
import com.norlabex.pk.ecmas.extensions.interactions.GTDiallerDataPrototype;
import com.norlabex.pk.ecmas.extensions.interactions.GTTelephonyDataPrototype;
import com.norlabex.pk.ecmas.extensions.interactions.GTTextChatDataPrototype;
import com.norlabex.pk.ecmas.extensions.io.CobolCopybookPrototype;
import com.norlabex.pk.ecmas.extensions.io.CopybookTablePrototype;
import com.norlabex.pk.ecmas.extensions.io.GTBinaryResourceDescriptorConstructor;
import com.norlabex.pk.ecmas.extensions.io.GTBinaryResourceDescriptorPrototype;
import com.norlabex.pk.ecmas.extensions.io.GTBlobConstructor;
import com.norlabex.pk.ecmas.extensions.io.GTBlobPrototype;
import com.norlabex.pk.ecmas.extensions.io.GTEncodingConstructor;
import com.norlabex.pk.ecmas.extensions.jdbc.DatabaseObjectPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.GTBatchSqlObjectPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.GTMultiResultSetObject;
import com.norlabex.pk.ecmas.extensions.jdbc.GTResultSetObject;
import com.norlabex.pk.ecmas.extensions.jdbc.PLSQLTablePrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.StoredProcedureObjectPrototype;
import com.norlabex.pk.ecmas.extensions.jms.JMSDeliveryModeObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSMessageConsumerObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSMessageEnumerationObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSMessageObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSMessageProducerObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSProviderObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSQueueBrowserObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSQueueConnectionFactoryObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSQueueConnectionObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSQueueObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSQueueReceiverObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSQueueSenderObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSQueueSessionObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSTextMessageObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSTopicConnectionFactoryObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSTopicConnectionObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSTopicObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSTopicPublisherObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSTopicSessionObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSTopicSubscriberObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSXAQueueConnectionFactoryObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSXAQueueConnectionObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSXAQueueSessionObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSXASessionObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSXATopicConnectionFactoryObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSXATopicConnectionObject;
import com.norlabex.pk.ecmas.extensions.jms.JMSXATopicSessionObject;
import com.norlabex.pk.ecmas.extensions.jms.JTAXAResourceObject;
import com.norlabex.pk.ecmas.extensions.jms.JTAXidObject;
import com.norlabex.pk.ecmas.extensions.layout.GTLayoutChildFormComponent;
import com.norlabex.pk.ecmas.extensions.layout.GTLayoutContainer;
import com.norlabex.pk.ecmas.extensions.routing.GTRouterInvite;
import com.norlabex.pk.ecmas.extensions.ruleEngine.GTRuleEngineDesigntimePrototype;
import com.norlabex.pk.ecmas.extensions.ruleEngine.GTRuleEngineRuntimePrototype;
import com.norlabex.pk.ecmas.extensions.serviceObject.ServiceObjectPrototype;
import com.norlabex.pk.ecmas.extensions.soap.SoapMessagePrototype;
import com.norlabex.pk.ecmas.extensions.soap.SoapObjectPrototype;
import com.norlabex.pk.ecmas.extensions.util.GTCollectionObject;
import com.norlabex.pk.ecmas.extensions.util.GTEnumerationObject;
import com.norlabex.pk.ecmas.extensions.util.GTHtmlParserConstructor;
import com.norlabex.pk.ecmas.extensions.util.GTHtmlParserImpl;
import com.norlabex.pk.ecmas.extensions.util.GTHtmlParserUtilsConstructor;
import com.norlabex.pk.ecmas.extensions.util.GTHtmlParserUtilsPrototype;
import com.norlabex.pk.ecmas.extensions.util.GTMapConstructor;
import com.norlabex.pk.ecmas.extensions.util.GTMapPrototype;
import com.norlabex.pk.ecmas.extensions.util.GTMessageCatalogueConstructor;
import com.norlabex.pk.ecmas.extensions.util.GTNameValuePairPrototype;
import com.norlabex.pk.ecmas.extensions.util.GTRegularExpressionMatchObject;
import com.norlabex.pk.ecmas.extensions.util.GTRegularExpressionObject;
import com.norlabex.pk.ecmas.extensions.util.GTRegularExpressionSyntaxObject;
import com.norlabex.pk.ecmas.extensions.util.GTTimerConstructor;
import com.norlabex.pk.ecmas.extensions.util.GTTimerPrototype;
import com.norlabex.pk.ecmas.extensions.util.IteratorDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.UnitTestProcessPrototype;
import com.norlabex.pk.ecmas.extensions.util.VirtualRecordPrototype;
import com.norlabex.pk.ecmas.extensions.window.GTWindowPrototype;
import com.norlabex.pk.ecmas.extensions.workflow.GTWClientObject;
import com.norlabex.pk.ecmas.extensions.workflow.GTWorkflowActivityObject;
import com.norlabex.pk.ecmas.extensions.workflow.GTWorkflowMessageObject;
import com.norlabex.pk.ecmas.extensions.workflow.WorkflowPrototype;
import com.norlabex.pk.ecmas.extensions.xsd.XSIParserObject;

import java.io.Serializable;

/**
 * Adds per-instance constructor caches on top of the inherited table. The unqualified add calls in
 * the static initializer resolve to the superclass, because this class declares no add of its own.
 * Because it is Serializable, default Java serialization writes every non-static, non-transient
 * field, and here those are the cached constructors. The static registrations are not part of an
 * instance's serialized form; the initializer records them again when the class is loaded in the
 * receiving JVM.
 */
public class InternalObjectsLookUpTable extends InternalObjectsLookUpTableBase implements Serializable
{
   /**
    * A fixed value stops Java serialization from deriving the stream identifier from the class
    * shape. Adding a cached-constructor field therefore does not by itself break reading older
    * streams: the new field simply reads back as null, which lookup treats as not yet built.
    */
   private static final long serialVersionUID = 1L;
   
   /**
    * Each field caches the one constructor object that lookup builds for its type. It stays null
    * until lookup first matches that type, and from then on this instance returns the same object
    * on every match. These are instance fields, so two table instances each build their own
    * constructors.
    */
   private GTPermissionEnumerationConstructor gtpermissionenumeration;
   /**
    * The static table below registers the name GTHttpRequest with GTHttpRequestPrototype, but
    * lookup never reads that table. A type that lookup serves therefore needs both a field here
    * and a branch in lookup, and its registration in the initializer is a separate step.
    */
   private GTHttpRequestConstructor gthttprequest;
   private GTDynamicListViewConstructor gtdynamiclistview;
   private GTEntityInterfaceTypeConstructor gtentityinterfacetype;
   private GTNameValuePairConstructor gtnamevaluepair;
   private GTLogConstructor gtlog;
   private GTGroupConstructor gtgroup;
   private GTPopupQuestionConstructor gtpopupquestion;
   private GTHtmlParserUtilsConstructor gthtmlparserutils;
   private GTRecordTypeConstructor gtrecordtype;
   private GTObjectViewFieldConstructor gtobjectviewfield;
   private GTPermissionMapConstructor gtpermissionmap;
   private GTSoapFaultObjectConstructor gtsoapfaultobject;
   private GTTimerConstructor gttimer;
   private GTInterfaceDefinitionTypeConstructor gtinterfacedefinitiontype;
   private GTDataZoneConstructor gtdatazone;
   /**
    * The initializer registers GTMessageCatalogue with a null class, yet this field and its branch
    * in lookup still give that type a constructor. The null entry in the table has no effect on
    * what lookup builds.
    */
   private GTMessageCatalogueConstructor gtmessagecatalogue;
   /**
    * The same holds for the fields gtencryption, gtaccessibility, gtsecurity, gtencoding,
    * gtindexing and gttextalignment. Each of their names is registered below with a null class, so
    * for these types the table supplies no class and this field is the only object this class
    * keeps for them.
    */
   private GTEncryptionConstructor gtencryption;
   private GTAccessibilityConstructor gtaccessibility;
   private GTParagraphObjectConstructor gtparagraphobject;
   private GTPermissionConstructor gtpermission;
   private GTBizTalkConstructor gtbiztalk;
   private GTSecurityConstructor gtsecurity;
   private GTHtmlParserConstructor gthtmlparser;
   private GTParagraphContentConstructor gtparagraphcontent;
   private GTMapConstructor gtmap;
   private GTHttpResponseConstructor gthttpresponse;
   private GTAgentConstructor gtagent;
   private GTReferenceFieldConstructor gtreferencefield;
   private GTBlobConstructor gtblob;
   private GTEncodingConstructor gtencoding;
   private GTObjectViewDefinitionConstructor gtobjectviewdefinition;
   private GTFieldConstructor gtfield;
   private GTVerbSignatureTypeConstructor gtverbsignaturetype;
   private GTProcessTypeConstructor gtprocesstype;
   private GTProcedureConstructor gtprocedure;
   private GTObjectTypeConstructor gtobjecttype;
   private GTBinaryResourceDescriptorConstructor gtbinaryresourcedescriptor;
   private GTStringBuilderConstructor gtstringbuilder;
   private GTPopupMessageConstructor gtpopupmessage;
   private GTIndexingConstructor gtindexing;
   private GTDisplayMessageConstructor gtdisplaymessage;
   private GTMessagePackageConstructor gtmessagepackage;
   private GTListColumnConstructor gtlistcolumn;
   private GTDecimalConstructor gtdecimal;
   private GTTextAlignmentConstructor gttextalignment;

   /**
    * Runs once, when the class is initialized, which happens before any instance exists and so
    * before lookup can run. Because add is static, every entry is recorded at class level and
    * shared by all instances. Every call here passes false as its third argument. Entries are not
    * grouped by area: JMS, telephony, form-control and data entries are interleaved.
    */
   static
   {
      // A null second argument registers the name with no backing class from this table. Array is
      // the first of many such entries.
      add("Array", null, false);
      add("GTPermissionEnumeration", GTPermissionEnumerationPrototype.class, false);
      add("GTHttpRequest", GTHttpRequestPrototype.class, false);
      // Form-control entries register the control class itself, not a Prototype class.
      // GTComboControl is registered under a name identical to its class name.
      add("GTComboControl", GTComboControl.class, false);
      // Here the registered name and the class name differ: the name GTTreeComponent maps to the
      // class GTTreeControl. Searching this table for the class name as a string will not find the
      // entry.
      add("GTTreeComponent", GTTreeControl.class, false);      
      add("GTDataGraphProcess", DataGraphProcessDefinitionPrototype.class, false);
      add("GTTimerRule", TimerRulePrototype.class, false);
      add("GTClient", null, false);
      add("GTFormControl", GTFormControl.class, false);
      add("GTDynamicListView", GTDynamicListViewPrototype.class, false);
      // GTVerbSignature itself is registered with null, while GTVerbSignatureType further down has
      // both a prototype class and a cached constructor in lookup.
      add("GTVerbSignature", null, false);
      
      // The jdbc result-set objects are registered directly under GT names. GTResultSet appears
      // further down, next to GTHttpResponse.
      add("GTMultiResultSet", GTMultiResultSetObject.class, false);

      add("GTEntityInterfaceType", GTEntityInterfaceTypePrototype.class, false);
      
      // Each JMS name is its class name without the trailing Object; for example,
      // JMSQueueConnection maps to JMSQueueConnectionObject. JMSXAConnectionFactory and
      // JMSXAConnection break this pattern because they are registered with null.
      add("JMSQueueConnection", JMSQueueConnectionObject.class, false);
      add("GTCookie", CookieDefinitionPrototype.class, false);
      // GTMediaSession, GTPhone, GTPhoneCall, GTMediaEndPoint, GTCallData and GTSkill register
      // classes from com.norlabex.common.routing directly rather than an extension prototype. Moving
      // or renaming those routing classes changes this table as well.
      add("GTMediaSession",GTMediaSession.class,false);
      add("JMSQueueBrowser", JMSQueueBrowserObject.class, false);
      // For prototype-backed entries, the name is usually GT plus the prototype class name without
      // Prototype; for example, GTProcessRunner maps to ProcessRunnerPrototype. Some classes also
      // carry Definition, as in GTProcess mapping to ProcessDefinitionPrototype.
      add("GTProcessRunner", ProcessRunnerPrototype.class, false);
      add("GTCampaignProcess", CampaignProcessPrototype.class, false);
      add("GTNameValuePair", GTNameValuePairPrototype.class, false);
      add("JMSTopicConnection", JMSTopicConnectionObject.class, false);
      add("GTStoredProcedure", StoredProcedureObjectPrototype.class, false);
      add("GTObjectHolder",GTObjectHolderControl.class,false);
      add("GTPhone",GTPhone.class,false);
      add("GTRegularExpression",GTRegularExpressionObject.class,false);
      add("GTDiallerManager",null,false);
      add("GTFormHolderControl",GTFormHolderControl.class,false);
      
      // JMSXASession registers the XA session object, while the queue-specific and topic-specific
      // XA sessions have entries of their own further down.
      add("JMSXASession", JMSXASessionObject.class, false);
      
      add("GTPluginProcess", PluginProcessPrototype.class, false);
      add("GTWindow", GTWindowPrototype.class, false);
      add("GTLog", GTLogPrototype.class, false);
      add("GTVerbRunner", null, false);
      
      add("JTAXAResource", JTAXAResourceObject.class, false);
      add("GTPlatformProperties", null, false);
      add("GTGroup", GTGroupPrototype.class, false);
      add("GTBase64", null, false);
      add("GTPopupQuestion", GTPopupQuestionPrototype.class, false);
      add("GTSoapObject", SoapObjectPrototype.class, false);
      add("GTHtmlParserUtils", GTHtmlParserUtilsPrototype.class, false);
      
      // Every dialogue-extension name in this table, from this one through GTDialogueExtension
      // near the end, is registered with a null class.
      add("GTOutputDialogueExtension",null,false);
      add("GTPluginStructureNode", null, false);
      
      add("JMSXATopicConnection", JMSXATopicConnectionObject.class, false);
      add("JMSXATopicConnectionFactory", JMSXATopicConnectionFactoryObject.class, false);
      
      // The name is registered exactly as spelled, with a lowercase xs after the GT prefix, unlike
      // the capitalized words in the other names.
      add("GTxsSimpleType",null,false);
      add("GTForm", FormPrototype.class, false);
      
      add("JMSXATopicSession", JMSXATopicSessionObject.class, false);
      add("GTCollection", GTCollectionObject.class, false);
      add("GTRecordType", GTRecordTypePrototype.class, false);
      add("GTRecognitionGrammarManager",null,false);
      
      add("GTAlertAction", AlertActionPrototype.class, false);
      add("GTListControl", GTListControl.class, false);
      add("GTUnitTestProcess", UnitTestProcessPrototype.class, false);
      add("GTObjectViewField", GTObjectViewFieldPrototype.class, false);
      add("GTListIterator",null,false);
      // Interaction entries pair a GT name with a class carrying an ES prefix; for example,
      // GTTextChatInteraction maps to ESTextChatInteraction.
      add("GTTextChatInteraction",ESTextChatInteraction.class,false);
      add("GTCacheManager",null,false);
      add("GTRemotePluginStructureMonitorConnection",null,false);
      add("GTProcess", ProcessDefinitionPrototype.class, false);
      add("GTRuleEngineDesigntime", GTRuleEngineDesigntimePrototype.class, false);
      add("GTServiceObject", ServiceObjectPrototype.class, false);
      
      add("GTRepository",null,false);
      add("GTRemoteTree",null,false);
      // This entry points at an Implementation class rather than a Prototype class. The same name
      // also has its own branch and cached field in lookup.
      add("GTPermissionMap", GTPermissionMapImplementation.class, false);
      add("GTLayoutContainer",GTLayoutContainer.class,false);
      add("GTTextChatMessage", ESTextChatMessage.class,false);
      add("GTSoapFaultObject", GTSoapFaultObjectPrototype.class,false);
      add("GTTelephonyInteraction", ESTelephonyInteraction.class,false);
      
      add("JMSTopic", JMSTopicObject.class, false);
      add("JMSTextMessage", JMSTextMessageObject.class, false);
      add("JMSTopicSession", JMSTopicSessionObject.class, false);
      add("GTTimer",GTTimerPrototype.class,false);
      add("GTExpando",GTExpandoPrototype.class,false);
      
      add("GTWClient",GTWClientObject.class,false);
      add("GTWorkItemInteraction",ESWorkItemInteraction.class,false);
      
      // GTType maps to TypeDefinitionPrototype, following the Definition naming pattern used by
      // GTProcess, GTRecord, GTObject and GTEvent.
      add("GTType", TypeDefinitionPrototype.class, false);
      add("GTTextFieldControl", GTTextFieldControl.class, false);
      add("JMSXAQueueConnectionFactory", JMSXAQueueConnectionFactoryObject.class, false);
      add("GTInteractionManager",null,false);
      
      add("JMSTopicPublisher", JMSTopicPublisherObject.class, false);
      add("GTWriter",null,false);
      add("GTInterfaceDefinitionType", GTInterfaceDefinitionTypePrototype.class, false);
      
      add("GTDataZone", GTDataZonePrototype.class, false);
      add("GTWorkflowActivity", GTWorkflowActivityObject.class, false);
      add("GTMessageCatalogue",null,false);
      add("GTTextLabelControl", GTTextLabelControl.class, false);
      
      add("GTAssignAction", AssignActionPrototype.class, false);
      add("GTEncryption",null,false);
      add("JMSMessage", JMSMessageObject.class,false);
      add("GTLocale",null,false);
      add("GTLMConfiguration",null,false);
      add("GTEventAction", EventActionPrototype.class, false);      
      add("GTAccessibility",null,false);
      add("GTEnumeration", GTEnumerationObject.class,false);
      add("GTBrokerCommand",null,false);
      add("GTParagraphObject", GTParagraphObjectPrototype.class, false);
      add("GTCobolCopybookTable", CopybookTablePrototype.class, false);
      add("GTPhoneCall",GTPhoneCall.class,false);
      add("JMSDeliveryMode", JMSDeliveryModeObject.class,false);
      add("GTCache", GTCachePrototype.class, false);
      add("GTVXMLAnalyticProvider",null,false);
      add("GTRecordingProperties",null,false);
      add("GTCallTransferProperties",null,false);
      add("GTMeta", MetaDefinitionPrototype.class, false);
      add("GTPluginStructureRunner",null,false);
      add("GTRouter",null,false);
      add("GTPermission", GTPermissionPrototype.class, false);
      add("GTSecureRandom", SecureRandomPrototype.class,false);
      add("JMSQueueSession", JMSQueueSessionObject.class, false);
      add("GTBizTalk", GTBizTalkPrototype.class, false);
      add("GTSecurity",null,false);
      add("GTQuestion", QuestionPrototype.class, false);     
      // The name GTHtmlParser maps to the class GTHtmlParserImpl. The constructor that lookup
      // builds for this type comes from GTHtmlParserConstructor, which is a separate class.
      add("GTHtmlParser", GTHtmlParserImpl.class, false);
      add("GTLayoutHints",null,false);
      add("GTRuleEngineRuntime", GTRuleEngineRuntimePrototype.class, false);
      add("GTBroker",null,false);
      add("GTFormDialogueExtension",null,false);
      add("JMSTopicSubscriber", JMSTopicSubscriberObject.class, false);
      add("GTEnumerationSubtype",null,false);
      add("GTNumberFormat",null,false);
      add("GTParagraphContent", GTParagraphContentPrototype.class, false);
      add("GTSorter",null,false);
      add("GTMediaEndPoint",GTMediaEndPoint.class,false);
      // GTRouterInvite comes from the extension routing package. The neighbouring GTMediaEndPoint,
      // and the other routing names covered by the earlier comment, come from the common routing
      // package instead.
      add("GTRouterInvite",GTRouterInvite.class,false);
      add("GTDatabaseConnection",null,false);
      add("GTInteractionReturnValue", ESInteractionReturnValue.class, false);
      add("GTMap", GTMapPrototype.class, false);
      add("JMSQueueConnectionFactory", JMSQueueConnectionFactoryObject.class, false);
      add("JMSMessageEnumeration", JMSMessageEnumerationObject.class, false);   
      add("GTRecord", RecordDefinitionPrototype.class, false);
      // The two configuration names map to different prototype classes: GTPlatformConfiguration to
      // PlatformConfigurationDefinitionPrototype and GTWebConfiguration to
      // WebPlatformConfigurationDefinitionPrototype.
      add("GTPlatformConfiguration", PlatformConfigurationDefinitionPrototype.class, false);   
      add("GTWebConfiguration", WebPlatformConfigurationDefinitionPrototype.class, false); 
      add("GTJson",null,false);
      add("GTXSIParser", XSIParserObject.class, false);
      add("GTRemoteFormHolder",null,false);
      add("GTBatchSqlObject",GTBatchSqlObjectPrototype.class,false);
      add("JMSXAQueueConnection", JMSXAQueueConnectionObject.class, false);
      add("GTAnalyticProvider",null,false);
      add("GTStream",null,false); 
      add("JMSProvider", JMSProviderObject.class, false);
      add("GTCallData", GTCallData.class, false);   
      add("GTHttpResponse", GTHttpResponsePrototype.class, false); 
      add("GTResultSet", GTResultSetObject.class, false);
      add("GTTextChatTranscript", ESTextChatTranscript.class, false);
      add("GTReflection",null,false);   
      add("JTAXid", JTAXidObject.class, false);      
      add("GTRegularExpressionMatch", GTRegularExpressionMatchObject.class, false);   
      add("GTTextFieldDialogueExtension",null,false);
      add("GTConnectionData", GTConnectionDataPrototype.class, false);   
      add("GTRuleBookProcess",null,false);
      add("GTDiallerInteraction", ESDiallerInteraction.class, false);      
      add("GTAgent", GTAgentPrototype.class, false);
      add("GTReferenceField", GTReferenceFieldPrototype.class, false);   
      add("GTDiallerData", GTDiallerDataPrototype.class, false);
      add("JMSQueueSender", JMSQueueSenderObject.class, false);
      add("GTBlob", GTBlobPrototype.class, false);
      add("GTEscalateAction",null,false);
      add("GTIntegrationObject",null,false);
      add("GTEncoding",null,false);
      add("GTDataAdapter",null,false);
      // The registered name is GTLayoutChild, while the class is GTLayoutChildFormComponent, so
      // the name and the class name differ.
      add("GTLayoutChild", GTLayoutChildFormComponent.class, false);
      add("GTBrokerAttribute", null, false);
      add("GTObjectViewDefinition", GTObjectViewDefinitionPrototype.class, false);
      add("JMSMessageConsumer", JMSMessageConsumerObject.class, false);
      add("GTTabbedFormHolderControl", GTTabbedFormHolderControl.class, false);
      add("GTException", ExceptionDefinitionPrototype.class, false);
      add("GTField", GTFieldPrototype.class, false);
      // GTTimerComponent maps to the control class GTTimerControl. GTTimer, earlier in the table,
      // maps to GTTimerPrototype and also has a constructor in lookup.
      add("GTTimerComponent", GTTimerControl.class, false);
      add("GTActionDialogueExtension",null,false);
      add("GTPBX",null,false);
      add("GTTextLabelDialogueExtension",null,false);
      add("GTMetricProvider",null,false);
      add("GTVerbSignatureType", GTVerbSignatureTypePrototype.class, false);
      add("GTTelephonyData", GTTelephonyDataPrototype.class, false);
      add("GTFormParagraphControl", GTFormParagraphControl.class, false);
      add("GTRuleBook",RuleBookPrototype.class,false);
      add("GTZip",null,false);
      add("GTProcessType", GTProcessTypePrototype.class, false);
      add("GTPluginStructure",PluginStructurePrototype.class,false);
      add("GTWebLinkControl", GTWebLinkControl.class, false);
      add("GTMessageFormat",null,false);
      add("GTProcedure", GTProcedurePrototype.class, false);
      // Unlike most JMS names, the generic XA connection factory is registered with a null class;
      // the queue and topic XA factories have object classes.
      add("JMSXAConnectionFactory",null,false);
      add("JMSMessageProducer", JMSMessageProducerObject.class, false);
      add("JMSXAQueueSession", JMSXAQueueSessionObject.class, false);
      add("GTPluginContext",PluginContextPrototype.class,false);      
      add("GTObjectType", GTObjectTypePrototype.class, false);
      add("GTTreeNode", GTTreeNodeControl.class, false);
      add("GTBinaryResourceDescriptor", GTBinaryResourceDescriptorPrototype.class, false);
      add("GTLayoutManagerObject",null,false);
      add("GTMessageDigest", MessageDigestPrototype.class, false);
      add("GTDisplay",null,false);      
      add("GTWorkflow", WorkflowPrototype.class, false);
      add("GTFormControl",GTFormControl.class,false);      
      add("GTStringBuilder", GTStringBuilderPrototype.class, false);
      // GTLabel registers GTFormControl, the same class registered under the name GTFormControl.
      // One class can therefore sit behind several names.
      add("GTLabel", GTFormControl.class, false);
      add("GTPopupMessage", GTPopupMessagePrototype.class, false);
      add("JMSXAConnection", null, false);
      add("GTCobolCopybook", CobolCopybookPrototype.class, false);

      add("GTDateFormat", null, false);
      add("GTSkill", GTSkill.class, false);
      add("GTButtonControl", GTButtonControl.class, false);
      add("GTObject", ObjectDefinitionPrototype.class, false);
      add("GTSoapParser",null,false);
      add("GTIndexing", null, false);
      add("GTInputDialogueExtension",null,false);
      add("GTEventPublisher",null,false);
      add("GTSystem",null,false);      
      add("GTDisplayMessage", GTDisplayMessagePrototype.class, false);
      add("GTDatabaseObject", DatabaseObjectPrototype.class, false);  
      add("GTEvent", EventDefinitionPrototype.class, false);         
      add("GTAspectManager",null,false);
      add("GTCustomComponent", GTCustomComponent.class, false);     
      add("GTMenuItem",null,false);
      add("GTRemotePluginStructureConnection",null,false);
      add("GTRemotePluginStructureRunner",null,false);
      add("GTFormProcess", FormProcessPrototype.class, false);
      add("GTVirtualRecord", VirtualRecordPrototype.class, false);
      add("GTMessagePackage", GTMessagePackagePrototype.class, false);
      add("GTPrintFormat",null,false);
      add("GTAllPrompts",null,false);
      add("GTSoapMessage", SoapMessagePrototype.class, false);
      add("GTInteraction", ESInteraction.class, false);
      add("JMSQueue", JMSQueueObject.class, false);
      add("GTWSystem",null,false);
      // The remote plugin-structure names are mostly registered with null. This is the only one of
      // them given a class here.
      add("GTRemotePluginStructure", RemotePluginStructureObject.class,false);
      add("GTList", ListDefinitionPrototype.class, false);
      add("GTTextChatData",GTTextChatDataPrototype.class,false);
      add("GTRegularExpressionSyntax", GTRegularExpressionSyntaxObject.class, false);
      add("JMSQueueReceiver", JMSQueueReceiverObject.class, false);
      add("GTListColumn", GTListColumnPrototype.class, false);
      add("GTDialogueExtension",null,false);
      add("GTAccordionFormHolderControl",GTAccordionFormHolderControl.class,false);
      
      // GTIterator has a prototype class, while GTListIterator, registered earlier, has null.
      add("GTIterator",IteratorDefinitionPrototype.class,false);
      
      add("GTLayoutObject",null,false);
      add("GTFetch",FetchPrototype.class,false);      
      add("GTWorkflowMessage",GTWorkflowMessageObject.class,false);
      add("GTDiv",GTDivPrototype.class,false);
      add("GTPLSQLTable",PLSQLTablePrototype.class,false);
      // GTDecimal is both registered here with a prototype and served by a cached constructor in
      // lookup.
      add("GTDecimal",GTDecimalPrototype.class,false);
      add("GTAttribute",null,false);      
      add("GTSessionData",GTSessionDataPrototype.class,false);
      add("GTRule",RulePrototype.class,false);
      add("GTMainScreenProcess",MainScreenProcessPrototype.class, false);
      add("JMSTopicConnectionFactory",JMSTopicConnectionFactoryObject.class,false);
      // This is the last registration. GTTextAlignment has a null class here, but it is also the
      // final branch tested in lookup.
      add("GTTextAlignment",null,false);
   }

   /**
    * Returns the cached constructor for the first branch whose matcher accepts propertyName.
    * Branches are tested strictly top to bottom, and hash is passed unchanged to every matcher. If
    * a name matches nothing, all branches are tried and the method returns null rather than
    * throwing, so callers must handle null. Only the evaluator from the call that first builds a
    * type's constructor is used for that type; later calls that receive a different evaluator
    * still get the object built from the first one.
    */
   public ESValue lookup(GtEvaluator evaluator, String propertyName, int hash)
   {
       // Lazily creates and caches the constructor object whose type name matches the property
       if(GTPermissionEnumerationConstructor.matchesTypename(propertyName,hash))
       {
    	  // The null check is the only guard before building. If the cast of getObjectPrototype's
    	  // result or initializeConstructor throws, the assignment never happens and the field
    	  // stays null, so the next matching call tries again. If initializeConstructor returns
    	  // null, this branch returns null, which looks the same as an unmatched name.
    	  if(gtpermissionenumeration == null)
    		  gtpermissionenumeration = GTPermissionEnumerationConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtpermissionenumeration;
       }
       else if(GTHttpRequestConstructor.matchesTypename(propertyName,hash))
       {
    	   // The braces here only change the layout; this branch behaves like every other one. The
    	   // constructor cached here is separate from the GTHttpRequestPrototype registration.
    	   if(gthttprequest == null)
    	   {
    		  gthttprequest = GTHttpRequestConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype()); 
    	   }
    	   return gthttprequest;
       }
       else if(GTDynamicListViewConstructor.matchesTypename(propertyName,hash))
       {
    	   if(gtdynamiclistview == null)
    		   gtdynamiclistview = GTDynamicListViewConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype()); 
    	   return gtdynamiclistview;
       }
       else if(GTEntityInterfaceTypeConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtentityinterfacetype == null)
    		  gtentityinterfacetype = GTEntityInterfaceTypeConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtentityinterfacetype;
       }
       else if(GTNameValuePairConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtnamevaluepair == null)
    		  gtnamevaluepair = GTNameValuePairConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype()); 
    	  return gtnamevaluepair;
       }
       else if(GTLogConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtlog == null)
    		  gtlog = GTLogConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtlog;
       }
       else if(GTGroupConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtgroup == null)
    		  gtgroup = GTGroupConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtgroup;
       }
       else if(GTPopupQuestionConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtpopupquestion == null)
    		  gtpopupquestion = GTPopupQuestionConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtpopupquestion;
       }
       else if(GTHtmlParserUtilsConstructor.matchesTypename(propertyName,hash))
       {
    	  // GTHtmlParserUtils is tested here, well before GTHtmlParser further down. If two
    	  // matchers ever accept the same name, the branch that comes first wins, so reordering
    	  // branches can change which constructor is returned.
    	  if(gthtmlparserutils == null)
    		  gthtmlparserutils = GTHtmlParserUtilsConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gthtmlparserutils;
       }
       else if(GTRecordTypeConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtrecordtype == null)
    		  gtrecordtype = GTRecordTypeConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtrecordtype;
       }
       else if(GTObjectViewFieldConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtobjectviewfield == null)
    		  gtobjectviewfield = GTObjectViewFieldConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtobjectviewfield;
       }
       else if(GTPermissionMapConstructor.matchesTypename(propertyName,hash))
       {
    	  // GTPermissionEnumeration, at the top, and GTPermissionMap, here, are both tested before
    	  // GTPermission. The first-match rule applies to these related names as well.
    	  if(gtpermissionmap == null)
    		  gtpermissionmap = GTPermissionMapConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtpermissionmap;
       } 
       else if(GTSoapFaultObjectConstructor.matchesTypename(propertyName,hash))
        {
     	  if(gtsoapfaultobject == null)
     		  gtsoapfaultobject = GTSoapFaultObjectConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
     	  return gtsoapfaultobject;
        }
       else if(GTTimerConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gttimer == null)
    		  gttimer = GTTimerConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gttimer;
       }
       else if(GTInterfaceDefinitionTypeConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtinterfacedefinitiontype == null)
    		  gtinterfacedefinitiontype = GTInterfaceDefinitionTypeConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtinterfacedefinitiontype;
       }
       else if(GTDataZoneConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtdatazone == null)
    		  gtdatazone = GTDataZoneConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtdatazone;
       }
       else if(GTMessageCatalogueConstructor.matchesTypename(propertyName,hash))
       {
    	  // The initializer registers this name with a null class, but lookup never consults that
    	  // table, so a matching name is still served a constructor from this branch.
    	  if(gtmessagecatalogue == null)
    		  gtmessagecatalogue = GTMessageCatalogueConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtmessagecatalogue;
       } 
       else if(GTEncryptionConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtencryption == null)
    		  gtencryption = GTEncryptionConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtencryption;
       }
       else if(GTAccessibilityConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtaccessibility == null)
    		  gtaccessibility = GTAccessibilityConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtaccessibility;
       } 
       else if(GTParagraphObjectConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtparagraphobject == null)
    		  gtparagraphobject = GTParagraphObjectConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtparagraphobject;
       }
       else if(GTPermissionConstructor.matchesTypename(propertyName,hash))
       {
    	  // A name reaches this test only after every earlier matcher, including both
    	  // permission-related ones above, has rejected it.
    	  if(gtpermission == null)
    		  gtpermission = GTPermissionConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtpermission;
       }
       else if(GTBizTalkConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtbiztalk == null)
    		  gtbiztalk = GTBizTalkConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtbiztalk;
       }
       else if(GTSecurityConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtsecurity == null)
    		  gtsecurity = GTSecurityConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtsecurity;
       }
       else if(GTHtmlParserConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gthtmlparser == null)
    		  gthtmlparser = GTHtmlParserConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gthtmlparser;
       }
       else if(GTParagraphContentConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtparagraphcontent == null)
    		  gtparagraphcontent = GTParagraphContentConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtparagraphcontent;
       }
       else if(GTMapConstructor.matchesTypename(propertyName,hash))
       {
    	  // Example: for a name that only GTMapConstructor accepts, the 25 earlier matchers each
    	  // run and reject it. Then gtmap is null, so initializeConstructor builds the constructor
    	  // and stores it. A second call with the same name repeats the 25 rejections but skips
    	  // initialization and returns the stored object.
    	  if(gtmap == null)
    		  gtmap = GTMapConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtmap;
       }
       else if(GTHttpResponseConstructor.matchesTypename(propertyName,hash))
       {
    	  // The HTTP response branch is not next to the HTTP request branch; the order of branches
    	  // does not follow package or topic, so insert new branches with the first-match rule in
    	  // mind.
    	  if(gthttpresponse == null)
    		  gthttpresponse = GTHttpResponseConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gthttpresponse;
       }
       else if(GTAgentConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtagent == null)
    		  gtagent = GTAgentConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtagent;
       }
       else if(GTReferenceFieldConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtreferencefield == null)
    		  gtreferencefield = GTReferenceFieldConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtreferencefield;
       }
       else if(GTBlobConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtblob == null)
    		  gtblob = GTBlobConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtblob;
       }
       else if(GTEncodingConstructor.matchesTypename(propertyName,hash))
       {
    	  // GTEncoding is registered with null in the static table, yet this branch builds and
    	  // caches a constructor for it.
    	  if(gtencoding == null)
    		  gtencoding = GTEncodingConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtencoding;
       }
       else if(GTObjectViewDefinitionConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtobjectviewdefinition == null)
    		  gtobjectviewdefinition = GTObjectViewDefinitionConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtobjectviewdefinition;
       }
       else if(GTFieldConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtfield == null)
    		  gtfield = GTFieldConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtfield;
       }
       else if(GTVerbSignatureTypeConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtverbsignaturetype == null)
    		  gtverbsignaturetype = GTVerbSignatureTypeConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtverbsignaturetype;
       }
       else if(GTProcessTypeConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtprocesstype == null)
    		  gtprocesstype = GTProcessTypeConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtprocesstype;
       }
       else if(GTProcedureConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtprocedure == null)
    		  gtprocedure = GTProcedureConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtprocedure;
       }
       else if(GTObjectTypeConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtobjecttype == null)
    		  gtobjecttype = GTObjectTypeConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtobjecttype;
       }
       else if(GTBinaryResourceDescriptorConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtbinaryresourcedescriptor == null)
    		  gtbinaryresourcedescriptor = GTBinaryResourceDescriptorConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtbinaryresourcedescriptor;
       }
       else if(GTStringBuilderConstructor.matchesTypename(propertyName,hash))
       {
    	  // Every branch costs the same: one matcher call, a null check, and at most one
    	  // initialization per instance.
    	  if(gtstringbuilder == null)
    		  gtstringbuilder = GTStringBuilderConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtstringbuilder;
       }       
       else if(GTPopupMessageConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtpopupmessage == null)
    		  gtpopupmessage = GTPopupMessageConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtpopupmessage;
       }
       else if(GTIndexingConstructor.matchesTypename(propertyName,hash))
       {
    	  // GTIndexing is another null-class registration that still gets a constructor here.
    	  if(gtindexing == null)
    		  gtindexing = GTIndexingConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtindexing;
       }
       else if(GTDisplayMessageConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtdisplaymessage == null)
    		  gtdisplaymessage = GTDisplayMessageConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtdisplaymessage;
       }
       else if(GTMessagePackageConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtmessagepackage == null)
    		  gtmessagepackage = GTMessagePackageConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtmessagepackage;
       }
       else if(GTListColumnConstructor.matchesTypename(propertyName,hash))
       {
    	  if(gtlistcolumn == null)
    		  gtlistcolumn = GTListColumnConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtlistcolumn;
       }
       else if(GTDecimalConstructor.matchesTypename(propertyName,hash))
       {
    	  // The constructor built here is cached separately from the GTDecimalPrototype class
    	  // registered for the same name.
    	  if(gtdecimal == null)
    		  gtdecimal = GTDecimalConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gtdecimal;
       }
       else if(GTTextAlignmentConstructor.matchesTypename(propertyName,hash))
       {
    	  // This is the final branch. A name rejected by this matcher falls through to the last
    	  // else, and lookup returns null.
    	  if(gttextalignment == null)
    		  gttextalignment = GTTextAlignmentConstructor.initializeConstructor(evaluator,(ObjectPrototype)evaluator.getObjectPrototype());
    	  return gttextalignment;
       }
       else
    	   return null;
   }
}
