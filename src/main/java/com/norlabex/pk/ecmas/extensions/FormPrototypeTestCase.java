/*
 * Supplies shared fixtures for form prototype tests. setUp installs a test Locator backed by
 * typeDefinitionMap, jMock stubs for the client and its form instance, and a MockGtEvaluator that
 * returns that client; tearDown removes the locator and clears the custom component cache. Helpers
 * build form descriptors holding one list box, custom component or text label. Other helpers turn
 * a Form into a master prototype and an instance prototype on that master, mostly through
 * m_mockEvaluator. Nested stubs give a form prototype with fixed bound-list names and form ID, a
 * session whose only state is the last handled event, and a bare form process prototype.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.api.so.IBrokerSession;
import com.norlabex.common.bpd.base.Combo;
import com.norlabex.common.bpd.base.CustomComponent;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormProcess;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.ListBox;
import com.norlabex.common.bpd.base.ListComponent;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.ReferenceByScope;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.bpd.base.SoapValue;
import com.norlabex.common.bpd.base.StyleObject;
import com.norlabex.common.bpd.base.TextLabel;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.initialise.TestLocator;
import com.norlabex.common.channel.dialogue.DisabledGrammarRulesManager;
import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.comms.IProcessEngineValues;
import com.norlabex.common.comms.IRouterInterface;
import com.norlabex.common.comms.testSuite.TestResults;
import com.norlabex.common.comms.v6server.IV6ServerInterface;
import com.norlabex.common.comms.v6server.IV6ServerRequestHandler;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.kdi.IDataGraphState;
import com.norlabex.common.kdi.IKdiSession;
import com.norlabex.common.kdi.locations.Location;
import com.norlabex.common.kdi.locations.TypeLocation;
import com.norlabex.common.kdi.requests.ProcessState;
import com.norlabex.common.metrics.IMetricProvider;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.interactionManager.ITelephonyChannelProviderInterface;
import com.norlabex.interactionManager.ITextChatChannelProviderInterface;
import com.norlabex.interactionManager.InteractionManagerInterface;
import com.norlabex.pbx.IPBXInterface;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IExecutable;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.extensions.autoGeneration.FormDescriptor;
import com.norlabex.pk.ecmas.extensions.subtypes.GTSubtype;
import com.norlabex.pk.kdi.stack.IStackFrame;
import com.norlabex.pk.nav.BinaryResourceCache;
import com.norlabex.pk.nav.CoverageMap;
import com.norlabex.pk.nav.FormSet;
import com.norlabex.pk.nav.ProcessTreeNode;
import com.norlabex.pk.nav.TopicScopeResolver;
import com.soltedex.aspects.AspectList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jmock.Mock;

/**
 * Subclasses pass the JUnit test name to the constructor. Any helper that reads m_mockEvaluator
 * depends on setUp having run first.
 */
public abstract class FormPrototypeTestCase extends StubbedLogTestCase {

   /**
    * Names and object IDs used by the form builders below. LIST_COMPONENT_NAME and
    * COMBO_COMPONENT_NAME equal the names TestFormPrototype hands back as bound list names.
    */
   protected static final String LIST_COMPONENT_NAME = "ListBox_1";
   protected static final String CUSTOM_COMPONENT_NAME = "TestCustomComponent";
   protected static final int LIST_BOX_1_OBJID = 6;
   protected static final int CUSTOM_COMPONENT_OBJID = 8;
   protected static final String COMBO_COMPONENT_NAME = "Combo_1";
   protected static final String FORM_FIELD_NAME = "formField";

   /**
    * Form prototype for tests that need no parent object. The constructor wraps the given form in
    * its own FormConstructor and passes null as the prototype.
    */
   protected static class TestFormPrototype extends FormPrototype {

      private static final long serialVersionUID = 5969309909279508082L;

      public TestFormPrototype(Form form, GtEvaluator evaluator) {
         super(new FormConstructor(null, evaluator, null, form), null, evaluator);
      }

      private static final String COMBO_NAME = "Combo_1";
      private static final String LIST_BOX_NAME = "ListBox_1";

      /**
       * Returns Combo_1 whatever combo is passed, null included, so any bound-list lookup lands on
       * that one name.
       */
      public String getBoundListName(Combo combo) {
         return COMBO_NAME;
      }

      /**
       * Likewise returns ListBox_1 for every list component.
       */
      public String getBoundListName(ListComponent listCmp) {
         return LIST_BOX_NAME;
      }

      /**
       * Fixed at 1, the same value the stubbed getFormID of the client form instance returns in
       * setUp, so both report the same form ID.
       */
      public int getClientFormID() {
         return 1;
      }
   }

   /**
    * Session stub in which nearly every call does nothing or returns null, false or zero.
    * handleEvent and getEvent are the only pair with an effect, letting a test read back the event
    * the code under test handed over.
    */
   static protected class TestKernelSession implements IGtEvaluatorClient {
      

      /**
       * Last event passed to handleEvent. Each call overwrites it, and it stays null until the
       * first call.
       */
      private IEvent event;

      public void logEcmaException(EcmaScriptException ese) {
      
      }

      public ProcessTreeNode getBranchingNode() {
         
         return null;
      }

	  public void requestExit() {}

      public ESValue[] getInitialArguments() {
         
         return null;
      }

      public IEcmascriptProcess getTopProcess() {
         
         return null;
      }

      public IEcmascriptProcess getCallingEcmaProcess() {
         
         return null;
      }

	  public boolean metricLoggingEnabledAndInstantiated() {
	 
		return false;
	  }

	  public IMetricProvider getMetricProvider() {
	 
		return null;
	  }

	  public void clearEventCache() {
	 
	  
	  }

	  public String getUsername() {
	 
		return null;
	  }

	  public String getPassword() {
	 
		return null;
	  }

	  public IBrokerSession getBrokerSession() {
	 
		return null;
	  }

	  public IV6ServerInterface getV6ServerInterface() {
		return null;
	  }

      public void setCurrentV6ServerRequestHandler(
            IV6ServerRequestHandler handler) {
         
         
      }

      public void cacheEvent(IEcmascriptEvent event) {
          

      }

      public List getKernelEventQueue() {
          
          return null;
      }

      public void handleEvent(IEvent event) {
         this.event = event;
      }

      public TestResults getTestResultsObject() {
          return null;
      }

      
        public void setFinalResults(ESValue[] finalArguments, Result[] finalFields) {}

        public ISoapMessageResponse getSoapMessageResponse() {
            
            return null;
        }

        public SoapValue getSoapValue(String namespaceURI, String localPart) {
            return null;
        }

        public SoapValue getSoapValue(String logicalUrl) {
            return null;
        }

      public void newTestResultsObject() {

      }
      
      public void pushStackFrame(IStackFrame frame) {
         
         
      }
      
      public IStackFrame peekParentStackFrame() {
         return null;
      }

      /**
       * Declares the checked exceptions of the interface but does nothing and throws nothing.
       */
      public void scheduleProcess(ProcessTreeNode treeNode, boolean setParent)throws EcmaScriptException, SecurityViolationException {
         
      }

      public int getNextUniqueSessionNumber() {
         return 0;
      }

      public void deactivateProcessTree() throws EcmaScriptException {
      }
      
      public void checkDebugRequests(Location location, ProcessState processState) {
         
      }

      public int getNextFormID() {
         return 0;
      }

      public int getOid() {
         return 0;
      }

	public void beginTransaction(IEcmascriptProcess pr) {
		
	}

	public void commitTransaction(IEcmascriptProcess pr) {
		
	}

	public boolean inTransaction() {
		return false;
	}

	public boolean isAuthorised(ProcessDefinition procdef) {
		return false;
	}

	public void rollbackTransaction() {
		
	}

	public void setAuthorisationUsername(String name) {
		
	}

	public void setCurrentLocation(Location l) {
		
	}

	public Location getCurrentLocation() {
		return null;
	}

	public void pushForm(IFormInstance reference) {
		
	}

	public void popForm(IFormInstance reference) {
		
	}

	public void refreshForms() {
		
	}

	public IRouterInterface getRouterInterface() {
		return null;
	}

	public void postBuiltInEvent(String eventPath, Map eventData) {
		
	}

	public void throwBuiltInException(String field, String string, String message) {
		
	}

	public void popStackFrame() {
		
	}

	public void ignoreException(GTXException ex) {
		
	}

	public void ignoreExceptions(List exceptions) {
		
	}

	public int getTransactionStatus() {
		return 0;
	}

	public IStackFrame peekStackFrame() {
		return null;
	}

	public String setNamedValue(String identifer, String value) {
		return null;
	}

	public String getNamedValue(String identifier) {
		return null;
	}

	public DisabledGrammarRulesManager getDisabledGrammarRulesManager() {
		return null;
	}

	public ISecurityStore getSecurityStore() {
		return null;
	}

	public int getStackSize() {
		return 0;
	}

	public List getProcessStack() {
		return null;
	}

	public void pushExecutableOnStack(Evaluator evaluator, IExecutable proc, ESObject thisObject) {}

	public void popExecutableFromStack() {}

	public String getProcedureName() {
		return null;
	}

	public String getProcedureURL() {
		return null;
	}

	public TypeLocation getProcessLocation() {
		return null;
	}

	public boolean debugEnabled() {
		return false;
	}

	public IKdiSession getDebuggerSession() {
		return null;
	}

	public IDataGraphState getGraphState() {
		return null;
	}

	public IEvent getEvent() {
		return event;
	}

	public void setPosition(Object pos) {
	
	}

	public IPBXInterface getPBXInterface() {
		
		return null;
	}

	public void setPBXInterface(IPBXInterface pbxInterface) {
		
	}

	public InteractionManagerInterface getInteractionManager() {
		
		return null;
	}

	public void setInteractionManager(InteractionManagerInterface interactionManager) {
		
	}

	public Object getCurrentState() {
		
		return null;
	}

	public FormSet getFormSet() {
		return null;
	}

	public void postBuiltInEventSourced(String eventName, Map eventData, IEcmascriptProcess ecmaProcess) {
		
	}

	public String getClientRuntimeParam(String paramName) {
		
		return null;
	}

	public ITelephonyChannelProviderInterface getTelephonyChannelProviderInterface() {
		
		return null;
	}

	public String getStackTrace() {
		return "";
	}

	public IMux getMuxInterface() {
		return null;
	}

	public String getSessionID() {
		return null;
	}

	public Map getWorkflowChannelProviderInterfaces() {
		return null;
	}

	public void postTopicEvent(String logicalURL, String eventPath, Map eventData) {
	}

	public void setDataZonePrototype(GTDataZonePrototype dataZonePrototype) {}

	public void postRemoteTopicEvent(String logicalURL, String eventPath, Map<String, Object> eventData, String gtTargetSessionID) {}

	public GTDataZonePrototype getDataZonePrototype() {
		return null;
	}

	public void checkBinaryResourceExpiry() {}

	public TopicScopeResolver getTopicScopeResolver() {
		return null;
	}

	public TopicScopePrototype resolveTopicFromTopicScopeResolver() throws EcmaScriptException {
		return null;
	}

	public BinaryResourceCache getBinaryResourceCache() {
		return null;
	}

	public boolean isBatch() {
		return false;
	}

	public boolean isMethodLogging() {
		return false;
	}
	
	public boolean isRecovering() {
		return false;
	}

	public void setBatch(boolean value) {
		
	}

	public boolean isCoverageRecording() {
		return false;
	}

	public CoverageMap getCoverageMap() {
		return null;
	}

	public IEcmascriptInterpreter getInterpreter() {
		return null;
	}

	public void handleNavigationRequestInterrupt(NavigationRequestInterrupt nri) {
	}

	public IProcessEngineValues getInitialParameters() {
		return null;
	}

	public ITextChatChannelProviderInterface getTextChatChannelProviderInterface() {
		return null;
	}

	public IDiallerChannelProviderInterface getDiallerChannelProviderInterface() {
		return null;
	}

	/**
	 * Returns the undefined value rather than null, so the result is always a non-null ESValue.
	 */
	public ESValue getDistributableSessionData() {
		return ESUndefined.theUndefined;
	}

	public void retainFormsOnExit() {
		
	}

	public boolean shouldRetainFormsOnExit() {
		return false;
	}

	public void setDefaultValidationSubtype(GTSubtype subtype) {
		
	}

	public GTSubtype getDefaultValidationSubtype() {
		return null;
	}

	public void suspendSession() {
		
	}

	public boolean getAspectsEnabled() {
		return false;
	}

	public void setAspectsEnabled(boolean enabled) {
		
	}
	
	public AspectList getAspectsForProcedure(String packagePath, String procedurePath) {
		return null;
	}

	public AspectList getAspectsForProcedure(String procedurePath) {
		return null;
	}

	public int getTimeZoneOffset() {
		return 0;
	}

	public String getTimeZoneString() {
		return null;
	}

	public void setTimeZoneOffset(int timeZoneOffset) {
	}

	public void setTimeZone(String timeZoneId) {
	}

	public Map<String, ESValue> getInitialArgumentsMap() {
		return null;
	}
   }

   /**
    * Form process prototype built with a null first argument, for tests that need only an
    * evaluator-backed instance.
    */
   protected static class TestFormProcessPrototype extends FormProcessPrototype {

      public TestFormProcessPrototype(GtEvaluator evaluator) {
         super(null, evaluator);
      }

      private static final long serialVersionUID = -8154590687647886045L;
   }

   /**
    * Set to the list box's hashCode by createFormWithListBox. It stays -1 until that method runs.
    */
   protected int listBox1DlgID = -1;
   /**
    * Evaluator shared by most helpers. It is null before setUp and is assigned at the end of
    * setUp, after its results are stubbed.
    */
   protected MockGtEvaluator m_mockEvaluator;

   /**
    * Proxy handed to the code under test. Its getFormID is stubbed to return 1.
    */
   protected IClientFormInstance m_clientFormInstance;
   IClient m_mockClient;
   /**
    * Type definitions that the test Locator returns from findQualifiedTypeDefinition. Each put
    * numbers the value's constructor index.
    */
   protected HashMap<String, TypeDefinition> typeDefinitionMap;

   /**
    * The Mock controls behind m_mockClient and m_clientFormInstance. The getters expose them so a
    * test can add its own stubs or expectations to the proxies already in use.
    */
   private Mock mockClient;

   private Mock mockClientFormInstance;



   public Mock getMockClient() {
      return mockClient;
   }

   public Mock getMockFormInstance() {
      return mockClientFormInstance;
   }   

   public FormPrototypeTestCase(String testName) {
      super(testName);
   }

   /**
    * Builds a form descriptor holding one list box named ListBox_1 with object ID 6. Its hashCode
    * is recorded in listBox1DlgID so a test can match that exact instance.
    */
   protected FormDescriptor createFormWithListBox() {
      ListBox listBox = new ListBox();
      listBox.setEvents(0x0020L);
      listBox.setObjectId(LIST_BOX_1_OBJID);
      listBox.setName(LIST_COMPONENT_NAME);
      listBox1DlgID = listBox.hashCode();

      FormDescriptor formDsc = new FormDescriptor(null, null);
      formDsc.setCommonComponentProperties(listBox, LIST_COMPONENT_NAME, LIST_BOX_1_OBJID);
      formDsc.getForm().addItem(listBox);
      return formDsc;
   }

   /**
    * Builds a form descriptor holding one custom component of type TestCustomComponent with object
    * ID 8. The component carries a single allowed event, whose logical URL is
    * CustomComponents.Event.
    */
   protected FormDescriptor createFormWithCustomComponent() {
      CustomComponent customComponent = new CustomComponent();
      customComponent.setEvents(0x20000000L);
      customComponent.setObjectId(CUSTOM_COMPONENT_OBJID);
      customComponent.setName("TopLevelObject");
      customComponent.setCustomType("TestCustomComponent");
      EventDefinitionReference allowedEvent = new EventDefinitionReference();
      allowedEvent.setLogicalUrl("CustomComponents.Event");
      allowedEvent.setName("Event");
      customComponent.addAllowedEvent(allowedEvent);

      FormDescriptor formDsc = new FormDescriptor(null, null);
      formDsc.setCommonComponentProperties(customComponent, CUSTOM_COMPONENT_NAME, CUSTOM_COMPONENT_OBJID);
      formDsc.getForm().addItem(customComponent);
      return formDsc;
   }

   /**
    * The fresh MockGtEvaluator reaches only the FormConstructor, through the overload below.
    */
   protected FormPrototype createMasterPrototype(Form form) {
      GtEvaluator evaluator = new MockGtEvaluator();
      return createMasterPrototype(form, evaluator);
   }

   /**
    * The given evaluator reaches only the FormConstructor. The prototype takes its parent
    * prototype and its evaluator from m_mockEvaluator, so setUp must have run or the call fails
    * with a NullPointerException.
    */
   protected FormPrototype createMasterPrototype(Form form,GtEvaluator evaluator) {
      FormConstructor constructor = new FormConstructor(null, evaluator, null, form);
      return new FormPrototype(constructor, m_mockEvaluator.getObjectPrototype(), m_mockEvaluator);
   }

   /**
    * Builds a master prototype with no constructor at all, tied only to the given evaluator and
    * its object prototype.
    */
   protected FormPrototype createMasterPrototype(GtEvaluator evaluator) {
      FormConstructor constructor = null;
      return new FormPrototype(constructor, evaluator.getObjectPrototype(), evaluator);
   }

   /**
    * Builds a form process prototype whose type holds the given fields in order. A null array
    * counts as no fields.
    */
   protected FormProcessPrototype createDummyFormProcessPrototypeWithFields(FieldDefinition[] fields) throws EcmaScriptException {
      // The record is linked to a loaded package named Test through a PackageEntry set as its
      // containing entry.
      KernelPackage kernelPackage = new KernelPackage();
      kernelPackage.setLoaded(true);
      kernelPackage.setName("Test");
      FormProcess recordDefinition = new FormProcess();
      PackageEntry packageEntry = new PackageEntry();

      packageEntry.setKernelPackage(kernelPackage);
      recordDefinition.setContainingEntry(packageEntry);

      // InstanceFields is an inner class, so it is created on recordDefinition itself and attached
      // before the fields are added.
      RecordDefinition.InstanceFields instanceFields = recordDefinition.new InstanceFields();
      recordDefinition.setInstanceFields(instanceFields);
      // Example: three fields give numFields 3 and are added at indexes 0, 1 and 2. Null gives 0
      // and skips the loop.
      int numFields = (fields == null ? 0 : fields.length);
      for(int i = 0; i < numFields; i++) {
         instanceFields.addField(fields[i]);
      }

      // This first prototype only feeds the constructor. The returned object is a second
      // prototype, built from the constructor's master prototype with an empty argument array.
      FormProcessPrototype prototype = new FormProcessPrototype(m_mockEvaluator.getObjectPrototype(),m_mockEvaluator);
      FormProcessConstructor constructor = new FormProcessConstructor(m_mockEvaluator.getFunctionPrototype(),m_mockEvaluator, prototype, recordDefinition);
      // Marks the constructor's type definition loaded, alongside the package loaded above.
      constructor.getTypeDefinition().setLoaded(true);
      FormProcessPrototype parentFormProcessPrototype = new FormProcessPrototype(constructor,
            constructor.getMasterPrototype(),
            m_mockEvaluator,
            new ESValue[0]);
      return parentFormProcessPrototype;
   }

   /**
    * Builds an instance prototype on a master, passing parentProcess in both parent positions and
    * false for both flags.
    */
   protected FormPrototype createInstancePrototype(FormPrototype master, Form form, ProcessDefinitionPrototype parentProcess) throws EcmaScriptException {
      FormConstructor constructor = new FormConstructor(m_mockEvaluator.getFunctionPrototype(), m_mockEvaluator, master, form);
      return new FormPrototype(constructor, master, m_mockEvaluator, parentProcess, parentProcess,false,false);
   }

   @Override
   protected void setUp() throws Exception {
      super.setUp();

      // Each put stamps the value with the next constructor index, starting at 1. Putting A then B
      // gives A 1 and B 2, and putting A again stamps the new value 3. The value must not be null,
      // since setConstructorIndex is called on it.
      typeDefinitionMap = new HashMap<String, TypeDefinition>() {

         private static final long serialVersionUID = 4876437480786298944L;

         private int constructorIndex = 1;

         @Override
         public TypeDefinition put(String key, TypeDefinition value) {
            value.setConstructorIndex(constructorIndex++);
            return super.put(key, value);
         }
      };

      // Installs a locator for the whole test. Every reference resolves to null and has its object
      // cleared. Qualified names are looked up in typeDefinitionMap at call time, so entries added
      // after setUp are found and unknown names give null.
      Locator.setInstance(new TestLocator() {
         @Override
         public TypeDefinition resolveReference(ReferenceByScope reference, TypeDefinition typeDefinition) {
            reference.setObject(null);
            return null;
         }

         @Override
         public TypeDefinition findQualifiedTypeDefinition(String typename) {
            return typeDefinitionMap.get(typename);
         }
      });

      // Client mock. Most stubs only permit the call, while servesBasicFamily answers GT_WEB and
      // newFormInstance returns the form instance proxy.
      mockClient = mock(IClient.class);
      mockClient.stubs().method("getPlatformConfiguration");
      mockClient.stubs().method("servesBasicFamily").will(returnValue("GT_WEB"));
      m_mockClient = (IClient) mockClient.proxy(); 
      mockClientFormInstance = mock(IClientFormInstance.class);
      // The form instance proxy is created before the newFormInstance stub below, which returns
      // it.
      m_clientFormInstance = (IClientFormInstance) mockClientFormInstance.proxy();
      mockClientFormInstance.stubs().method("getFormID").will(returnValue(1)); 
      mockClient.stubs().method("newFormInstance").will(returnValue(m_clientFormInstance));
      mockClient.stubs().method("newFormType");
      mockClient.stubs().method("sendCommand");
      mockClient.stubs().method("getFormLocale");
      mockClient.stubs().method("getCurrentLocale");
      mockClientFormInstance.stubs().method("setFormCacheable");

      // setMockEvaluatorResults reads m_mockClient, so it runs after the client proxy exists. The
      // evaluator is published to m_mockEvaluator only once its results are set.
      MockGtEvaluator mockEvaluator = new MockGtEvaluator();
      setMockEvaluatorResults(mockEvaluator);
      m_mockEvaluator = mockEvaluator; // Setup the MockEvaluator to return Mocks
   }

   /**
    * Hook for subclasses to add evaluator results. An override should call this to keep
    * getClientInterface returning the client proxy and getModificationNumber returning 0.
    */
   protected void setMockEvaluatorResults(MockGtEvaluator mockEvaluator) {
      mockEvaluator.mockSetResult("getClientInterface", m_mockClient); 
      mockEvaluator.mockSetResult("getModificationNumber", 0); 
   }

   @Override
   protected void tearDown() throws Exception {
      super.tearDown();
      // Removes the static locator and the custom component cache so state from one test does not
      // carry into the next.
      Locator.unsetInstance();
      CustomComponentDefinitionUtil.invalidateCache();

   }

   /**
    * Builds a form descriptor with no style, holding one text label named aFieldName with object
    * ID 1.
    */
   protected FormDescriptor createSimpleFormDef() {
      FormDescriptor formDescriptor = new FormDescriptor(null, (StyleObject) null);
      TextLabel textLabel = new TextLabel();
      formDescriptor.setCommonComponentProperties(textLabel, "aFieldName", 1);
      formDescriptor.getForm().addItem(textLabel);
      return formDescriptor;
   }

   /**
    * Uses m_mockEvaluator, so setUp must have run first.
    */
   protected FormPrototype createInstancePrototype(FormPrototype master, Form form) throws EcmaScriptException {
      return createInstancePrototype(m_mockEvaluator,master,form);
   }

   /**
    * Unlike the overload that takes a parent process, this passes null in both parent positions.
    */
   protected FormPrototype createInstancePrototype(GtEvaluator eval,FormPrototype master, Form form) throws EcmaScriptException {
      FormConstructor constructor = new FormConstructor(eval.getFunctionPrototype(), eval, master, form);
      return new FormPrototype(constructor, master, eval, null, null,false,false);
   }
}
