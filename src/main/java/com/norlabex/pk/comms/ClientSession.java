/*
 * Bridges a client connection and a kernel session in both directions. Kernel-side requests (show
 * or pop down a form, push a process, set a component value, serve a resource) become
 * transportables appended to the commandDescriptors queue by the sendToClient overloads. The queue
 * is drained by popCommandDescriptors and handed to the attached IClientInterface by update,
 * updateImmediately and the async-wake handler. Client messages enter through onInput, which
 * dispatches on the transport code and then inserts a session-data command ahead of a trailing
 * response. Sent forms and views are remembered per id and locale so they are not resent, a stack
 * of GraspWhenevers tracks the whenever entries of pushed processes, and locale slots fall back to
 * the current or default locale when unset.
 */
package com.norlabex.pk.comms;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Util.IAppendable;

import com.norlabex.api.common.xdr.GtXDRException;
import com.norlabex.api.snolist.GtMarshalException;
import com.norlabex.api.snolist.GtMarshalInBuffer;
import com.norlabex.api.snolist.GtMarshalOutBuffer;
import com.norlabex.api.so.GtRequestException;
import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.AudioResourceDescriptor;
import com.norlabex.common.bpd.base.BinaryResourceDescriptor;
import com.norlabex.common.bpd.base.BinaryURL;
import com.norlabex.common.bpd.base.ColourDefinitionReference;
import com.norlabex.common.bpd.base.CustomComponent;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.KernelDeploymentDescriptor;
import com.norlabex.common.bpd.base.LayoutManagerObject;
import com.norlabex.common.bpd.base.LibraryProcedure;
import com.norlabex.common.bpd.base.LocaleDefinition;
import com.norlabex.common.bpd.base.LocaleTable;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.MainScreenProcess;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.Question;
import com.norlabex.common.bpd.base.RadioButton;
import com.norlabex.common.bpd.base.RadioButtonGroup;
import com.norlabex.common.bpd.base.RemoteProcedure;
import com.norlabex.common.bpd.base.TextField;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.UIEvent;
import com.norlabex.common.bpd.base.UploadTypeList;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.channel.configuration.IClientState;
import com.norlabex.common.channel.configuration.IServerSidePlatformConfigurable;
import com.norlabex.common.channel.http.requestTranslator.IAgentContext;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.channel.platform.JMSAgent;
import com.norlabex.common.client.grasp.AFFIRMATION_Transportable;
import com.norlabex.common.client.grasp.ASYNC_PROC_Transportable;
import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.CONTROL_SETTING_Transportable;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.client.grasp.ENVIRONMENT_Transportable;
import com.norlabex.common.client.grasp.EVENT_PARAMETER_Transportable;
import com.norlabex.common.client.grasp.EVENT_POST_Transportable;
import com.norlabex.common.client.grasp.EventType;
import com.norlabex.common.client.grasp.FILE_UPLOAD_Transportable;
import com.norlabex.common.client.grasp.FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable;
import com.norlabex.common.client.grasp.FORM_CUSTOM_COMPONENT_MESSAGE_Transportable;
import com.norlabex.common.client.grasp.FORM_CUSTOM_COMPONENT_VALUE_Transportable;
import com.norlabex.common.client.grasp.FORM_LIST_UPDATE_Transportable;
import com.norlabex.common.client.grasp.FORM_LIST_VALUE_Transportable;
import com.norlabex.common.client.grasp.FORM_TEXT_UPDATE_Transportable;
import com.norlabex.common.client.grasp.FORM_TEXT_VALUE_Transportable;
import com.norlabex.common.client.grasp.FORM_TREE_IMAGE_LIST_Transportable;
import com.norlabex.common.client.grasp.FORM_TREE_VALUE_Transportable;
import com.norlabex.common.client.grasp.GraspVersion;
import com.norlabex.common.client.grasp.HTTP_RESPONSE_CONTENT_Transportable;
import com.norlabex.common.client.grasp.HTTP_RESPONSE_HEADER_Transportable;
import com.norlabex.common.client.grasp.INFORMATION_Transportable;
import com.norlabex.common.client.grasp.KEY_PRESS_Transportable;
import com.norlabex.common.client.grasp.LOCALE_LIST_Transportable;
import com.norlabex.common.client.grasp.PRODUCT_INFO_Transportable;
import com.norlabex.common.client.grasp.SCRIPTHEADER_Transportable;
import com.norlabex.common.client.grasp.SESSION_LOCALES_Transportable;
import com.norlabex.common.client.grasp.SNAP_ERROR_Transportable;
import com.norlabex.common.client.grasp.SO_MESSAGE_Transportable;
import com.norlabex.common.client.grasp.SPELL_CHECK_Transportable;
import com.norlabex.common.client.grasp.STR_RESPONSE_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.grasp.TransportableFactory;
import com.norlabex.common.client.locale.LocalisedItem;
import com.norlabex.common.client.soap.ISoapMessage;
import com.norlabex.common.comms.ClientInterfaceException;
import com.norlabex.common.comms.CommandDescriptors;
import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.broker.Request;
import com.norlabex.common.comms.broker.TimeoutException;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.ColourResolver;
import com.norlabex.common.util.DataHolder;
import com.norlabex.common.util.ProductInfo;
import com.norlabex.common.util.StyleManager;
import com.norlabex.common.util.dynamicResource.DynamicRequestParameters;
import com.norlabex.common.util.dynamicResource.DynamicResourceRequest;
import com.norlabex.common.util.dynamicResource.IDynamicRequestParameterStore;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.AffirmationResponseEvent;
import com.norlabex.pk.bpd.grasp.DialogueGraspEvent;
import com.norlabex.pk.bpd.grasp.GraspEvent;
import com.norlabex.pk.bpd.grasp.GraspForm;
import com.norlabex.pk.bpd.grasp.GraspFormType;
import com.norlabex.pk.bpd.grasp.GraspMultiEvent;
import com.norlabex.pk.bpd.grasp.GraspQuestion;
import com.norlabex.pk.bpd.grasp.GraspSO_MESSAGE;
import com.norlabex.pk.bpd.grasp.GraspView;
import com.norlabex.pk.bpd.grasp.GraspWhenevers;
import com.norlabex.pk.bpd.grasp.LocalisedForm;
import com.norlabex.pk.bpd.grasp.LocalisedView;
import com.norlabex.pk.comms.web.ClientState;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientEventResponse;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IClientFormType;
import com.norlabex.pk.ecmas.common.IClientInstance;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IClientProcessType;
import com.norlabex.pk.ecmas.common.IClientViewType;
import com.norlabex.pk.ecmas.common.IEcmascriptBlob;
import com.norlabex.pk.ecmas.common.IEcmascriptClob;
import com.norlabex.pk.ecmas.common.IEcmascriptForm;
import com.norlabex.pk.ecmas.common.IEcmascriptFormHolder;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEcmascriptTreeNodeControl;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventHandler;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.common.IViewElement;
import com.norlabex.pk.ecmas.common.IViewProcessor;
import com.norlabex.pk.ecmas.extensions.ClientObjectPrototype;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.ecmas.extensions.GTSessionDataPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.IRemotePluginUIHandler;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RemoteObjectPrototype;
import com.norlabex.pk.ecmas.extensions.StyleManagerHelper;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.io.BinaryResourceHolder;
import com.norlabex.pk.ecmas.extensions.util.ListOperationData;
import com.norlabex.pk.nav.AsyncProcWakeGraspEventFactory;
import com.norlabex.pk.nav.DlgTimeoutEventTranslator;
import com.norlabex.pk.nav.ExitEvent;
import com.norlabex.pk.nav.LookAheadForm;
import com.norlabex.pk.nav.VxmlUtteranceEventTranslator;
import com.norlabex.pk.spellcheck.NoDictionaryForLocaleException;
import com.norlabex.pk.spellcheck.SpellCheckManager;
import com.norlabex.pk.spellcheck.SpellCheckTransportableUtil;
import com.norlabex.services.secureUploader.FileUploadException;
import com.norlabex.services.secureUploader.IFileUploadStatusPoster;
import com.norlabex.services.secureUploader.UploadHandler;
import com.norlabex.services.secureUploader.UploadSource;
import com.norlabex.services.secureUploader.WinFileUploadStatusPoster;
import com.norlabex.servlets.uploadService.NotAuthorizedException;
import com.norlabex.systemProperties.SystemProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Implements IClient for calls coming from the kernel and IClientListener for messages coming from
 * the client. It is Serializable, but clientInterface is transient, so a deserialised session has
 * no connection until setClientInterface is called again.
 */
public class ClientSession implements IClient, IClientListener, Serializable
{  
  /**
   * Topic and event path pairs passed to kernelSession.postTopicEvent. Hot keys come from
   * handleKeyPressTransportable, navigation from client history events, login and logout from
   * client event types 103 and 104, and the idle timeout and its warning from commands 714 and
   * 745.
   */
  static final String HOT_KEY_MANAGER_TOPIC_URL = "GT.Runtime.Topics.HotKeyTopic";
  static final String HOT_KEY_EVENT_URL = "GT.Runtime.Events.HotKeyEvent";
  
  static final String NAVIGATION_TOPIC_URL = "GT.Runtime.Topics.NavigationTopic";
  static final String NAVIGATION_EVENT_URL = "GT.Runtime.Events.NavigationEvent";
  
  static final String AUTHENTICATION_TOPIC_URL = "GT.Runtime.Topics.AuthenticationTopic";
  static final String LOGIN_EVENT_URL = "GT.Runtime.Events.LoginEvent";
  static final String LOGOUT_EVENT_URL = "GT.Runtime.Events.LogoutEvent";
  
  static final String TIMEOUT_TOPIC_URL = "GT.Runtime.Topics.TimeoutTopic";
  static final String IDLE_TIMEOUT_EVENT_URL = "GT.Runtime.Events.IdleTimeout";
  static final String IDLE_TIMEOUT_WARNING_EVENT_URL = "GT.Runtime.Events.IdleTimeoutWarning";  

  /**
   * Keys of the event-data maps posted to the hot key and navigation topics. The modifier keys
   * hold script booleans, keyCode holds a script number and state holds the requested navigation
   * state as a script string.
   */
  static final String KEY_CODE = "keyCode";
  static final String SHIFT_KEY = "shiftKey";
  static final String CTRL_KEY = "ctrlKey";
  static final String ALT_KEY = "altKey";
  static final String NAVIGATION_STATE = "state";
  
  private static final long serialVersionUID = -6821987040094500009L;
  
  /**
   * True only while handleEnvironmentTransportable replays an existing session to a reattached
   * client. While it is set, sendForm sends forms that are already recorded in formsSent instead
   * of skipping them.
   */
  protected boolean refreshingFormInstances = false;

  protected IServerSidePlatformConfigurable platformConfigured; /* GRASP specific configuration object for this client session*/
  
  /**
   * Set through setRemotePluginUIHandler. When present it receives plugin tree events in
   * locateKernelInstance, and it resends all its tree nodes when a client reattaches to an
   * initialised session.
   */
  private IRemotePluginUIHandler remotePluginUIHandler;

  public static final int STR_RESPONSE_DEFAULT = 0; /* Unsecured */
  public static final int STR_RESPONSE_SECURE = 1; 

  /**
   * Value of CommandArg2 on command 200 that suppresses the four start-up messages (environment,
   * initial process, product info and locale list). Any other value sends them.
   */
  private static final int INITIALISE_REMOTE_SESSION = 1;

  /*Null response - success response with no content */
  private static final IClientEventResponse NULL_RESPONSE = new IClientEventResponse() 
  {
    private static final long serialVersionUID = -3292900554741152241L;

    // The empty text and the success code 1 are what the client receives in the STR_RESPONSE for
    // any event whose handler stored no response. sendTransportableResponse falls back to this
    // object after every acknowledged event.
    public String getResponseString()
    {
      return "";
    }  
    
    public int getSuccessCode()
    {
      return 1; /*return true*/
    }  
  };
  /**
   * Values of the state field. The two-argument constructor sets ST_NEW and
   * handleEnvironmentTransportable sets ST_INITIALISED. The field itself starts at -1, which is
   * neither value, so a session built with the no-argument constructor also starts the kernel on
   * its first environment message.
   */
  public static final int ST_NEW=0;
  public static final int ST_INITIALISED=1;
  
  public boolean isKernelSessionAvailable() 
  {
    return kernelSessionAvailable;
  }
  
  public final String servesBasicFamily()
  {
    return basicFamily;
  }

  public final String getAgentString()
  {
    return agentString;
  }
  
  public int getClientSessionState() 
  {
    return state;
  }
  
  /**
   * Created empty by the two-argument constructor and left null by the no-argument constructor.
   */
  public Map formTemplates;
  protected int nextTemplateID = -1;

  /**
   * Response of the client event currently being handled. sendEventResponse sets it, and
   * sendTransportableResponse reads it and resets it to NULL_RESPONSE, so a stored response
   * applies to one acknowledgement only.
   */
  private IClientEventResponse response = NULL_RESPONSE; /* Respose to the last client event */

  /**
   * List of GraspWhenevers, one for each pushed process that has whenever entries or truncates the
   * list, kept in push order. currentNumber is the running total of entries and is the starting
   * number given to the next process, so each process owns a contiguous range. For example,
   * pushing processes with 3 and 2 entries gives them starting numbers 0 and 3, and a total of 5.
   */
  protected class WheneverStack extends ArrayList
  {
    private static final long serialVersionUID = 7282439175199301156L;
    int currentNumber = 0;
    
    /**
     * Walks from the top of the stack downwards and stops after the first GraspWhenevers whose
     * isLastDisplayed is true, so entries below a truncating process are left out. Each item's
     * transportables are inserted at the front of the result in reverse, so the final array keeps
     * bottom-to-top order. For a stack [A, B] where B does not truncate, the result is A's data
     * followed by B's. Items are localised with the whenever locale id and name.
     */
    public Transportable[] getTransportables()
    {
      int idToUse = getWheneverLocaleId();
      String localeToUse = getWheneverLocale();
      ListIterator iter = listIterator(size());
      boolean done = false;
      ArrayList list = new ArrayList();
      while (iter.hasPrevious() && done == false)
      {
        GraspWhenevers gw = (GraspWhenevers)iter.previous();
        done = gw.isLastDisplayed();
        LocalisedItem item = gw.newItem(idToUse, localeToUse);
        List transportables = item.getData();
        ListIterator titer = transportables.listIterator(transportables.size());
        while (titer.hasPrevious())
        {
          list.add(0, titer.previous());
        }//while (titer.hasPrevious())
      }//while (iter.hasPrevious() && done == false)
      return (Transportable[])list.toArray(new Transportable[list.size()]);
    }//public Transportable[] getTransportables()
    
    public int getCurrentNumber()
    {
      return currentNumber;
    }//public int getCurrentNumber()
    
    public void addWhenevers(ProcessDefinition pd, IEcmascriptProcess eventTranslator)
    {
      // The new GraspWhenevers is numbered from currentNumber and linked back to the translator
      // before it is pushed. currentNumber then advances by the process's whenever count.
      GraspWhenevers gw = new GraspWhenevers(getPlatformName(), pd, currentNumber, eventTranslator);
      eventTranslator.setGraspWhenevers(gw);
      add(gw);
      currentNumber += pd.getNumberWhenevers();
    }//public void addWhenevers(ProcessDefinition pd, IEcmascriptProcess eventTranslator)
    
    /**
     * The count is reduced before the search. Only the first entry whose kernel instance is this
     * same translator object (compared by identity) is removed.
     */
    public void removeWhenevers(ProcessDefinition pd, IEventTranslator eventTranslator)
    {
      currentNumber -= pd.getNumberWhenevers();
      ListIterator it = listIterator();
      while (it.hasNext()) 
      {
        GraspWhenevers gw = (GraspWhenevers)it.next();
        
        if (gw.getKernelInstance() == eventTranslator) 
        {
          it.remove();
          return;
        }//if (gw.getKernelInstance() == eventTranslator) 
      }//while (it.hasNext()) 
    }//public void removeWhenevers(ProcessDefinition pd, IEventTranslator eventTranslator)
    
    /**
     * Maps a whenever object id to the translator whose GraspWhenevers claims it, searching from
     * the bottom of the stack. Returns null when no entry contains the id. locateKernelInstance
     * uses it for client event type 11.
     */
    public IEventTranslator getKernelInstance(int objectId)
    {
      Iterator iter = iterator();
      while (iter.hasNext())
      {
        GraspWhenevers gw = (GraspWhenevers)iter.next();
        if (gw.contains(objectId))
        {
          return gw.getKernelInstance();
        }//if (gw.contains(objectId))
      }//while (iter.hasNext())
      return null;
    }//public IEventTranslator getKernelInstance(int objectId)
    
    /**
     * Resets the running count together with the list, so numbering restarts at 0.
     */
    public void clear()
    {
      super.clear();
      currentNumber = 0;
    }//public void clear()
  }//protected class WheneverStack extends ArrayList
  
  public IKernelSession getKernelSession(){ return kernelSession;}
  /**
   * Also replaces the form instance pool with one built on the new session's form id generator.
   * Instances pooled under an earlier kernel session are therefore no longer offered for reuse.
   */
  public void setKernelSession(IKernelSession kernelSession) 
  { 
    this.kernelSession = kernelSession; 
    formInstancePool = new FormInstancePool(kernelSession.getFormIdGenerator());
  }//public void setKernelSession(IKernelSession kernelSession) 
  
  /**
   * Form ids come from the kernel session, so setKernelSession must have run before any new form
   * instance is created.
   */
  public int getNextFormId()
  {
    return kernelSession.getNextFormID();
  }//public int getNextFormId()
  
  /**
   * Assigns ids in order of first request: a new locale gets the current list size as its id. For
   * example, with ["default", "fr"] registered, a request for "de" returns 2 and appends it.
   * Asking again for a known name returns its existing id without adding anything.
   */
  public int getLocaleId(String locale)
  {
    int id = locales.indexOf(locale);
    if (id == -1)
    {
      id = locales.size();
      locales.add(locale);
    }//if (id == -1)
    return id;
  }//public int getLocaleId(String locale)
  
  public boolean handleNextEvent(IEventHandler handler, long timeout)
  {
    return kernelSession.handleNextEvent(handler, timeout);
  }//public boolean handleNextEvent(IEventHandler handler, long timeout)
 
  
  // **** locale stuff *****
  
  // main locale
  public void setCurrentLocale(String locale)
  {
    // A null or empty argument falls back to the deployment default locale and to defaultLocaleId.
    // In every case command 718 is queued with the resulting id and name, so the client is
    // notified even when nothing changed.
    if (locale != null && locale.length() > 0)
    {
      currentLocale = locale;
      currentLocaleId = getLocaleId(locale);
    }//if (locale != null && locale.length() > 0)
    else
    {
      currentLocale = getDefaultLocale();
      currentLocaleId = defaultLocaleId;
    }//else
    //send a client command to change locale...
    Command command = new Command();
    command.CommandID = 718;
    command.CommandArg = currentLocaleId;
    command.CommandCharArg = currentLocale;
    sendCommand(command);
  }//public void setCurrentLocale(String locale)
  
  public String getCurrentLocale()
  {     
    // Falls back to the deployment default until setCurrentLocale has stored a value.
    return currentLocale == null ? getDefaultLocale() : currentLocale;
  }//public String getCurrentLocale()
  
  public int getCurrentLocaleId()
  {
    // -1 marks the slot as unset, and the default id is reported instead.
    return currentLocaleId == -1 ? defaultLocaleId : currentLocaleId;
  }//public int getCurrentLocaleId()

  
  // spelling locale
  
  public void setSpellingLocale(String locale)
  {
    // Unlike the form, question and whenever setters, this setter sends nothing to the client. An
    // empty argument stores the default locale rather than clearing the slot. spellCheck reads the
    // resulting name.
    if (locale != null && locale.length() > 0)
    {
      spellingLocale = locale;
      spellingLocaleId = getLocaleId(locale);
    }//if (locale != null && locale.length() > 0)
    else
    {
      spellingLocale = getDefaultLocale();
      spellingLocaleId = defaultLocaleId;
    }//else
  }//public void setSpellingLocale(String locale)
  
  public String getSpellingLocale()
  {
    return spellingLocale == null ? getDefaultLocale() : spellingLocale;
  }//public String getSpellingLocale()
  
  public int getSpellingLocaleId()
  {
    return spellingLocaleId == -1 ? defaultLocaleId : spellingLocaleId;
  }//public int getSpellingLocaleId()
  
  // form locales
  
  public void setFormLocale(String locale) throws ClientCommunicationException
  {
    // A non-empty locale is stored, registered for an id, and all three session locale ids are
    // sent. A null or empty argument clears the slot to -1 without telling the client, after which
    // the getters follow the current locale.
    if (locale != null && locale.length() > 0)
    {
      formLocale = locale;
      formLocaleId = getLocaleId(locale);
      sendSessionLocales();
    }//if (locale != null && locale.length() > 0)
    else 
    {
      formLocale = null;
      formLocaleId = -1;
    }//else
  }//public void setFormLocale(String locale) throws ClientCommunicationException
  
  public String getFormLocale()
  {
    // The form, question and whenever slots fall back to the current locale, which in turn falls
    // back to the deployment default.
    return formLocale == null ? getCurrentLocale() : formLocale;
  }//public String getFormLocale()
  
  public int getFormLocaleId()
  {
    return formLocaleId == -1 ? getCurrentLocaleId() : formLocaleId;
  }//public int getFormLocaleId()

  
  // question locales
  
  public void setQuestionLocale(String locale) throws ClientCommunicationException
  {
    // Same pattern as setFormLocale, applied to the question slot.
    if (locale != null && locale.length() > 0)
    {
      questionLocale = locale;
      questionLocaleId = getLocaleId(locale);
      sendSessionLocales();
    }//if (locale != null && locale.length() > 0)
    else 
    {
      questionLocale = null;
      questionLocaleId = -1;
    }//else
  }//public void setQuestionLocale(String locale) throws ClientCommunicationException
  
  public String getQuestionLocale()
  {
    return questionLocale == null ? getCurrentLocale() : questionLocale;
  }//public String getQuestionLocale()
  
  public int getQuestionLocaleId()
  {
    return questionLocaleId == -1 ? getCurrentLocaleId() : questionLocaleId;
  }//public int getQuestionLocaleId()
  

  // whenever locales
  
  public void setWheneverLocale(String locale) throws ClientCommunicationException
  {
    // Same pattern as setFormLocale. WheneverStack.getTransportables localises entries with this
    // slot, so a change shows up at the next refreshWhenevers.
    if (locale != null && locale.length() > 0)
    {
      wheneverLocale = locale;
      wheneverLocaleId = getLocaleId(locale);
      sendSessionLocales();
    }//if (locale != null && locale.length() > 0)
    else
    {
      wheneverLocale = null;
      wheneverLocaleId = -1;
    }//else 
  }//public void setWheneverLocale(String locale) throws ClientCommunicationException
  
  public String getWheneverLocale()
  {
    return wheneverLocale == null ? getCurrentLocale() : wheneverLocale;
  }//public String getWheneverLocale()
  
  public int getWheneverLocaleId()
  {
    return wheneverLocaleId == -1 ? getCurrentLocaleId() : wheneverLocaleId;
  }//public int getWheneverLocaleId()

  
  
  /**
   * Wraps the Command in a one-element array and queues it. Like every send path in this class, it
   * only appends to commandDescriptors; nothing reaches the client until the queue is popped and
   * delivered.
   */
  public void sendCommand(Command command)
  {
    Transportable[] transportables = new Transportable[1];
    transportables[0] = command;
    sendToClient(transportables);
  }  

  /**
   * Only the BG_COLOUR and FG_COLOUR attributes have their value passed through evaluateColour.
   * All other attribute values are sent exactly as given.
   */
  public void sendAttributeControlSetting(String componentName, int formID, String attributeName, String attributeValue)
    throws ClientCommunicationException
  {
    CONTROL_SETTING_Transportable cst = new CONTROL_SETTING_Transportable();
    cst.Name = componentName;
    cst.FormID = formID;
    cst.Type = attributeName;
    if (attributeName.equals("BG_COLOUR") || attributeName.equals("FG_COLOUR"))
      cst.Value = evaluateColour(attributeValue);
    else
      cst.Value = attributeValue;
    sendToClient(cst);
  }

  public void sendRepresentationParameter(String componentName, int formID, String name, Object value)
      throws ClientCommunicationException, EcmaScriptException {
  }

  /**
   * A non-empty value that does not start with '#' is treated as the name of a colour definition
   * and resolved through ColourResolver. For example, "Warning" is looked up, while "#FF0000" and
   * "" pass through unchanged. The argument must not be null, because length() is called on it.
   */
  public String evaluateColour(String colourString)
  {
    if (colourString.length() > 0 && colourString.charAt(0) != '#')
    {
      ColourDefinitionReference cdr = new ColourDefinitionReference();
      cdr.setName(colourString);
      return ColourResolver.get(cdr);
    }//if (colourString.length() > 0 && colourString.charAt(0) != '#')
    else
      return colourString;
  }//public String evaluateColour(String colourString)

  /**
   * Queues the child reference, process URL and parameter map under transport code 182. This is
   * the same code that onInput routes back to handleAsyncProcessWakeTransportable.
   */
  public void sendAsyncToClient(String childRefId, String processURL, Map<String, ESValue> parametersMap) 
  {
    ASYNC_PROC_Transportable asyncProcTransportable = new ASYNC_PROC_Transportable();
    asyncProcTransportable.setChildRefId(childRefId);
    asyncProcTransportable.setProcessUrl(processURL);
    asyncProcTransportable.setParametersMap(parametersMap);

    commandDescriptors.addTransportables(182, new Transportable[]{asyncProcTransportable});
  }
  
  /**
   * Builds the STR_RESPONSE that acknowledges a client message. eventClassCode is the transport
   * code of the message being answered, eventType is its command or event id, and success and
   * supplemental are copied unchanged. The response is queued under its own code.
   */
  public void sendEventHandled(int eventClassCode, int eventType, int success, String supplemental)
  {
    STR_RESPONSE_Transportable response = new STR_RESPONSE_Transportable();
    response.SuccessCode = success;
    response.MessageType = eventClassCode;
    response.CommandID = eventType;
    response.Supplemental = supplemental;
    Transportable[] transportables = new Transportable[1];
    transportables[0] = response;
    sendToClient(response);
    ShipsLog.out.asDebug("CS100", response.MessageType, response.CommandID,
      "Sending STR_RESPONSE for Message Type {0} (CommandID:{1})");
  }//public void sendEventHandled(int eventClassCode, int eventType, int success, String supplemental)
  
  /**
   * Sends nothing itself. It keeps a non-null event response so that sendTransportableResponse
   * reports it when the current event is acknowledged. A null response leaves the previously
   * stored one in place.
   */
  public void sendEventResponse(IClientInterfaceEvent event) throws ClientCommunicationException
  {
    if (event.getResponse() != null)
    {
      response = event.getResponse();
    }//if (event.getResponse() != null)
  }//public void sendEventResponse(IClientInterfaceEvent event)
  
  /**
   * Queues the array as given. The other overloads either pass the transport code explicitly or
   * take it from the single transportable's code().
   */
  public void sendToClient(Transportable[] transportables)
  {
    commandDescriptors.addTransportables(transportables);
  }//public void sendToClient(Transportable[] transportables)
  
  public void sendToClient(Transportable t)
  {
    commandDescriptors.addTransportables(t.code(), new Transportable[]{t});
  }//public void sendToClient(Transportable t)
  
  public void sendToClient(int transportCode, Transportable[] transportables)
  {
    commandDescriptors.addTransportables(transportCode, transportables);
  }//public void sendToClient(int transportCode, Transportable[] transportables)
  
  /**
   * Converts the list into a typed array created by TransportableFactory from the first element's
   * code, so every element must belong to that first element's family. An empty list sends
   * nothing.
   */
  protected void sendToClientAsList(List transportablesList)
  {
    if (transportablesList.size() > 0)
    {
      Transportable firstTransportable = (Transportable)transportablesList.get(0);
      Transportable[] transportables = TransportableFactory.newTransportableArray(firstTransportable.code(), transportablesList.size());
      transportablesList.toArray(transportables);
      sendToClient(transportables);
    }//if (transportablesList.size() > 0)
  }//protected void sendToClientAsList(List transportablesList)

  /**
   * Unlike sendToClientAsList, this passes the list straight to CommandDescriptors without
   * converting it into an array.
   */
  public void sendToClient(List transportablesList)
  {
    commandDescriptors.addTransportablesList(transportablesList);
  }//public void sendToClient(List transportablesList) 
  
  /**
   * Chooses the field and target names by component kind. A RadioButton is addressed by its group
   * name in both fields, a RadioButtonGroup by its own name in both, and any other component by
   * its name with target "this". formInstance must be a GraspForm, because the form id is read
   * through that cast.
   */
  public void setComponentValue(IClientFormInstance formInstance, DataComponent dataComponent, String value) 
    throws ClientCommunicationException
  {
    GraspForm graspForm = (GraspForm)formInstance;
    FORM_TEXT_VALUE_Transportable t = new FORM_TEXT_VALUE_Transportable();
    if (dataComponent instanceof RadioButton)
    {
      t.Fieldname = ((RadioButton)dataComponent).getGroupName();
      t.Filename = ((RadioButton)dataComponent).getGroupName();
    }//if (dataComponent instanceof RadioButton)
    else if (dataComponent instanceof RadioButtonGroup)
    {
      t.Fieldname = dataComponent.getName();
      t.Filename = dataComponent.getName();
    }//if (dataComponent instanceof RadioButtonGroup)
    else
    {
      t.Fieldname = dataComponent.getName();
      t.Filename = "this";
    }//else
    t.FormID = graspForm.getItemId();
    t.Value = value;
    t.ObjectID = dataComponent.getObjectId();
    sendComponentTransportable(t, dataComponent);
  }//setComponentValue()
  
  /**
   * Overridable hook for how value transportables leave the session. Here the component argument
   * is not used and the transportable is simply queued. sendComponentUpdateTransportable works the
   * same way for update transportables.
   */
  protected void sendComponentTransportable(FORM_TEXT_VALUE_Transportable t, DataComponent dataComponent)
  {
    sendToClient(t);    
  }//protected void sendComponentTransportable(FORM_TEXT_VALUE_Transportable t, DataComponent dataComponent)
  
  protected void sendComponentUpdateTransportable(FORM_TEXT_UPDATE_Transportable t, DataComponent dataComponent)
  {
    sendToClient(t);
  }//protected void sendComponentUpdateTransportable(FORM_TEXT_UPDATE_Transportable t, DataComponent dataComponent)

  public void setComponentValue(IClientFormInstance formInstance, DataComponent dataComponent, IEcmascriptBlob blob)
      throws ClientCommunicationException {
  }
  
  /**
   * Only TextField components accept a CLOB. Its whole content is read (getSubString starts at
   * position 1) and sent through the string overload. Other component types are ignored without
   * error.
   */
  public void setComponentValue(IClientFormInstance formInstance, DataComponent dataComponent, IEcmascriptClob clob)
      throws ClientCommunicationException
  {
    if (dataComponent instanceof TextField)
      setComponentValue(formInstance, dataComponent, clob.getSubString(1, (int)clob.length()));
  }
 
  /**
   * Builds one image-list transportable per entry, numbered by array position so that ImageID 0 is
   * the first image. Null names become empty strings, and every entry carries the form locale id.
   * A null or empty array sends nothing; otherwise the batch is queued under code 134.
   */
  public void sendTreeImageList(String[] images, int formID, int objectID) throws ClientCommunicationException
  {
    if (images != null && images.length > 0)
    {
      FORM_TREE_IMAGE_LIST_Transportable[] formTreeImages = new FORM_TREE_IMAGE_LIST_Transportable[images.length];
      for (int i = 0; i < images.length; i++)
      {
        FORM_TREE_IMAGE_LIST_Transportable formTreeImage = new FORM_TREE_IMAGE_LIST_Transportable();
        formTreeImage.FormID = formID;
        formTreeImage.ObjectID = objectID;
        formTreeImage.ImageID = i;
        formTreeImage.ImageName = images[i] == null ? "" : images[i];
        formTreeImage.LocaleID = getFormLocaleId();
        formTreeImages[i] = formTreeImage;
      }//for (int i = 0; i < images.length; i++)
      commandDescriptors.addTransportables(134, formTreeImages);
    }//if (images != null && images.length > 0)
    
  }//public void sendTreeImageList(String[] images, int formID, int objectID) throws ClientCommunicationException

  /**
   * Converts each list element, which must be an IEcmascriptTreeNodeControl, into a tree value
   * carrying its form, object, node and parent ids, text, image and flags. The tree name is set on
   * every entry, and all of them are sent in one array.
   */
  public void setTreeNodeValue(List treeNodes, String treeName) throws ClientCommunicationException
  {
    FORM_TREE_VALUE_Transportable[] formTreeValues = new FORM_TREE_VALUE_Transportable[treeNodes.size()];
    for (int i = 0; i < treeNodes.size(); i++)
    {
      FORM_TREE_VALUE_Transportable formTreeValue = new FORM_TREE_VALUE_Transportable();
      IEcmascriptTreeNodeControl treeNode = (IEcmascriptTreeNodeControl)treeNodes.get(i);
      formTreeValue.FormID = treeNode.getFormID();
      formTreeValue.ObjectID = treeNode.getObjectID();
      formTreeValue.NodeID = treeNode.getNodeID();
      formTreeValue.ParentID = treeNode.getParentID();
      formTreeValue.Value = treeNode.getText();
      formTreeValue.ImageID = treeNode.getImageID();
      formTreeValue.Flags = treeNode.getFlags();
      formTreeValue.ObjectName = treeName;
      formTreeValues[i] = formTreeValue;
    }//for (int i = 0; i < treeNodes.size(); i++)
    sendToClient(formTreeValues);
  }//setTreeNodeValue()

  public boolean sendSingleTreeNodeValue(IEcmascriptTreeNodeControl treeNode, String treeName)
  {
    return false;
  }
  
  public boolean sendSingleListUpdate(IClientFormInstance clientFormInstance, DataComponent ecmaScriptListBox, 
      IViewProcessor viewIterator, List<ListOperationData> operationList, List replaceList, BitSet selectionSet) throws ClientCommunicationException, EcmaScriptException
  {
    return false;
  }
  
  public boolean sendSingleListRemove(IClientFormInstance clientFormInstance, DataComponent ecmaScriptListBox, String viewName, List<ListOperationData> operationList) 
      throws ClientCommunicationException
  {
    return false;
  }
  
  /**
   * Sends a single tree value addressed to the given form and object, with node, parent and image
   * ids of -1, empty text and zero flags.
   */
  public void setTreeNodeValue(int iFormId, int iObjectId) throws ClientCommunicationException 
  {
    FORM_TREE_VALUE_Transportable[] formTreeValues = new FORM_TREE_VALUE_Transportable[1];
    FORM_TREE_VALUE_Transportable formTreeValue = new FORM_TREE_VALUE_Transportable();
    formTreeValue.FormID = iFormId;
    formTreeValue.ObjectID = iObjectId;
    formTreeValue.NodeID = -1;
    formTreeValue.ParentID = -1;
    formTreeValue.Value = "";
    formTreeValue.ImageID = -1;
    formTreeValue.Flags = 0;
    formTreeValues[0] = formTreeValue;
    sendToClient(formTreeValues);        
  }//setTreeNodeValue()

  /**
   * Each value is rendered through the view processor, marked selected when its index is set in
   * selectionSet (a null set selects nothing), and given its index as LinePos. For example, three
   * values produce LinePos 0, 1 and 2. An empty list produces one transportable with LinePos -1.
   * Everything is sent under code 50 through sendListTransportables.
   */
  public void setListComponentValue(IClientFormInstance formInstance, DataComponent dataComponent, 
    IViewProcessor viewProcessor, List values, BitSet selectionSet) throws ClientCommunicationException, EcmaScriptException
  {
    if (viewProcessor == null)
      return; //Special hack for a list box, but with no view
    GraspForm graspForm = (GraspForm)formInstance;
    //Empty lists will still need to send out 1 transportable to remove the list component
    int numberValues = values.size();
    int arraySize = (numberValues == 0) ? 1 : numberValues;
    FORM_LIST_VALUE_Transportable[] transportables = new FORM_LIST_VALUE_Transportable[arraySize];
    int formid = graspForm.getItemId();
    //Special case of no entries in the list box, send a command saying "no such index in list box"
    if (numberValues == 0)
    {
      FORM_LIST_VALUE_Transportable t = new FORM_LIST_VALUE_Transportable();
      t.FormID = formid;
      t.ViewName = viewProcessor.getViewName();
      t.LinePos = -1;
      t.ObjectID = dataComponent.getObjectId();
      transportables[0] = t;
    }//if (numberValues == 0)
    else //non-empty lists
    {
      for (int i = 0; i < arraySize; i++)
      {
        Object value = values.get(i);

        boolean selected = selectionSet != null && selectionSet.get(i);
        IViewElement viewElement = viewProcessor.applyView(value);
        
        FORM_LIST_VALUE_Transportable t = new FORM_LIST_VALUE_Transportable();
        t.FormID = formid;
        t.Selected = selected ? 1 : 0;
        t.Value = viewElement.getValue();
        t.OptionListIDs = viewElement.getOptionListIDs();
        t.LinePos = i;
        t.ViewName = viewProcessor.getViewName();
        t.ObjectID = dataComponent.getObjectId();
        transportables[i] = t;
      }//for (int i = 0; i < arraySize; i++)
    }//else //non-empty lists
    sendListTransportables(50, transportables, dataComponent);
  }//setListComponentValue

  /**
   * Sends the JSON value and the JSON properties strings unchanged, addressed by the form's item
   * id and the component's object id, under code 167.
   */
  public void setJSONComponentValue(IClientFormInstance formInstance, CustomComponent customComponent, String jsonValue, String jsonProperties) 
  {
    FORM_CUSTOM_COMPONENT_VALUE_Transportable transportable = new FORM_CUSTOM_COMPONENT_VALUE_Transportable();
    transportable.FormID = ((GraspForm)formInstance).getItemId();
    transportable.ObjectID = customComponent.getObjectId();
    transportable.Value = jsonValue;
    transportable.Properties = jsonProperties;
    sendCustomComponentValueTransportables(new FORM_CUSTOM_COMPONENT_VALUE_Transportable[]{transportable});
  }

  public void updateListSelectionValue(IClientFormInstance formInstance, DataComponent dataComponent, 
    IViewProcessor viewProcessor, int numberValues) throws ClientCommunicationException
  {
  }
  
  /**
   * Overridable hooks for list and list-update batches. Here the component is ignored and the
   * batch is queued under the given code.
   */
  protected void sendListTransportables(int transportcode, FORM_LIST_VALUE_Transportable[] transportables, DataComponent dataComponent)
  {
    sendToClient(transportcode, transportables);
  }//protected void sendListTransportables(int transportcode, FORM_LIST_VALUE_Transportable[] transportables, DataComponent dataComponent)

  protected void sendListUpdateTransportables(int transportcode, FORM_LIST_UPDATE_Transportable[] transportables, DataComponent dataComponent)
  {
    sendToClient(transportcode, transportables);
  }//protected void sendListUpdateTransportables(int transportcode, FORM_LIST_UPDATE_Transportable[] transportables, DataComponent dataComponent)
  
  protected void sendCustomComponentValueTransportables(FORM_CUSTOM_COMPONENT_VALUE_Transportable[] transportables)
  {
    sendToClient(167, transportables);

  }
  
  /**
   * Command 708 carries the form and object ids, with the node index as text in CommandCharArg.
   * clearTreeNodeSelection passes index -1.
   */
  public void selectTreeNode(int formID, int objectID, int selectedNodeIndex)
  {
    COMMAND_Transportable newCommandTransportable = new COMMAND_Transportable();
    newCommandTransportable.CommandArg = formID;
    newCommandTransportable.CommandArg2 = objectID;
    newCommandTransportable.CommandCharArg = selectedNodeIndex + "";
    newCommandTransportable.CommandID = 708;
    sendToClient(newCommandTransportable);
  }

  public void clearTreeNodeSelection(int formID, int objectID)
  {
    selectTreeNode(formID, objectID, -1);
  }

  
  /**
   * Same argument layout as selectTreeNode, with command 705. expandTreeNode below uses command
   * 704.
   */
  public void collapseTreeNode(int formID, int objectID, int expandedNodeIndex)
  {
    COMMAND_Transportable commandTransportable = new COMMAND_Transportable();
    commandTransportable.CommandArg = formID;
    commandTransportable.CommandArg2 = objectID;
    commandTransportable.CommandCharArg = Integer.toString(expandedNodeIndex);
    commandTransportable.CommandID = 705;
    sendToClient(commandTransportable);
  }//public void collapseTreeNode

  public void expandTreeNode(int formID, int objectID, int collapsedNodeIndex)
  {
    COMMAND_Transportable commandTransportable = new COMMAND_Transportable();
    commandTransportable.CommandArg = formID;
    commandTransportable.CommandArg2 = objectID;
    commandTransportable.CommandCharArg = Integer.toString(collapsedNodeIndex);
    commandTransportable.CommandID = 704;
    sendToClient(commandTransportable);
  }//expandTreeNode

  /**
   * Overridable variant of runFormInFrame; here it behaves identically.
   */
  protected void rerunFormInFrame(IClientFormInstance clientForm, String frameName)
  {
    runFormInFrame(clientForm, frameName);
  }//protected void rerunFormInFrame(IClientFormInstance clientForm, String frameName)

  /**
   * Only GraspForm instances are shown, and other instance types are ignored. The kernel-side form
   * is marked up before command 300 is queued, and the frame name is stored on the form as well as
   * sent in CommandCharArg2.
   */
  protected void runFormInFrame(IClientFormInstance clientForm, String frameName)
  {
    if (clientForm instanceof GraspForm)
    {
      GraspForm graspForm = (GraspForm)clientForm;
      registerFormStateUp(graspForm);
      COMMAND_Transportable command = new COMMAND_Transportable();
      command.CommandID = 300;
      command.CommandArg = graspForm.getItemId();
      command.CommandCharArg2 = frameName;
      graspForm.setFrame(frameName);
      sendToClient(command);
    }//if (clientForm instanceof GraspForm)
  }//protected void runFormInFrame(IClientFormInstance clientForm, String frameName)

  /**
   * Only kernel instances that are FormPrototype are marked up; other translators are left
   * untouched.
   */
  void registerFormStateUp(GraspForm graspForm) {
    IEventTranslator kernelInstance = graspForm.getKernelInstance();
    if(kernelInstance instanceof FormPrototype) {
      FormPrototype fp = (FormPrototype)kernelInstance;
      fp.setStateUp();
    }
  }

  /**
   * The form definition is not consulted; every form gets a fresh GraspFormType.
   */
  public IClientFormType newFormType(Form form) throws ClientCommunicationException
  {
    return new GraspFormType();
  }//public IClientFormType newFormType(Form form)
  
  public int getFormsSentCount()
  {
    return formsSent.size();
  }//public int getFormsSentCount()
  
  /**
   * Skips a localised form that is already recorded, unless refreshingFormInstances is set.
   * Otherwise it records the form under its id and locale, queues the form data, and follows with
   * command 69 naming the form id. '/' in the URL is replaced by '.' for the log line and for
   * sendFormComplete.
   */
  protected void sendForm(LocalisedForm lf, int localeId, long timestamp)
  {
    // The check is on map values, so the same LocalisedForm object recorded under any key counts
    // as already sent.
    boolean alreadySent = formsSent.containsValue(lf);
    if (!refreshingFormInstances && alreadySent)
    {
      //refreshing form instances Object references have been updated to the current session.
      //No need to send form information when resending the current forms.
      ShipsLog.out.asDebug("SendForm called - form [" + lf.getFormID() + "] already sent");
      return;//already been sent
    }//if (!refreshingFormInstances && alreadySent)
    String formURL = lf.getFormURL().replace('/', '.');
    ShipsLog.out.asDebug("SendForm - sending form [" + lf.getFormID() + "] [" + formURL + "]");
    formsSent.put(new IdLocaleKey(lf.getId(), localeId), lf);
    sendToClient(lf.getData());
    sendFormComplete(lf.getId(), formURL, timestamp, localeId);
  }//protected void sendForm(LocalisedForm lf, int localeId, long timestamp)
    
  public IClientFormInstance newFormInstance(IClientFormType clientForm, IEventTranslator kernelInstance,
    Form form, boolean isMainScreen) throws ClientCommunicationException
  {
    return newFormInstance(clientForm, kernelInstance, form, isMainScreen, getFormLocale());
  }//newFormInstance

  /**
   * Starts the default script first if it has not been started. For a GraspFormType, it reuses a
   * pooled instance that matches the form type, locale id and style manager, rebinding its kernel
   * instance and queuing command 703; otherwise it creates a new instance with the next form id.
   * The form in the requested locale is then sent unless already sent. Other form types return
   * null. kernelInstance must be a TypeDefinitionPrototype for the style manager cast.
   */
  public IClientFormInstance newFormInstance(IClientFormType clientForm, IEventTranslator kernelInstance,
    Form form, boolean isMainScreen, String locale) throws ClientCommunicationException
  {
    if (!scriptStarted)
    {
      sendDefaultScript();
    }//if (!scriptStarted)
    if (clientForm instanceof GraspFormType)
    {
      StyleManager styleManager = StyleManagerHelper.configure(form, (TypeDefinitionPrototype)kernelInstance);
      GraspForm graspForm = (GraspForm)formInstancePool.get(clientForm, getLocaleId(locale), styleManager);
      if(graspForm == null)
      {
        graspForm = (GraspForm)clientForm.newInstance(kernelInstance, form, specificPlatformName, getNextFormId(), isMainScreen);
      } else {
    	ShipsLog.out.asDebug("CS101", graspForm, "Re-using client form instance [{0}]");
    	graspForm.setKernelInstance(kernelInstance);
      	reuseForm(graspForm);
      }
      LocalisedForm localisedForm = (LocalisedForm)graspForm.getLocalisedItem(getLocaleId(locale), locale);
      sendForm(localisedForm, getLocaleId(locale), form.getTimestamp());
      return graspForm;
    }//if (clientForm instanceof GraspFormType)
    return null;
  }//newFormInstance

  /**
   * Pools the form only when the kernel.performance.cache.forms property is true and the form has
   * a style manager for the form locale. A GraspForm that is not pooled is removed from formsSent,
   * with a warning if it was missing, and command 712 is queued, so a later request sends it
   * again. Returns whether the form was pooled.
   */
  public boolean addFormInstanceToPool(IClientFormInstance formInstance)
  {
    StyleManager styleManager = formInstance.getStyleManager(getFormLocaleId());
    boolean addedToPool = false;
    boolean cacheReuseableForm = SystemProperties.getValueAsBoolean("kernel.performance.cache.forms");
    if (cacheReuseableForm && styleManager != null)
      addedToPool = formInstancePool.addForm(formInstance, formInstance.getLocaleId(), styleManager);
    if (!addedToPool && formInstance instanceof GraspForm)
    {
      GraspForm graspForm = (GraspForm)formInstance;
      IdLocaleKey key = new IdLocaleKey(graspForm.getFormID(), getFormLocaleId());
      Object removed = formsSent.remove(key);
      if (removed == null)
      {
        ShipsLog.out.asWarning("CS120", formInstance, "Form [{0}] doesn't exist in the sent forms list");
      }//if (removed == null)
      removeFromClientCache(key);
    }//if (!addedToPool)
    return addedToPool;
  }//addFormInstanceToPool
  
  /**
   * Command 712 carries the key's form id and locale id. The kernel session id appears only in the
   * log line and is blank when no kernel session is attached.
   */
  protected void removeFromClientCache(IdLocaleKey key)
  {
    COMMAND_Transportable command = new COMMAND_Transportable();
    command.CommandID = 712;
    command.CommandArg = key.id;
    command.CommandArg2 = key.locale;
    ShipsLog.out.asDebug("CS121", Integer.toString(key.id),
      (kernelSession==null?"":kernelSession.getSessionID()),
      "Sending REMOVE_CACHED_FORM for {0} {1}");
    sendToClient(command);    
  }//protected void removeFromClientCache(IdLocaleKey key)

  /**
   * Queues command 69 carrying only the form id. In sendForm it follows the form data.
   */
  public void sendFormComplete(int id, String url, long timestamp, int localeID) 
  {
    COMMAND_Transportable command = new COMMAND_Transportable();
    command.CommandID = 69;
    command.CommandArg = id;    
    sendToClient(command);
  }//public void sendFormComplete(int id, String url, long timestamp, int localeID)
  
  public void popupForm(IClientFormInstance clientFormInstance, String frame)
  {
    runFormInFrame(clientFormInstance, frame);
  }//public void popupForm(IClientFormInstance clientFormInstance, String frame)
  

  /**
   * Command 68 carries the form's item id. When the kernel-side form sits in a form holder, the
   * command also carries the holder id, and the holder form id and holder type as text; without a
   * holder these are 0, "0" and "0". The kernel instance must implement IEcmascriptForm.
   */
  public void popdownForm(IClientFormInstance clientForm)
  {
    if (clientForm instanceof GraspForm)
    {
      GraspForm graspForm = (GraspForm)clientForm;
      Command command = new Command();
      command.CommandID = 68;
      command.CommandArg = graspForm.getItemId();
      IEcmascriptFormHolder fh = ((IEcmascriptForm) graspForm.getKernelInstance()).getFormHolder();
      if (fh != null)
      {
        command.CommandArg2 = fh.getFormHolderID();
        command.CommandCharArg =  new String("" + fh.getFormHolderFormID());
        command.CommandCharArg2 = new String("" + fh.getFormHolderType()); // frame constant
      }//if (fh != null)
      else
      {
        command.CommandArg2 = 0;
        command.CommandCharArg =  "0";
        command.CommandCharArg2 = "0"; // frame constant
      }//else
      sendCommand(command);
    }//if (clientForm instanceof GraspForm)
  }//public void popdownForm(IClientFormInstance clientForm)
  
  /**
   * Each of these form commands sends one COMMAND naming the GraspForm's item id and ignores other
   * instance types: 67 here, 703 in reuseForm, 664 in clearCachedForm and 310 in refreshForm.
   */
  public void clearForm(IClientFormInstance clientForm) throws ClientCommunicationException
  {
    if (clientForm instanceof GraspForm)
    {
      GraspForm graspForm = (GraspForm)clientForm;
      COMMAND_Transportable command = new COMMAND_Transportable();
      command.CommandID = 67;
      command.CommandArg = graspForm.getItemId();
      sendToClient(command);
    }//if (clientForm instanceof GraspForm)
  }//public void clearForm(IClientFormInstance clientForm) throws ClientCommunicationException
  
  public void reuseForm(IClientFormInstance clientForm) throws ClientCommunicationException
  {
    if (clientForm instanceof GraspForm)
    {
      GraspForm graspForm = (GraspForm)clientForm;
      COMMAND_Transportable command = new COMMAND_Transportable();
      command.CommandID = 703;
      command.CommandArg = graspForm.getItemId();
      sendToClient(command);
    }//if (clientForm instanceof GraspForm)
  }//public void reuseForm(IClientFormInstance clientForm) throws ClientCommunicationException

  public void clearCachedForm(IClientFormInstance clientForm)
  {
    if (clientForm instanceof GraspForm)
    {
      GraspForm graspForm = (GraspForm)clientForm;
      COMMAND_Transportable command = new COMMAND_Transportable();
      command.CommandID = 664;
      command.CommandArg = graspForm.getItemId();
      sendToClient(command);
    }//if (clientForm instanceof GraspForm)
  }//public void clearCachedForm(IClientFormInstance clientForm)

  public void refreshForm(IClientFormInstance clientForm) throws ClientCommunicationException
  {
    if (clientForm instanceof GraspForm)
    {
      GraspForm graspForm = (GraspForm)clientForm;
      COMMAND_Transportable command = new COMMAND_Transportable();
      command.CommandID = 310;
      command.CommandArg = graspForm.getItemId();
      sendToClient(command);
    }//if (clientForm instanceof GraspForm)
  }//public void refreshForm(IClientFormInstance clientForm) throws ClientCommunicationException

  /**
   * A null form sends command 481 with no form id, and a form sends 480 with its id. lowerForm
   * uses 483 and 482 in the same way.
   */
  public void raiseForm(IClientFormInstance clientForm)
  {
    COMMAND_Transportable command = new COMMAND_Transportable();
    if (clientForm == null)
    {
      command.CommandID = 481;
    }//if (clientForm == null)
    else
    {
      command.CommandID = 480;
      command.CommandArg = clientForm.getFormID();
    }//else
    sendToClient(command);
  }//raiseForm

  public void lowerForm(IClientFormInstance clientForm)
  {
    COMMAND_Transportable command = new COMMAND_Transportable();
    if (clientForm == null)
    {
      command.CommandID = 483;
    }//if (clientForm == null)
    else
    {
      command.CommandID = 482;
      command.CommandArg = clientForm.getFormID();
    }//else
    sendToClient(command);
  }//lowerForm
  
  /**
   * A null title is sent as an empty string. CommandArg is fixed at 11.
   */
  public void setTitle(String uncheckedTitle)
  {
    String title = uncheckedTitle;
    if (title == null)
    {
      title = "";
    }//if (title == null)
    
    COMMAND_Transportable command = new COMMAND_Transportable();
    command.CommandID = 214;
    command.CommandArg = 11;
    command.setCommandCharArg(title);
    sendToClient(command);
  }//public void setTitle(String uncheckedTitle)
    
  /**
   * The six colour arguments each go through evaluateColour, so named colours are resolved, '#'
   * values pass through, and none of them may be null. The texts are copied unchanged.
   */
  public void sendAffirmation(String text, String question, String backgroundColour, String foregroundColour, 
    String pos_text, String pos_backgroundColour, String pos_foregroundColour,
    String neg_text, String neg_backgroundColour, String neg_foregroundColour)
    throws ClientCommunicationException
  {
    AFFIRMATION_Transportable at = new AFFIRMATION_Transportable();
    at.AffirmationText = text;
    at.AffirmationQuestion = question;
    at.Background = evaluateColour(backgroundColour);
    at.Foreground = evaluateColour(foregroundColour);
    at.PositiveText = pos_text;
    at.PositiveBackground = evaluateColour(pos_backgroundColour);
    at.PositiveForeground = evaluateColour(pos_foregroundColour);
    at.NegativeText = neg_text;
    at.NegativeBackground = evaluateColour(neg_backgroundColour);
    at.NegativeForeground = evaluateColour(neg_foregroundColour);
    sendToClient(at);
  }//public void sendAffirmation

  public void sendInformation(String InformationText, String InformationPrompt, String Background, String Foreground)
    throws ClientCommunicationException
  {
    INFORMATION_Transportable it = new INFORMATION_Transportable();
    it.InformationText = InformationText;
    it.InformationPrompt = InformationPrompt;
    it.Background = evaluateColour(Background);
    it.Foreground = evaluateColour(Foreground);
    sendToClient(it);
  }//public void sendInformation

  /**
   * Only Question definitions get a client-side process type. Any other process definition returns
   * null.
   */
  public IClientProcessType newProcessType(ProcessDefinition processDefinition) throws ClientCommunicationException
  {
    if (processDefinition instanceof Question)
    {
      return new GraspQuestion((Question)processDefinition, getPlatformName());
    }//if
    return null;
  }//public IClientProcessType newProcessType(ProcessDefinition processDefinition)

  public IClientViewType newViewType(ViewDefinition viewDefinition) throws ClientCommunicationException
  {
    return new GraspView(getPlatformName(), viewDefinition);
  }//public IClientViewType newViewType(ViewDefinition viewDefinition)

  /**
   * Localises the view in the form locale and sends its data only once per localised view. The
   * sent check compares map values; the view is recorded under its id and locale id before its
   * data is queued as a list.
   */
  public void localiseView(IClientViewType clientViewType) throws ClientCommunicationException
  {
    GraspView graspView = (GraspView)clientViewType;
    int idToUse = getFormLocaleId();
    String localeToUse = getFormLocale();
    LocalisedView localisedView = (LocalisedView)graspView.getLocalisedItem(idToUse, localeToUse);
    if (viewsSent.containsValue(localisedView) == false)
    {
      IdLocaleKey key = new IdLocaleKey(localisedView.getId(), idToUse);
      viewsSent.put(key, localisedView);
      sendToClientAsList(localisedView.getData());
    }//if (viewsSent.containsValue(localisedView) == false)
  }//public void localiseView(IClientViewType clientViewType)

  public void sendCachedState() 
  {
    mainScreenState.sendCachedState();    
  }//public void sendCachedState() 
  
  /**
   * Always sends a whole whenever list under code 26. When no process has whenever entries, it
   * sends an empty array so the client receives an empty list.
   */
  private void refreshWhenevers()
  {
    if (wheneversStack.getCurrentNumber() > 0) 
    {
      sendToClient(26, wheneversStack.getTransportables());
    }
    else
    {
      Transportable[] wta = new Transportable[0];
      sendToClient(26, wta);
    }//else
  }//private void refreshWhenevers()
  
  /**
   * Acts only for processes that have whenever entries or truncate the list. A process whose
   * translator is already on the stack is not added a second time, but the client list is still
   * refreshed.
   */
  public void pushProcessPart(ProcessDefinition processDefinition, IEcmascriptProcess eventTranslator)
  {
    if (processDefinition.getNumberWhenevers() > 0 || eventTranslator.truncatesWheneverList())
    {
      if (!areWheneversForProcessAlreadyOnStack(eventTranslator)) {
          wheneversStack.addWhenevers(processDefinition, eventTranslator);
      }
      refreshWhenevers();
    }//if (processDefinition.getNumberWhenevers() > 0 || eventTranslator.truncatesWheneverList())
  }//public void pushProcessPart(ProcessDefinition processDefinition, IEcmascriptProcess eventTranslator)
  
  /**
   * Compares each stored kernel instance with equals and returns true as soon as one matches.
   */
  private boolean areWheneversForProcessAlreadyOnStack(IEcmascriptProcess eventTranslator)
  {
      java.util.Iterator whenevers = wheneversStack.iterator();
      while(whenevers.hasNext())
    	{
          GraspWhenevers graspWhenever = (GraspWhenevers)whenevers.next();
          if(graspWhenever.getKernelInstance().equals(eventTranslator))
          {
              return true;
          }
    	}
    return false;
  }

  /**
   * Starts the default script if needed, registers the question and its forms with the main screen
   * state, and then pushes the process with no client type and no main-area form so that its
   * whenevers are stacked.
   */
  public void pushQuestionProcess(GraspQuestion graspQuestion, IEcmascriptProcess kernelInstance, 
    ProcessDefinition processDefinition, QuestionForms questionForms)
    throws ClientCommunicationException
  {
    if (!scriptStarted)
      sendDefaultScript();
    mainScreenState.pushQuestion(graspQuestion, kernelInstance, questionForms);
    pushProcess(null, kernelInstance, processDefinition, null);
  }//public void pushQuestionProcess
  
  
  /**
   * Main-screen processes are additionally recorded in mainScreenState with their main-area form.
   * When the definition marks a client process, its translator becomes clientProcess, which
   * locateKernelInstance targets for client event type 101.
   */
  public void pushProcess(IClientProcessType clientProcessType,
                          IEcmascriptProcess kernelInstance,
                          ProcessDefinition processDefinition,
                          IClientFormInstance mainAreaForm)
      throws ClientCommunicationException {
    if (processDefinition instanceof MainScreenProcess) {
      mainScreenState.pushMainScreen(kernelInstance, 
                                     (MainScreenProcess)processDefinition,
                                     mainAreaForm);
    }
    pushProcessPart(processDefinition, kernelInstance);
    if (processDefinition.getIsClientProcess()) {
      clientProcess = kernelInstance.getEventTranslator();
    }
  }//public void pushProcess

  /**
   * Mirrors pushProcessPart: the same condition decides whether the process's whenevers are
   * removed and the client list refreshed.
   */
  public void popProcess(ProcessDefinition processDefinition, IEcmascriptProcess process) 
    throws ClientCommunicationException
  {
    if (processDefinition.getNumberWhenevers() > 0 || process.truncatesWheneverList())
    {
      wheneversStack.removeWhenevers(processDefinition, process.getEventTranslator());
      refreshWhenevers();
    }//if (processDefinition.getNumberWhenevers() > 0 || process.truncatesWheneverList())
  }//public void popProcess(ProcessDefinition processDefinition, IEcmascriptProcess process)

  /**
   * Returns the parameter's string form, or null when the key is absent. The map is the one passed
   * to the constructor, and handleEnvironmentTransportable writes DISPLAY_NAME and DISPLAY_OS into
   * it.
   */
  public String getClientRuntimeParam(String key)
  {
    Object parameter  = clientRuntimeParams.get(key);
    if ( parameter != null )
    {
      return parameter.toString();
    }
    return null;
  }


	/**
	 * Specific platform name from the agent, passed to every newly created form instance.
	 */
	protected String specificPlatformName = null;
  /**
   * True when the agent is a JMSAgent; isRemote reports it.
   */
  private boolean isRemoted = false;

  /**
   * The dynamic request parameter store used to hold parameters associated
   * with requests for resources.  When the resource is too large to put in
   * the page HTML we need to send it seperately, but we still need to know
   * the parameters to pass to the resource generator.
   */
  private final IDynamicRequestParameterStore m_dynamicRequestParameterStore = new DynamicRequestParameterStore();

  /**
   * Session id recorded by pendRequest together with pendedRequest.
   */
  Object pendedRequestSessionID;

  /**
   * Only the fields initialised at their declarations are set: the command queue, whenever stack,
   * main screen state and dynamic parameter store. The locale list, the sent-form and sent-view
   * maps, the client state and the platform configuration stay null.
   */
  public ClientSession() {
  }

  /**
   * A null agent leaves the platform names and the agent string null, so platformName is null too.
   * The runtime parameter map is kept as passed and later receives the display values from the
   * environment message.
   */
  public ClientSession(IAgent agent, Map clientRuntimeParams)
  {
    clientState = new ClientState(false);
    platformConfigured = new ServerSidePlatformConfigured(this);
    if (agent != null)
    {
      specificPlatformName = agent.getSpecificPlatformName();
      basicFamily = agent.getBasicFamilyName();
      agentString = agent.getAgentString();
      if (agent instanceof JMSAgent)
        isRemoted = true;
    }//if (agent != null)
    this.clientRuntimeParams = clientRuntimeParams;
    platformName = basicFamily;
    state = ST_NEW;
    locales = new ArrayList();
    formsSent = new FormsSent();
    viewsSent = new HashMap();
    locales = new ArrayList();
    formTemplates = new HashMap();
  }//public ClientSession(IAgent agent, Map clientRuntimeParams)
  
  /**
   * Queues command 234 on its own. It is one of the four start-up messages sent in reply to
   * command 200.
   */
  public void sendEnvironment()
  {
    COMMAND_Transportable[] commands = new COMMAND_Transportable[1];
    commands[0] = new COMMAND_Transportable();
    commands[0].CommandID = 234;
    sendToClient(commands);
  }//public void sendEnvironment()
  

  /**
   * Command 726 carries the logical URL of the kernel session's initial process. The kernel
   * session and its initial process must exist.
   */
  private void sendInitialProcessInfo()
  {
    COMMAND_Transportable[] commands = new COMMAND_Transportable[1];
    commands[0] = new COMMAND_Transportable();
    commands[0].CommandID = 726;
    commands[0].CommandCharArg = kernelSession.getInitialProcess().getProcessDefinition().getLogicalUrl();
    commands[0].CommandCharArg2 = "";
    sendToClient(commands);
  }//private void sendInitialProcessInfo()  
  

  /**
   * Sends a fixed script header with id 9999, selects that id with command 15, and then sends
   * command 94, which sets scriptStarted. newFormInstance and pushQuestionProcess call this only
   * while scriptStarted is false.
   */
  public void sendDefaultScript()
  {
    SCRIPTHEADER_Transportable[] scriptHeaders = new SCRIPTHEADER_Transportable[1];
    scriptHeaders[0] = new SCRIPTHEADER_Transportable();
    scriptHeaders[0].ScriptName = "default";
    scriptHeaders[0].ScriptCode = "default";
    scriptHeaders[0].ScriptID = 9999;
    scriptHeaders[0].ScriptVersion = "1";
    scriptHeaders[0].Brief = "Default";
    scriptHeaders[0].BriefColour = "";
    sendToClient(scriptHeaders);
    sendScriptSelect(scriptHeaders[0].ScriptID);
    sendStartScriptData();
  }//public void sendDefaultScript()

  public void sendScriptSelect(int scriptID)
  {
    COMMAND_Transportable[] commands = new COMMAND_Transportable[1];
    commands[0] = new COMMAND_Transportable();
    commands[0].CommandID = 15;
    commands[0].CommandArg = scriptID;
    sendToClient(commands);
  }//public void sendScriptSelect(int scriptID)  
  
  /**
   * The capability text lists the kernel session id, the Kernel.naming.kernelname property and the
   * broker object id, each on its own line. The release date is formatted with the JVM's default
   * date format.
   */
  public void sendProductInfo()
  {
    PRODUCT_INFO_Transportable productInfo = new PRODUCT_INFO_Transportable();
    productInfo.ProductVersion = ProductInfo.getProductReleaseVersion();
    productInfo.ProductDate = DateFormat.getDateInstance().format(ProductInfo.getProductReleaseDate());
    productInfo.ProductCapability = "\nKernel Session ID = " + kernelSession.getSessionID();
    productInfo.ProductCapability += "\nKernel Name = " + SystemProperties.getValue("Kernel.naming.kernelname");
    productInfo.ProductCapability += "\nBroker Object ID = " + kernelSession.getOid();
    productInfo.BrokerVersion = "";
    productInfo.BrokerRelease = "";
    productInfo.GraspVersion = GraspVersion.value();
    productInfo.ConfigMgt = "";
    
    sendToClient(productInfo);
  }//public void sendProductInfo()

  /**
   * Sends the raw slot ids, so an unset slot goes out as -1 rather than the current locale id that
   * its getter would fall back to.
   */
  private void sendSessionLocales()
  {
    SESSION_LOCALES_Transportable[] sessionLocales = new SESSION_LOCALES_Transportable[1];
    sessionLocales[0] = new SESSION_LOCALES_Transportable();
    sessionLocales[0].Question = questionLocaleId;
    sessionLocales[0].Whenever = wheneverLocaleId;
    sessionLocales[0].Form = formLocaleId;
    
    sendToClient(sessionLocales);
  }//private void sendSessionLocales()
  
  /**
   * Registers the name through getLocaleId, so the id sent is the session-wide index of that
   * locale.
   */
  private void addLocale(String name, List list)
  {
    LOCALE_LIST_Transportable llt = new LOCALE_LIST_Transportable();
    llt.LocaleID = getLocaleId(name);
    llt.LocaleCode = name;
    list.add(llt);
  }//private void addLocale(String name, List list)
  
  /**
   * Depth-first, parent before children. For a tree en(en-GB, en-US), fr the order is en, en-GB,
   * en-US, fr, and new ids follow that order after any ids already registered.
   */
  private void flattenLocaleTree(LocaleDefinition[] localeTree, List list)
  {
    if (localeTree != null && localeTree.length > 0)
    {
      for (int i = 0; i < localeTree.length; i++)
      {
        addLocale(localeTree[i].getName(), list);
        flattenLocaleTree(localeTree[i].getLocaleDefinitions(), list);
      }//for (int i = 0; i < localeTree.length; i++)
    }//if (localeTree != null && localeTree.length > 0)
  }//private void flattenLocaleTree(LocaleDefinition[] localeTree, List list)
  
  /**
   * Rebuilds the locale list with "default" first, so on a fresh session it gets id 0, matching
   * defaultLocaleId. It then reapplies the current locale, which queues command 718.
   */
  public void setLocales(LocaleTable gtlocales)
  {
    localeTransportableList = new ArrayList();
    addLocale("default", localeTransportableList);
    if (gtlocales != null)
    {
      flattenLocaleTree(gtlocales.getLocaleDefinitions(), localeTransportableList);
    }//if (gtlocales != null)
    setCurrentLocale(getCurrentLocale());
  }//public void setLocales(LocaleTable gtlocales)
  
  /**
   * localeTransportableList is null until setLocales has run.
   */
  private void sendLocalesList()
  {
    sendToClient(localeTransportableList);
  }//private void sendLocalesList()

  public void sendCursorNorm()
  {
    COMMAND_Transportable command = new COMMAND_Transportable();
    command.CommandID = 101;
    sendToClient(command);
  }//public void sendCursorNorm()

  /**
   * CommandArg is 1 when the kernel session asks to retain forms on exit and 0 otherwise. Without
   * a kernel session it keeps the transportable's default.
   */
  public void sendExit() throws ClientCommunicationException
  {
    COMMAND_Transportable command = new COMMAND_Transportable();
    command.CommandID = 203;
    if(kernelSession != null)
    {
      command.CommandArg = (kernelSession.shouldRetainFormsOnExit() ? 1 : 0);
    }
    
    sendToClient(command);
  }//public void sendExit()
  
  public void sendStartScriptData()
  {
    COMMAND_Transportable[] commands = new COMMAND_Transportable[1];
    commands[0] = new COMMAND_Transportable();
    commands[0].CommandID = 94;
    sendToClient(commands);
    scriptStarted = true;
  }//public void sendStartScriptData()
  
  //implementation of the IClientListener interface

  //onInput assumes that all transportables are from the same family
  public void onInput(int transportCode, Transportable[] transports)
  {
    // Entry point for every message from the client. The session-data modification number is read
    // before dispatch, so that sendSetDistributableSessionValues can tell afterwards whether
    // handling changed the data. Any exception drops the kernel session reference; a
    // ClientCommunicationException sends nothing back, while other exceptions are reported with a
    // SNAP_ERROR. Unknown transport codes are ignored but still reach the session-data check.
    ShipsLog.out.asDebug("CS103", transportCode, "Received transportable from the client: {0}");

    int modificationNumber = 0;
    
    if (kernelSession != null)
    {
      // Binary resource expiry is checked on every incoming message, before the message is
      // handled.
      kernelSession.checkBinaryResourceExpiry();
      modificationNumber = kernelSession.getModificationNumber();
    }
    
    try
    {
      switch (transportCode)
      {
        case 14:
        {
          COMMAND_Transportable t = (COMMAND_Transportable)transports[0];
          handleCommand(t);
          break;
        }//case 14
        case 16:
        {
          environmentTransportable = (ENVIRONMENT_Transportable)transports[0];
          handleEnvironmentTransportable();
          break;
        }//case 16
        case 123:
        {
          SO_MESSAGE_Transportable t = (SO_MESSAGE_Transportable)transports[0];
          checkPendingRequests(t);
          ShipsLog.out.asDebug("CS107", transports[0], "Received new SO_MESSAGE: {0}");
          break;
        }//case 123
        case 128:
        {
          String tranStr = "";
          // A two-event batch with ACTION first and INPUT_CHANGED second is swapped, so the
          // changed input is handled before the action.
          if (transports.length == 2)
          {
            CLIENT_EVENT_Transportable ev0 = (CLIENT_EVENT_Transportable)transports[0];
            CLIENT_EVENT_Transportable ev1 = (CLIENT_EVENT_Transportable)transports[1];
            if (ev0.EventType == EventType.ACTION && ev1.EventType == EventType.INPUT_CHANGED)
            {
              //client sometimes sends this in the wrong order !!!!
              transports[0] = ev1;
              transports[1] = ev0;
            }//if (ev0.EventType == EventType.ACTION && ev1.EventType == EventType.INPUT_CHANGED)
          }//if (transports.length == 2)
          // The dump of every transportable is built only when the
          // Session.log.event.detail.logging property is true; otherwise the log line carries an
          // empty string.
          if(SystemProperties.getValueAsBoolean("Session.log.event.detail.logging")) {
            tranStr = printTransports(transports);
          }
          ShipsLog.out.asDebug("CS106", EventType.eventName(((CLIENT_EVENT_Transportable)transports[0]).EventType), tranStr,
                          "Received new client event: EventType [{0}] {1}");
          handleClientEvent((CLIENT_EVENT_Transportable[])transports);
          break;
        }//case 128
        case 149:
        {
          handleFileUpload((FILE_UPLOAD_Transportable)transports[0]);
          break;
        }
        case 161: 
        {
          handleEventPost((EVENT_POST_Transportable)transports[0]);
          break;
        }
        case 177:
          handleKeyPressTransportable((KEY_PRESS_Transportable)transports[0]);
          break;
        case 182:
          handleAsyncProcessWakeTransportable((ASYNC_PROC_Transportable) transports[0]);
          break;
      }//switch (transportCode)
      // Runs after each handled message, so changes that the handler made to distributable session
      // data are queued with the same reply.
      sendSetDistributableSessionValues(modificationNumber);
    }//try
    catch (ClientCommunicationException e)
    {
      ShipsLog.out.asInfo("Removing Kernel Session");
      ShipsLog.out.asError(e);
      //cannot send the error to the client, as we have a communication issue, so kill the session
      kernelSession = null;
    }//catch (ClientCommunicationException e)
    catch (Exception e)
    {
      ShipsLog.out.asError(e);
      ShipsLog.out.asInfo("Removing Kernel Session");
      kernelSession = null;
      sendError(e);
    }//catch (Exception e)
  }//public void onInput(int transportCode, Transportable[] transports)

  /**
   * Turns the wake message into a kernel event and, when a client interface is attached, flushes
   * the queue straight away.
   */
  private void handleAsyncProcessWakeTransportable(ASYNC_PROC_Transportable transport)
      throws ClientInterfaceException, RemoteException
  {
    IEvent event = AsyncProcWakeGraspEventFactory.createEvent(transport);
    kernelSession.handleEvent(event);
    if (clientInterface != null)
    {
      // Sends the queued descriptors and clears the queue, so the next update does not send them
      // again.
      sendUpdateToClient(popCommandDescriptors());
    }//if (clientInterface != null)
  }//private void handleAsyncProcessWakeTransportable(ASYNC_PROC_Transportable transport)

  /**
   * Copies the queue while holding its lock.
   */
  private List<ISendCommandDescriptor> getCommandDescriptorsClone()
  {
    List<ISendCommandDescriptor> commandDescriptorList;
    synchronized (commandDescriptors)
    {
      commandDescriptorList = (List<ISendCommandDescriptor>) commandDescriptors.clone();
    }//synchronized
    return commandDescriptorList;
  }//getCommandDescriptorsClone

  /**
   * Sends only GTSessionDataPrototype data that changed since the given number. Command 741 is
   * built from the permissions list, and the data is added as JSON in CommandCharArg when
   * Kernel.j2ee.sessionReplication is true. Serialisation errors are logged and nothing is sent.
   */
  private void sendSetDistributableSessionValues(int modificationNumber)
  {
    if(kernelSession != null)
    {
      ESValue distributableSessionData = kernelSession.getDistributableSessionData();
      if(distributableSessionData instanceof GTSessionDataPrototype)
      {
        GTSessionDataPrototype sessionData = (GTSessionDataPrototype)distributableSessionData;
        if(sessionData.isModified(modificationNumber))
        {
          try
          {

            Command command = new Command(741,
                                          0,
                                          "",
	    									       sessionData.listPermissions());
            if (SystemProperties.getValueAsBoolean("Kernel.j2ee.sessionReplication")) {                
                command.CommandCharArg = ((GTSessionDataPrototype) distributableSessionData).toJson();
            }
            insertCommandBeforeSTRResponse(command);
          }
          catch (EcmaScriptException e)
          {
            ShipsLog.out.asError("Could not serialise session data");
            ShipsLog.out.asError(e);
          }//catch (EcmaScriptException
        }//if(sessionData.isModified())
      }//if(distributableSessionData instanceof GTSessionDataPrototype)
    }//if(kernelSession != null)
    
  }//private void sendSetDistributableSessionValues()

  /**
   * When the last queued descriptor has transport code 71, the command is placed just before it;
   * for example, a queue [form data, 71] becomes [form data, command, 71]. With an empty queue, or
   * with another code last, the command is appended normally.
   */
  private void insertCommandBeforeSTRResponse(Command command)
  {
    if (commandDescriptors.size() != 0 && getLastCommandDescriptorType() == 71)//Should always be the case
    {
      SendCommandDescriptor commandDescriptor = new SendCommandDescriptor(command);
      commandDescriptors.add(commandDescriptors.size() - 1, commandDescriptor);
    }//if (commandDescriptors.size() != 0 && getLastCommandDescriptorType() == 71)
    else
    {
      sendCommand(command);
    }//else
  }//private void insertCommandBeforeSTRResponse(Command command)

  /**
   * The queue must not be empty; the caller checks its size first.
   */
  private int getLastCommandDescriptorType()
  {
    ISendCommandDescriptor lastCommandDescriptor = commandDescriptors.get(commandDescriptors.size()-1);
    return lastCommandDescriptor.getTransportCode().intValue();
  }//private int getLastCommandDescriptorType()

  /**
   * The modifier flags arrive as integers, of which only 1 means pressed. They become script
   * booleans, and the key code a script number, in the event posted to the hot key topic.
   */
  private void handleKeyPressTransportable(KEY_PRESS_Transportable transortable)
  {
    String topicPath = HOT_KEY_MANAGER_TOPIC_URL;
    String eventPath = HOT_KEY_EVENT_URL;

    Map<String, Object> eventData = new HashMap<String, Object>();
    
    eventData.put(ALT_KEY, integerToESBoolean(transortable.Alt));
    eventData.put(CTRL_KEY, integerToESBoolean(transortable.Ctrl));
    eventData.put(SHIFT_KEY, integerToESBoolean(transortable.Shift));
    eventData.put(KEY_CODE, ESNumber.valueOf(transortable.KeyCode));
    
    kernelSession.postTopicEvent(topicPath, eventPath, eventData);
  }//private void handleKeyPressTransportable(KEY_PRESS_Transportable transortable)
  
  /**
   * Handles backward and forward navigation through browser history.
   */
  protected void handleHistoryNavigationTransportable(CLIENT_EVENT_Transportable transportable)
  {
    // Posts a navigation event only when the requested state is non-null and differs from
    // currentState, and then records it, so repeated requests for the same state post once. The
    // event carries clientEvent true; setState updates currentState without posting anything.
    String requestedState = transportable.Param1;
    
    if(
        (requestedState != null) &&
        !requestedState.equals(currentState)
    )
    {
      String topicPath = NAVIGATION_TOPIC_URL;
      String eventPath = NAVIGATION_EVENT_URL;
      Map<String, Object> eventData = new HashMap<String, Object>();
      
      eventData.put(NAVIGATION_STATE, ESString.valueOf(transportable.Param1));
      eventData.put("clientEvent", ESBoolean.makeBoolean(true));
      
      kernelSession.postTopicEvent(topicPath, eventPath, eventData);
      
      currentState = requestedState;
    }
  }
  
  /**
   * Only 1 maps to true; 0, 2 or -1 all give false.
   */
  private ESBoolean integerToESBoolean(int integer)
  {
    if(integer == 1)
    {
      return ESBoolean.makeBoolean(true);
    }
    else
    {
      return ESBoolean.makeBoolean(false);
    }
  }//private ESBoolean integerToESBoolean(int integer)
  
  /**
   * Builds a framed multi-line dump with one transportable per line, used for the detailed event
   * log.
   */
  private String printTransports(Transportable[] transports)
  {
    IAppendable builder = AppendableFactory.createAppendable(transports.length * 2 + 5, 500);
    builder.append("\n-----------------------\n");
    for (int i = 0; i < transports.length; i++)
    {
      builder.append(transports[i].toString()).append('\n');        
    }//for (i = 0; i < transports.length; i++)
    builder.append("-----------------------");
    return builder.toString();
  }//private String printTransports(Transportable[] transports)

  /**
   * Parameters become script strings keyed by name. When the posting form maps to a kernel
   * process, the event is posted as sourced from that process; otherwise it is posted as a plain
   * built-in event.
   */
  private void handleEventPost(EVENT_POST_Transportable transportable)
  {
    String eventName = transportable.EventName;
	  EVENT_PARAMETER_Transportable[] parameters = transportable.Parameters;

    HashMap eventData = createEventDataMap(parameters);

    //Get the process for the Form that posted this event.
    IEcmascriptProcess process = getProcessForForm(transportable.FormID);
    if(process != null)
      kernelSession.postBuiltInEventSourced(eventName, eventData, process);
    else
      kernelSession.postBuiltInEvent(eventName, eventData);
  }//handleEventPost(EVENT_POST_Transportable transportable)

  /**
   * Every value is wrapped as an ESString. When two parameters share a name, the later one wins.
   */
  private HashMap createEventDataMap(EVENT_PARAMETER_Transportable[] parameters)
  {
    HashMap eventData = new HashMap();
    String name;
    String value;
    ESValue paramValue;
    for (int i=0;i<parameters.length;i++)
    {
      EVENT_PARAMETER_Transportable parameter = parameters[i];
      name = parameter.Name;
      value = parameter.Value;
      paramValue = new ESString(value);
      eventData.put(name, paramValue);
    }//for (int i=0;i<parameters.length;i++)
    return eventData;
  }//private HashMap createEventDataMap(EVENT_PARAMETER_Transportable[] parameters)

  /**
   * Applies the client's locale and stores its display and operating system in the runtime
   * parameters. A session that is not yet initialised starts the kernel session. An initialised
   * session is being reattached, so sent forms are resent, components refreshed, visible forms
   * reshown and plugin tree nodes resent. Either way the state becomes initialised and the message
   * is acknowledged with id 0.
   */
  private void handleEnvironmentTransportable() throws EcmaScriptException
  {
    String sessionID = "";
    
    setCurrentLocale(environmentTransportable.LocaleCode);
	
    clientRuntimeParams.put("DISPLAY_NAME", environmentTransportable.Display); 
    clientRuntimeParams.put("DISPLAY_OS", environmentTransportable.OperatingSystem); 

    if (state != ST_INITIALISED)
    {
      kernelSession.start(sessionID, 14, 16);
    }//if (state != ST_INITIALISED)
    else //running an existing session in the kernel from the client
    {
      // Must be set before resendForms and cleared after the replay, because sendForm resends
      // already-sent forms only while it is true.
      refreshingFormInstances = true;
      resendForms();
      resendFormComponents();
      rerunCurrentForms();
      if (remotePluginUIHandler != null)
        remotePluginUIHandler.sendAllTreeNodes();
      refreshingFormInstances = false;
    }//else //running an existing session in the kernel from the client
    state = ST_INITIALISED;
    sendTransportableResponse(environmentTransportable, 0);
  }//private void handleEnvironmentTransportable() throws EcmaScriptException

  /**
   * Most commands are only acknowledged with an STR_RESPONSE of success 1. 130 and 131 pass an
   * affirmation answer of true or false to the kernel. 203 sends an exit event and deactivates the
   * interface. 200 binds this session to the kernel session and reports success, or sends success
   * 0 with a busy message when there is none. Unknown ids are logged and get no response.
   */
  private void handleCommand(COMMAND_Transportable commandTransportable) throws ClientCommunicationException
  {
    ShipsLog.out.asDebug("CS104", commandTransportable, "Received command from the client: {0}");

    switch (commandTransportable.CommandID)
    {
      case 15 :
      {
        sendSuccessResponse(commandTransportable.CommandID, 1, "", false);
        break;
      }
      case 16 :
      {
        sendSuccessResponse(commandTransportable.CommandID, 1, "", false);
        break;
      }
      case 80 :
      {
        sendSuccessResponse(commandTransportable.CommandID, 1, "", false);
        break;
      }
      case 203 :
      {
        if(kernelSession != null)
        {
          ExitEvent exitEvent = new ExitEvent();
          kernelSession.setClientInterface(this);
          kernelSession.handleEvent(exitEvent);
        }
        deActivate();
        break;
      }
      case 73:
      {
        //obsolete command - should never happen
        //from client side
        ShipsLog.out.asWarning("Received ANSWER_ACTIVATE command - Client is too old to work with this version of GT-X");
        break;
      }
      case 68: //client has started popping down the form
      {
        UIEvent uie = new UIEvent();
        uie.setName("PopDownForm");
        uie.setCode(100);
        sendSuccessResponse(commandTransportable.CommandID, 1, "", false);
        break;
      }
      case 200 :
      {
        if (kernelSession != null)
        {
          kernelSession.setClientInterface(this);
          // The four start-up messages are sent only when CommandArg2 is not
          // INITIALISE_REMOTE_SESSION; the kernel session is marked available in both cases.
          if (commandTransportable.CommandArg2 != ClientSession.INITIALISE_REMOTE_SESSION)
          {
            sendEnvironment();
            sendInitialProcessInfo();
            sendProductInfo();
            sendLocalesList();
          }//if (commandTransportable.CommandArg2 != INITIALISE_REMOTE_SESSION)
          kernelSessionAvailable = true;
          sendSuccessResponse(commandTransportable.CommandID, 1, "", false);
        }//if (kernelSession != null)
        else
        {
          sendSuccessResponse(commandTransportable.CommandID, 0, "Service busy, please try again later", false);
          kernelSessionAvailable = false;
        }//else
        break;
      }
      case 202:
      {
        sendSuccessResponse(commandTransportable.CommandID, 1, "", false);
        break;
      }        
      case 714:
      {
        handleClientTimeoutEvent(commandTransportable);
        break;
      }
      case 745:
      {
        handleClientTimeoutWarning(commandTransportable);
        break;
      }
      case 460:
      {
        changePassword(commandTransportable);
        break;
      }
    case 600:
    {
      sendHttpResponse(commandTransportable);
      break;
    }
    case 207:
    {
      sendSuccessResponse(commandTransportable.CommandID, 1, "", false);
      break;
    }
    case 130:
    {
      AffirmationResponseEvent are = new AffirmationResponseEvent(true);
      kernelSession.handleEvent(are);
      sendSuccessResponse(commandTransportable.CommandID, 1, "", false);
      break;
    }
    case 131:
    {
      AffirmationResponseEvent are = new AffirmationResponseEvent(false);
      kernelSession.handleEvent(are);
      sendSuccessResponse(commandTransportable.CommandID, 1, "", false);
      break;
    }
    case 133:
    {
      requestForm(commandTransportable);
      break;
    }
    case 710:
    {
    		chooseSocket(1);
    		break;    	
  
    }
    case 711:
		{
			chooseSocket(0);
			break;    	
	
		}
	case 728:
	{
		sendLayoutManagerDefinition(commandTransportable.CommandCharArg);
		break;
	}
    case 730:
    {
        handleUpdateCustomContainer(commandTransportable);
        break;

    }
    default:
    {
      //unhandled - we may decide to send an error event here eventually
      //but leave this ships log until the commands are better known.
      ShipsLog.out.asDebug("CS105", commandTransportable.CommandID, "Unhandled command type: {0}");
      break;
    }//default:      
    }//switch (commandTransportable.CommandID)    
  }//private void handleCommand(COMMAND_Transportable commandTransportable)

  /**
   * Looks up the form id with locale argument -1 and passes the two text arguments to its
   * kernel-side FormPrototype. An unknown form is logged and gets no response, and other kernel
   * instance types are ignored.
   */
  private void handleUpdateCustomContainer(COMMAND_Transportable commandTransportable)
  {
    int formId = commandTransportable.CommandArg;
    IClientInstance clientSideForm = formsSent.get(formId, -1);
    if (clientSideForm == null){
        ShipsLog.out.asError("Received customer container update for unknown form with ID" + formId);
        return;
    }
    IEventTranslator kernelSideForm = clientSideForm.getKernelInstance();
    if (kernelSideForm instanceof FormPrototype){
        ((FormPrototype)kernelSideForm).updateLayoutGroupState(commandTransportable.CommandCharArg, commandTransportable.CommandCharArg2);
    }


  }

  /**
   * The type definition found for the name is cast to LayoutManagerObject, so a name that resolves
   * to another type throws. A found manager is converted by LayoutManagerBuilder and sent; a
   * missing one is logged and reported with a SNAP_ERROR.
   */
  private void sendLayoutManagerDefinition(String layoutManagerName) {
    LayoutManagerObject layoutManager = (LayoutManagerObject) Locator.getInstance().findQualifiedTypeDefinition(layoutManagerName);
    if (layoutManager != null){
      LayoutManagerBuilder mapper = new LayoutManagerBuilder(layoutManager);
      sendToClient(mapper.getTransportable());
    } else {
      String errorString = "Could not locate layoutManager " + layoutManagerName;
      ShipsLog.out.asError(errorString);
      sendError(errorString, "", -1, "", 0);
    }
  }

  /**
   * Both text arguments go to the kernel session unchanged. The kernel's integer result becomes
   * the success code of the response to command 460.
   */
  private void changePassword(COMMAND_Transportable t)
  {
    // extension - new_password as a command char arg
    int response = kernelSession.changePassword(t.getCommandCharArg(), t.getCommandCharArg2());
    sendSuccessResponse(460, response, "", false);
  }//private void changePassword(COMMAND_Transportable t)
  
  /**
   * Only logs the request and sends no response.
   */
  protected void requestForm(COMMAND_Transportable t)
  {
    ShipsLog.out.asInfo("ClientSession.requestForm()");
  }//protected void requestForm(COMMAND_Transportable t)
  
  /**
   * Throws FileUploadException(1) both when Resources.Client.UploadTypeList is missing and when it
   * resolves to some other type.
   */
  private UploadTypeList getUploadTypeList() throws FileUploadException
  {
    TypeDefinition uploadTypeList = Locator.getInstance().findQualifiedTypeDefinition("Resources.Client.UploadTypeList");
    if (uploadTypeList == null)
      throw new FileUploadException(1);
    if ((uploadTypeList instanceof UploadTypeList) == false)
      throw new FileUploadException(1);
    return (UploadTypeList)uploadTypeList;
  }//private UploadTypeList getUploadTypeList()
  
  /**
   * The upload handler receives the kernel session's user and security store, plus the uploading
   * form's process when FormID is not 0. Success 1 is reported only when handleUpload returns
   * normally. Authorisation and upload failures report 0 with the exception message. Unless some
   * other exception escapes to onInput, the response goes out with message type 149 and id 1.
   */
  protected void handleFileUpload(FILE_UPLOAD_Transportable t)
  {
    int success = 0;
    String supplemental = "";
    try
    {
      IFileUploadStatusPoster statusPoster = new WinFileUploadStatusPoster(kernelSession);
      UploadTypeList uploadTypeList = getUploadTypeList();
      String username = kernelSession.getUsername();
      ISecurityStore securityStore = kernelSession.getSecurityStore();
      UploadSource source = new UploadSource(t.FormID, t.ObjectID);
      if (t.FormID != 0)
      {
        source.setProcess(getProcessForForm(t.FormID));
      }//if (t.FormID != 0)
      
      UploadHandler handler = new UploadHandler(statusPoster, uploadTypeList, username, securityStore, source);
      String uploadTypeName = t.UploadType;
      ByteArrayInputStream inputStream = new ByteArrayInputStream(t.FileContents);
      UploadHandler.UploadFile uploadFile 
        = new UploadHandler.UploadFile(t.FilePath, inputStream, t.ContentType, t.FileContents.length);
      handler.handleUpload(uploadTypeName, uploadFile);
      success = 1;
    }//try
    catch (NotAuthorizedException e)
    {
      success = 0;
      supplemental = e.getMessage();
    }//catch (NotAuthorizedException e)     
    catch (FileUploadException e)
    {
      success = 0;
      supplemental = e.getMessage();
    }//catch (FileUploadException e)
    sendEventHandled(149, 1, success, supplemental);
  }//protected void handleFileUpload(FILE_UPLOAD_Transportable t)
  
  /**
   * Messages addressed to a form that has no kernel instance are dropped without a response.
   * Otherwise the kernel handles the message as an event and the message is acknowledged with id
   * -1.
   */
  protected void handleSO_MESSAGE(SO_MESSAGE_Transportable t)
  {
    IEventTranslator kernelInstance = getKernelInstance(t.FormID);
    if (kernelInstance != null)
    {                                                                                                                                
      GraspSO_MESSAGE graspSO_MESSAGE = new GraspSO_MESSAGE(t, kernelInstance);
      kernelSession.handleEvent(graspSO_MESSAGE);
      sendEventHandled(t.code(), -1, 1, "");
    }//if (kernelInstance != null)
  }//protected void handleSO_MESSAGE(SO_MESSAGE_Transportable t)
    
  /**
   * Looks the form id up among the sent forms with locale argument -1 and returns null for forms
   * that are not there.
   */
  protected IEventTranslator getKernelInstance(int formID)
  {
    IClientInstance clientInstance = formsSent.get(formID, -1);
    if (clientInstance == null)
      return null;
    return clientInstance.getKernelInstance();
  }//protected IEventTranslator getKernelInstance(int formID)

  /**
   * A single event first gets any special handling for its type: 13 goes back in history, 31 runs
   * a spell check, 14 is a history navigation handled here alone, and 103 and 104 post login and
   * logout events. Except for 14, the event then goes to its kernel instance, as a
   * DialogueGraspEvent when Param2 names a dialogue match or combo. Every single event is
   * acknowledged.
   */
  protected void handleClientEvent(CLIENT_EVENT_Transportable[] transportables)
  {
    boolean sendToKernel = true;
    CLIENT_EVENT_Transportable t = transportables[0];
    if (transportables.length == 1)
    {
      if(t.EventType == 13)
      {
    	kernelSession.goBackInHistory();
      }
      else if(t.EventType == 31){
        spellCheck(t);
      }else if(t.EventType == 14)
      {
        handleHistoryNavigationTransportable(t);
      
        sendToKernel = false;
      }
      else if(t.EventType == 103){
          handleLoginEvent(t);
      }
      else if(t.EventType == 104){
          handleLogoutEvent();
      }

      if(sendToKernel)
      {
	      IEventTranslator kernelInstance = locateKernelInstance(t);
	      if (kernelInstance != null)
	      {
          GraspEvent graspEvent;
          if(isDialogueGraspEvent(t))
	        {
	          graspEvent = new DialogueGraspEvent(t, kernelInstance);
	        }
	        else
	        {
            graspEvent = new GraspEvent(t, kernelInstance);
          }
	        kernelSession.handleEvent(graspEvent);
	      }//if (kernelInstance != null)
      }
      int commandID = t.getEventType();
      sendTransportableResponse(t, commandID);
    }//if(transportables.length == 1)
    else
    {
      handleMultipleClientEvents(transportables);
    }//else
  }//protected void handleClientEvent(CLIENT_EVENT_Transportable[] transportables)

  /**
   * Posts an empty idle-timeout event to the timeout topic and acknowledges the command with its
   * own id.
   */
  private void handleClientTimeoutEvent(COMMAND_Transportable commandTransportable)
  {
    Map<String, Object> eventData = new HashMap<String, Object>();
    
    kernelSession.postTopicEvent(TIMEOUT_TOPIC_URL, IDLE_TIMEOUT_EVENT_URL, eventData);
    
    sendTransportableResponse(commandTransportable, commandTransportable.CommandID);
  }//private void handleClientTimeoutEvent(COMMAND_Transportable commandTransportable)
  
  /**
   * warningCancelled is true only when CommandArg is 1.
   */
  private void handleClientTimeoutWarning(COMMAND_Transportable commandTransportable)
  {
    Map<String, Object> eventData = new HashMap<String, Object>();
    
    eventData.put("warningCancelled", ESBoolean.makeBoolean(commandTransportable.CommandArg == 1));
    
    kernelSession.postTopicEvent(TIMEOUT_TOPIC_URL, IDLE_TIMEOUT_WARNING_EVENT_URL, eventData);
    
    sendTransportableResponse(commandTransportable, commandTransportable.CommandID);
  }

  /**
   * Checks Param1 in the spelling locale and replies with one transportable built from the results
   * and the request. When the locale has no dictionary, SpellCheckErrorEvent is posted with the
   * reason and nothing is sent to the client.
   */
  protected void spellCheck(CLIENT_EVENT_Transportable t) {
    try {
      List results = SpellCheckManager.checkSpelling(t.Param1, getSpellingLocale());
      SPELL_CHECK_Transportable spellCheckTransportable = SpellCheckTransportableUtil.buildTransportable(results, t);
      sendToClient(spellCheckTransportable);
    }catch (NoDictionaryForLocaleException e){
      Map eventParams = new HashMap();
      eventParams.put("reason", new ESString(e.getMessage()));
      kernelSession.postBuiltInEvent("SpellCheckErrorEvent", eventParams);

    }
  }

  /**
   * Param1 and Param2 are passed through unchanged as the username and the user properties string.
   */
  private void handleLoginEvent(CLIENT_EVENT_Transportable transportable)
  {
    String username = transportable.Param1;
    String userProperties = transportable.Param2;
    
	String topicPath = AUTHENTICATION_TOPIC_URL;
    String eventPath = LOGIN_EVENT_URL;
    Map<String, Object> eventData = new HashMap<String, Object>();

    eventData.put("username", ESString.valueOf(username));
    eventData.put("userProperties", ESString.valueOf(userProperties));
    
    kernelSession.postTopicEvent(topicPath, eventPath, eventData);
  }//private void handleLoginEvent(CLIENT_EVENT_Transportable transportable)

  private void handleLogoutEvent()
  {
	String topicPath = AUTHENTICATION_TOPIC_URL;
    String eventPath = LOGOUT_EVENT_URL;
    Map<String, Object> eventData = new HashMap<String, Object>();

    kernelSession.postTopicEvent(topicPath, eventPath, eventData);
  }//private void handleLogoutEvent()
  
  /**
   * A null Param2 gives false; only the exact strings dlgMatchAction and dlgCombo give true.
   */
  boolean isDialogueGraspEvent(CLIENT_EVENT_Transportable t) 
  {    
    return t.Param2 != null && (t.Param2.equals("dlgMatchAction") || t.Param2.equals("dlgCombo"));
  }
  
  /**
   * The whole batch goes as one GraspMultiEvent to the kernel instance located from the first
   * event, and is acknowledged with the first event's type. The per-type special cases used for
   * single events are not applied here.
   */
  protected void handleMultipleClientEvents(CLIENT_EVENT_Transportable[] transportables)
  {
    CLIENT_EVENT_Transportable t = transportables[0];
	IEventTranslator kernelInstance = locateKernelInstance(t);
    if (kernelInstance != null)
    {
      GraspMultiEvent graspEvent = new GraspMultiEvent(transportables, kernelInstance);
      kernelSession.handleEvent(graspEvent);
    }//if (kernelInstance != null)
    int commandID = t.getEventType();
    sendTransportableResponse(t, commandID);
  }//protected void handleMultipleClientEvents(CLIENT_EVENT_Transportable[] transportables)

  /**
   * Alternative dispatcher that always applies the history step for type 13. When the first
   * event's kernel instance is found, each event of a batch is posted separately to its own kernel
   * instance, and events without one are skipped.
   */
  protected void handleClientEvent1(CLIENT_EVENT_Transportable[] transportables)
  {
    CLIENT_EVENT_Transportable t = transportables[0];      
    if(t.EventType == 13)
    {
      kernelSession.goBackInHistory();
    }
    IEventTranslator kernelInstance = locateKernelInstance(t);
    if (kernelInstance != null)
    {
      GraspEvent graspEvent = null;
      if(transportables.length == 1)
      {
        if(t.Param2 != null && (t.Param2.equals("dlgMatchAction") || t.Param2.equals("dlgCombo")))
        {
          graspEvent = new DialogueGraspEvent(t, kernelInstance);
        }
        else
        {
          graspEvent = new GraspEvent(t, kernelInstance);
        }
        kernelSession.handleEvent(graspEvent);
      }//if(transportables.length == 1)
      else
      {
        for(int i = 0; i < transportables.length; i++)
        {
          kernelInstance = locateKernelInstance(transportables[i]);
          if(kernelInstance != null)
          {
            graspEvent = new GraspEvent(transportables[i], kernelInstance);
            kernelSession.handleEvent(graspEvent);
          }//if(kernelInstance != null)
        }//for(int i = 0; i < transportables.length; i++)
      }//else
    }//if (kernelInstance != null)
    int commandID = t.getEventType();
    sendTransportableResponse(t, commandID);
  }//protected void handleClientEvent1(CLIENT_EVENT_Transportable[] transportables)
  
  /**
   * Reports the success code and text of the response stored by sendEventResponse, or
   * NULL_RESPONSE's 1 and empty text, and then resets the field so the next event starts from
   * NULL_RESPONSE.
   */
  protected void sendTransportableResponse(Transportable t, int commandID)
  {
    sendEventHandled(t.code(), commandID, response.getSuccessCode(), response.getResponseString());
    response = NULL_RESPONSE; //Response only lasts for one client event.
  }//protected void sendTransportableResponse(Transportable t, int commandID)

  /**
   * Chooses the target by event type: 8 the main screen's current translator, 11 the whenever
   * owner of ObjectID, 101 the client process, 26 the top process, 28 and 29 new translators
   * wrapping the top process, and plugin events with ParentID -1000 and ObjectID -2000 the remote
   * plugin handler. Type 29 with no top process returns null at once. Any other null falls back to
   * the form named by ParentID.
   */
  protected IEventTranslator locateKernelInstance(CLIENT_EVENT_Transportable clientEventTransportable)
  {
    IEventTranslator kernelInstance = null;
    if (clientEventTransportable.EventType == 8)
    {
      kernelInstance = mainScreenState.getCurrentEventTranslator();
    }//if (clientEventTransportable.EventType == 8)
    else if (clientEventTransportable.EventType == 11)
    {
      kernelInstance = wheneversStack.getKernelInstance(clientEventTransportable.ObjectID);
    }//else if (clientEventTransportable.EventType == 11)
    else if (clientEventTransportable.EventType == 101)
    {
      kernelInstance = clientProcess;
    }//else if (clientEventTransportable.EventType == 101)
    else if (clientEventTransportable.EventType == 26)
    {
      kernelInstance = (ProcessDefinitionPrototype)kernelSession.getTopProcess();
    }//else if (clientEventTransportable.EventType == 26)
    else if (clientEventTransportable.EventType == 28)
    {                     
      ProcessDefinitionPrototype topProcess = (ProcessDefinitionPrototype) kernelSession.getTopProcess();    
      GtEvaluator eval = (GtEvaluator) kernelSession.getInterpreter();
      kernelInstance = new DlgTimeoutEventTranslator(eval, topProcess);
    }//else if (clientEventTransportable.EventType == 28)
    else if (clientEventTransportable.EventType == 29)
    {
      ProcessDefinitionPrototype topProcess = (ProcessDefinitionPrototype)kernelSession.getTopProcess();
      if(topProcess == null)
      {
        ShipsLog.out.asInfo("No top process so discarding VXML utterance event.");
        return null;
      }
      GtEvaluator eval = (GtEvaluator) kernelSession.getInterpreter();
      kernelInstance = new VxmlUtteranceEventTranslator(eval, topProcess);
    }//else if (clientEventTransportable.EventType == 29)
    else if((clientEventTransportable.EventType == 16 || clientEventTransportable.EventType == EventType.TREE_EXPAND) &&
          clientEventTransportable.ParentID == -1000 &&
          clientEventTransportable.ObjectID == -2000 &&
          remotePluginUIHandler != null &&
          remotePluginUIHandler.isGraspForPlugin(clientEventTransportable)
         )
    {
        kernelInstance = remotePluginUIHandler;
    } 
    if (kernelInstance == null)
    {
      kernelInstance = getKernelSideForm(clientEventTransportable);
    }//if (kernelInstance == null)
    return kernelInstance;
  }//protected IEventTranslator locateKernelInstance(CLIENT_EVENT_Transportable clientEventTransportable)
  
  /**
   * ParentID is treated as the form id. A form that is not among the sent forms is looked up as a
   * kernel look-ahead form, whose name is logged when found. Returns null when neither exists.
   */
  protected IEventTranslator getKernelSideForm(CLIENT_EVENT_Transportable t) 
  {
    IEventTranslator kernelSideForm = null;
    int formID = t.ParentID;
    IClientInstance clientSideForm = formsSent.get(formID, -1);
    if (clientSideForm != null)
    {
      kernelSideForm = clientSideForm.getKernelInstance();
    }//if (clientSideForm != null)
    if (kernelSideForm == null)
    {
      kernelSideForm = kernelSession.getLookAheadForm(formID);
      if (kernelSideForm != null) 
      {
        String formName=null;
        if (kernelSideForm instanceof LookAheadForm) 
        {
          formName = ((LookAheadForm) kernelSideForm).getFormName();
        }//if (kernelSideForm instanceof LookAheadForm) 
        else if (kernelSideForm instanceof FormPrototype) 
        {
          formName = ((FormPrototype) kernelSideForm).getForm().getName();
        }//else if (kernelSideForm instanceof FormPrototype) 
        ShipsLog.out.asInfo("Found lookahead form [" + formName + "] for value [" + t.Param1 + "]");
      }//if (kernelSideForm != null)
    }//if (kernelSideForm == null)
      return kernelSideForm;
  }//protected IEventTranslator getKernelSideForm(CLIENT_EVENT_Transportable t)

  /**
   * Only FormPrototype kernel instances lead to a process, reached through their event processor's
   * child reference. A missing form or any other kernel instance type gives null.
   */
  public IEcmascriptProcess getProcessForForm(int formId)
  {
    IEventTranslator kernelSideForm = null;
    IClientInstance clientSideForm = formsSent.get(formId, -1);
    if (clientSideForm != null)
    {
      kernelSideForm = clientSideForm.getKernelInstance();
    }//if (clientSideForm != null)
    if (kernelSideForm instanceof FormPrototype)
    {
	    FormPrototype proto = (FormPrototype)kernelSideForm;
      return proto.getEventProcessor().getChildReference().getProcess();
    }// if (kernelSideForm instanceof FormPrototype)
    return null;
  }// getProcessForForm(int formId)

  /**
   * Rebinds the kernel session to this interface and sends it an exit event, as command 203 does,
   * but without deactivating the client interface.
   */
  public void onError(Exception e)
  {
    if(kernelSession != null)
    {
       ExitEvent exitEvent = new ExitEvent();
       kernelSession.setClientInterface(this);
       kernelSession.handleEvent(exitEvent);
    }//if(kernelSession != null)
  }//public void onError(Exception e)
  
  /**
   * Sends the stream in chunks of at most HTTP_CONTENT_SIZE bytes, planning
   * available()/HTTP_CONTENT_SIZE + 1 chunks; 70000 bytes give chunks of 32766, 32766 and 4468.
   * Each chunk is flagged 0x43 while bytes remain and 0x30 on the last. An empty stream still
   * sends one empty chunk, and an exact multiple stops when a read returns -1. A failed read flags
   * that chunk 0x41.
   */
  private void sendHttpContent(InputStream stream)
  {
    byte[] HTTP_CONTENT_BUFFER = new byte[HTTP_CONTENT_SIZE];
    try
    {
      int numOfContents = ((stream.available()/HTTP_CONTENT_SIZE) + 1);
      for (int i=0; i<numOfContents; i++)
      {
        HTTP_RESPONSE_CONTENT_Transportable httpResponseContent = new HTTP_RESPONSE_CONTENT_Transportable();
        try
        {
          int bytesRead = stream.read(HTTP_CONTENT_BUFFER);
          if (bytesRead < 0)
          {
            if (i > 0)
              break;
            bytesRead = 0;
          }//if (bytesRead < 0)
          httpResponseContent.Content = new byte[bytesRead];
          System.arraycopy(HTTP_CONTENT_BUFFER, 0, httpResponseContent.Content, 0, bytesRead);
          httpResponseContent.StatusFlag = (stream.available() == 0) ? (char)0x30 : (char)0x43;
        }//try
        catch (IOException ioe)
        {
          httpResponseContent.StatusFlag = (char)0x41;
        }//catch (IOException ioe)
        sendToClient(httpResponseContent);
      }//for i       
    }//try
    catch (IOException ioe)
    {
      ShipsLog.out.asError(ioe);
    }//catch (IOException ioe)
  }//private void sendHttpContent(InputStream stream)
  
  /**
   * CommandArg selects the resource kind: 0 images, 5 audio, 1 library procedures and 3 binary
   * resources by id. For images, CommandArg2 is the client's cached timestamp in seconds and is
   * scaled to milliseconds. Any other value sends nothing, not even a response.
   */
  public void sendHttpResponse(COMMAND_Transportable t) 
    throws ClientCommunicationException
  {
    int httpRequestType = t.CommandArg;
    
    switch (httpRequestType)
    {
      case 0:
        String imageName = t.CommandCharArg;
        ShipsLog.out.asDebug("CS108", "Received Http Request for an image");
        String possibleExtensions = t.CommandCharArg2;
        long timestamp = t.CommandArg2;
        timestamp *= 1000; //convert from seconds to milliseconds
        sendImageResource(imageName, possibleExtensions, timestamp);
        break;
        
      case 5:
        String audioName = t.CommandCharArg;
        ShipsLog.out.asDebug("CS108", "Received Http Request for an audio file");
        String possibleExtensions2 = t.CommandCharArg2;
        sendAudioResource(audioName, possibleExtensions2);
        break;
    
      case 1:
        ShipsLog.out.asDebug("CS109", "Received Http Request for a library procedure");
        String libProcedureName = t.CommandCharArg;
        sendLibraryProcedureResource(libProcedureName);
        break;      
        
      case 3:
        ShipsLog.out.asDebug("CS110", "Received Http Request for a binary resource");
        sendBinaryResource(t.CommandArg2, t.CommandCharArg, t.CommandCharArg2);
        break;
    }//switch
  }//public void sendHttpResponse(COMMAND_Transportable t)
  
  /**
   * The name loses its first character and has '/' replaced by '.', so "/Lib/Util" becomes
   * "Lib.Util". A found procedure's text is encoded with the platform default charset and sent as
   * a .libProc header, content chunks and a success response. A missing procedure sends an abort
   * header. A name that resolves to another type fails the cast.
   */
  public void sendLibraryProcedureResource(String libProcedureName)
  {
    String qualifiedLibProcedure = libProcedureName.substring(1).replace('/', '.');    
    boolean abort = false;
    String libProcedureText = "";
    LibraryProcedure libProcedure = (LibraryProcedure)Locator.getInstance().
      findQualifiedTypeDefinition(qualifiedLibProcedure);
    if (libProcedure != null)
    {
      libProcedureText = libProcedure.getText();
    }//if
    else
      abort = true;
    
    if(abort)
    {
      ShipsLog.out.asError("CS003", qualifiedLibProcedure, "Library procedure [{0}] not found");
      sendAbortResponse();
    }//if (abort)
    else
    {
      ShipsLog.out.asDebug("CS111", qualifiedLibProcedure, "Found LibraryProcedure [{0}], now trying to send it");
      byte[] libProcedureBytes = libProcedureText.getBytes();
      ByteArrayInputStream bais = new ByteArrayInputStream(libProcedureBytes);
      HTTP_RESPONSE_HEADER_Transportable httpResponseHeader = new HTTP_RESPONSE_HEADER_Transportable();
      String contentType = ".libProc";
      httpResponseHeader.ContentType = contentType;
      httpResponseHeader.ContentLength = bais.available();
      httpResponseHeader.Location = qualifiedLibProcedure;
      httpResponseHeader.StatusFlag = (char)0x30;
      sendToClient(httpResponseHeader);
      sendHttpContent(bais);
      sendSuccessResponse(600, 1, contentType, false);
    }//else
    
  }//public void sendLibraryProcedureResource(String libProcedureName)
  
  /**
   * Commands 696 and 699 share one layout: CommandArg 3, CommandArg2 the resource id, the resource
   * name, and then the extension or the path respectively.
   */
  public void sendOpenBinaryResourceCommand(int bdr_id, String resourceName, String ext)
      throws ClientCommunicationException {
      
    Command command = new Command();
    command.CommandArg = 3;
    command.CommandArg2 = bdr_id;
    command.CommandCharArg = resourceName;
    command.CommandCharArg2 = ext;
    command.CommandID = 696;
    
    sendCommand(command);
    
  }//sendOpenBinaryResourceCommand()
  
  public void sendReceiveBinaryResourceCommand(int bdr_id, String resourceName, String path) 
      throws ClientCommunicationException {
    
    Command command = new Command();
    command.CommandArg = 3;
    command.CommandArg2 = bdr_id;
    command.CommandCharArg = resourceName;
    command.CommandCharArg2 = path;
    command.CommandID = 699;
    
    sendCommand(command);
    
  }//sendReceiveBinaryResourceCommand()

  /**
   * @param resourceName Name of the resource.
   * @param timestamp Timestamp of the client's current copy of the resource.
   * @return the datacarrier for the resource.
   */
  public DataHolder getDataHolder(String resourceName, long timestamp, String extensions)
  {
    // Decodes any dynamic parameters from the requested name first. If the data is newer than the
    // client's copy and parameters were given, a dynamic holder is built; an id parameter swaps
    // them for the parameters stored under that number and must be numeric. Without parameters,
    // getBinaryData is called for the extensions and the same holder is returned. Data that is not
    // newer gives a not-modified holder. Returns null when the resource or its data is unknown.
    final DynamicResourceRequest requestDetails =
        DynamicResourceRequest.decodeRequest(resourceName);
    final BinaryResourceDescriptor imageDesc =
        DataHolder.getBinaryResourceDescriptor(requestDetails.getResourceName());
    DataHolder data = null;
    if (imageDesc != null)
    {
      data = imageDesc.getData();
      if (data != null)
      {
        if(data.isNewerThan(timestamp))
        {
          DynamicRequestParameters parameters = requestDetails.getParameters();
          if(parameters.getNumParameters() > 0)
          {
            if(parameters.getParameterValue("id") != null)
            {
              int id = Integer.parseInt(parameters.getParameterValue("id"));
              parameters = getDynamicRequestParameterStore().getDynamicRequestParameters(id);
            }
            data = data.createDynamicDataHolder(extensions, parameters);
          }//if(parameters.getNumParameters() > 0)
          else
          {
            data.getBinaryData(extensions);
          }//else
        }//if(data.isNewerThan(timestamp))
        else
        {
          data = data.createNotModifiedDataHolder();
        }//else
      }//if (data != null)
    }//if (imageDesc != null)
    return data;
  }//public DataHolder getDataHolder(String resourceName, long timestamp, String extensions)

  public TypeDefinition getTypeDefinition(String address)
  {
    return Locator.getInstance().findQualifiedTypeDefinition(address);
  }//public TypeDefinition getTypeDefinition(String address)

  /**
   * An image with no binary URL, or not newer than the client's timestamp, gets an up-to-date
   * reply. Otherwise the file name is the URL without its last extension, so "images/logo.png"
   * gives "images/logo". A request with parameters reads a dynamic stream through the parameter
   * store and is always typed jpg. A missing descriptor or stream sends an abort header. Once a
   * stream is open, it is closed after sending.
   */
  public void sendImageResource(String requestString, String acceptedTypes, long timestamp) 
    throws ClientCommunicationException
  {
    final DynamicResourceRequest requestDetails = DynamicResourceRequest.decodeRequest(requestString);
    final String resourceName = requestDetails.getResourceName();
    final BinaryResourceDescriptor imageDesc =
            DataHolder.getBinaryResourceDescriptor(resourceName);
    String fileName = resourceName;
    InputStream imageStream = null;
    if (imageDesc != null)
    {
      BinaryURL burl = imageDesc.getBinaryURL();
      if ( (burl==null) || (!imageDesc.getData().isNewerThan(timestamp)) )
      {
        ShipsLog.out.asDebug("CS004", "Client has current version of image in cache");
        sendImageUpToDateResponse();
        return;
      }//if
      fileName = burl.getValue();
      fileName = fileName.substring(0, fileName.lastIndexOf('.'));
      if(requestDetails.getParameters().getNumParameters() > 0)
        imageStream = imageDesc.getData().getInputStream(acceptedTypes,
                                                         requestDetails.getParameters(),
                                                         getDynamicRequestParameterStore());
      else
        imageStream = imageDesc.getData().getFreshInputStream(acceptedTypes);
    }//if (imageDesc != null)
    
    if(imageStream == null)
    {
      ShipsLog.out.asError("CS004", requestString, "Image [{0}] not found.");
      sendAbortResponse();
      return;
    }
    else
    {
      try
      {
        String contentType;
        // Dynamic image requests are always sent as jpg
        if(requestDetails.getParameters().getNumParameters() > 0)
        {
          contentType = "jpg";
        }//if(requestDetails.getParameters().getNumParameters() > 0)
        else
        {
          contentType = imageDesc.getData().getContentType();
        }//else
        ShipsLog.out.asDebug("CS112", requestString, contentType, "Found image [{0}.{1}], now trying to send it");
        sendBinaryData(fileName, imageStream, contentType, imageDesc.getSecure());
      }//try
      catch (IOException ioe)
      {
        throw new ClientCommunicationException(ioe);
      }//catch (IOException ioe)
      finally
      {
        try { imageStream.close(); }
        catch (IOException ioe) { ShipsLog.out.asError("Couldn't close image stream for image "+requestString); }  
      }//finally
    }//else
  }//public void sendImageResource(String requestString, String acceptedTypes, long timestamp)

  /**
   * Returns the data store used to hold parameters associated with dynamic
   * requests for resources.
   * @return The parameter store.
   */
  public IDynamicRequestParameterStore getDynamicRequestParameterStore()
  {
    return m_dynamicRequestParameterStore;
  }

  /**
   * Header-only replies: flag 0x54 here and 0x41 in sendAbortResponse.
   */
  private void sendImageUpToDateResponse()
  {
    HTTP_RESPONSE_HEADER_Transportable httpResponseHeader = new HTTP_RESPONSE_HEADER_Transportable();
    httpResponseHeader.StatusFlag = (char)0x54;
    sendToClient(httpResponseHeader);
  }//private void sendImageUpToDateResponse()

  private void sendAbortResponse()
  {
    HTTP_RESPONSE_HEADER_Transportable httpResponseHeader = new HTTP_RESPONSE_HEADER_Transportable();
    httpResponseHeader.StatusFlag = (char)0x41;
    sendToClient(httpResponseHeader);
  }//private void sendAbortResponse()
  
  /**
   * Location is the name joined to the content type with a '.', so "logo" and "png" give
   * "logo.png". ContentLength is what available() reports. Content chunks and a success response
   * carrying the type and the secure flag follow.
   */
  private void sendBinaryData(String fileName, InputStream dataStream, String contentType, boolean isSecure) 
    throws IOException
  {
    HTTP_RESPONSE_HEADER_Transportable httpResponseHeader = new HTTP_RESPONSE_HEADER_Transportable();
    httpResponseHeader.ContentType = contentType;
    httpResponseHeader.ContentLength = dataStream.available();
    httpResponseHeader.Location = fileName+"."+contentType;
    httpResponseHeader.StatusFlag = (char)0x30;
    sendToClient(httpResponseHeader);
    sendHttpContent(dataStream);
    sendSuccessResponse(600, 1, contentType, isSecure); 
  }//private void sendBinaryData(String fileName, InputStream dataStream, String contentType, boolean isSecure) throws IOException
  
    /**
     * Treats the name as library procedures are treated: the first character is dropped and '/'
     * becomes '.' for the lookup, while the name with only the first character dropped is used as
     * the file name. A missing name or descriptor, or no stream matching the accepted extensions,
     * sends an abort header.
     */
    public void sendAudioResource(String uncheckedAudioName,
                                  String exts)
            throws ClientCommunicationException {
        boolean abort = false;
        InputStream audioStream = null;
        String extension = null;

        AudioResourceDescriptor audioDesc = null;
        String qualAudio = null;
        String audioName = uncheckedAudioName;
        if (audioName == null || audioName.length() == 0)
        {
            // Without a name, nothing found.
        }//if (audioName == null || audioName.length() == 0)
        else
        {
            audioName = audioName.substring(1); // strip tree / initial character
            qualAudio = audioName.replace('/', '.');
            audioDesc = (AudioResourceDescriptor) Locator.getInstance().
                    findQualifiedTypeDefinition(qualAudio);
        }//else
        if (audioDesc == null)
        {
            // Either the URL ended invalidly, or the audio does not exist.
            abort = true;
        }//if (audioDesc == null)
        else
        {
	     audioStream = audioDesc.getData().getInputStream(exts);
	     extension = audioDesc.getData().getContentType();
            if (audioStream == null) // no matching audio type found.
            {
                abort = true;
            }//if (audioStream == null) // no matching audio type found.
        }//else
        if (abort)
        {
            ShipsLog.out.asError("CS005", qualAudio, "Audio [{0}] not found.");
            sendAbortResponse();
            return;
        }//if (abort)

        try {
            if (audioStream != null) {
                ShipsLog.out.asDebug("CS118", audioName, extension,
                        "Found audio file [{0}.{1}], now trying to send it");
                sendBinaryData(audioName, audioStream, extension, false);
            }//if (audioStream != null)
            else
            {
                ShipsLog.out.asError("CS005", qualAudio, "Audio [{0}] not found");
                sendAbortResponse();
            }//else
        }//try
        catch (IOException ioe)
        {
            throw new ClientCommunicationException(ioe);
        }//catch (IOException ioe)
        finally {
            try {
                if (audioStream != null)
                    audioStream.close();
            }//try
            catch (IOException ioe) { /* ignored */ }
        }//finally
    }//public void sendAudioResource(String uncheckedAudioName, String exts)
  
  /**
   * Looks the blob up by id in the kernel session's binary resource cache; a missing holder or a
   * null blob sends an abort. The header length is the blob length, or 0 if reading it fails. A
   * blob whose stream cannot be opened is logged and answered with an abort.
   */
  public void sendBinaryResource(int id, String name, String extension) 
    throws ClientCommunicationException
  {
    boolean abort = false;
    InputStream inputStream = null;
    BinaryResourceHolder brh = getKernelSession().getBinaryResourceCache().lookupBinaryResourceHolder(id);
    if(brh == null || brh.getBlobPrototype().toJavaObject() == null)
    {
      ShipsLog.out.asDebug("CS113", name, "Nothing to send for [{0}], aborting ...");
      abort = true;
    }//if(brh == null || brh.getBlobPrototype().toJavaObject() == null)
  
    if(abort)
    {
      ShipsLog.out.asDebug("CS114", name, "Aborting send for Binary Resource [{0}]");
      sendAbortResponse();
    }//if(abort)
    else
    {
      Blob blob = (Blob)brh.getBlobPrototype().toJavaObject();
      try
      {
        inputStream = blob.getBinaryStream();
      }//try
      catch(SQLException sqle)
      {
        ShipsLog.out.asError(sqle);
      }//catch(SQLException sqle)
  
      try 
      {
        if (inputStream != null) 
        {
          ShipsLog.out.asDebug("CS115", brh.getBinaryURL(), "Found Binary Resource [{0}], now trying to send it");
          // The chunk count is rounded up and is used only in the log; 70000 bytes give 3.
          int numOfContents = inputStream.available()/HTTP_CONTENT_SIZE;
          if(numOfContents*HTTP_CONTENT_SIZE < inputStream.available())
            numOfContents++;
              
          HTTP_RESPONSE_HEADER_Transportable httpResponseHeader = new HTTP_RESPONSE_HEADER_Transportable();
          httpResponseHeader.ContentType = extension;
          try
          {
            httpResponseHeader.ContentLength = (int)blob.length();
          }//try
          catch(SQLException sqle)
          {
            ShipsLog.out.asError(sqle);
            httpResponseHeader.ContentLength = 0;
          }//catch(SQLException sqle)
              
          httpResponseHeader.Location = name+"."+extension;
          httpResponseHeader.StatusFlag = (char)0x30;
          
          ShipsLog.out.asDebug("CS116", 
              new Object[]{inputStream.available(), numOfContents, HTTP_CONTENT_SIZE},
              "Sending {0} bytes in {1} packets of size {2} bytes");
          long startTime = System.currentTimeMillis();
    
          sendToClient(httpResponseHeader);
          sendHttpContent(inputStream);
          long endTime = System.currentTimeMillis();
          ShipsLog.out.asDebug("CS117", endTime - startTime, "Sending completed in {0} milliseconds");
          sendSuccessResponse(600, 1, extension, false);          
        }//if (inputStream != null) 
        else
        {
          ShipsLog.out.asDebug("CS113", brh.getBinaryURL(), "Nothing to send for [{0}], Aborting ...");
          sendAbortResponse();
        }//else
      }//try
      catch (IOException ioe) 
      {
        throw new ClientCommunicationException(ioe);
      }//catch
      finally 
      {
        try 
        {
          if (inputStream != null)
            inputStream.close();
        }//try
        catch (IOException ioe) { /* ignored */ }
      }//finally
    }//else
  }//public void sendBinaryResource(int id, String name, String extension) throws ClientCommunicationException
  
  /**
   * Always answers with message type 14, the transport code on which onInput dispatches commands.
   * responseType is the command id being answered, and isSecure becomes SupplementalInt 1 or 0.
   */
  public void sendSuccessResponse(int responseType, int success, String supplemental, boolean isSecure)
  {
    STR_RESPONSE_Transportable response = new STR_RESPONSE_Transportable();
    response.SuccessCode = success;
    response.MessageType = 14;
    response.CommandID = responseType;
    response.Supplemental = supplemental;
    response.SupplementalInt = isSecure ? 1 : 0;
    Transportable[] transportables = new Transportable[1];
    transportables[0] = response;
    sendToClient(transportables);
    ShipsLog.out.asDebug("CS119", response.MessageType, response.CommandID,
            "Sending STR_RESPONSE for Message Type {0} (CommandID:{1})");
  }//public void sendSuccessResponse(int responseType, int success, String supplemental, boolean isSecure)
  
  /**
   * The text is the exception's toString, and the error number and line are -1.
   */
  public void sendError(Exception e)
  {
    SNAP_ERROR_Transportable errorTransportable = new SNAP_ERROR_Transportable();
    errorTransportable.ErrorString = e.toString();
    errorTransportable.ErrorNote = "";
    errorTransportable.ErrorNumber = -1;
    errorTransportable.ErrorFileName = "";
    errorTransportable.ErrorLineNo = -1;
    sendToClient(errorTransportable);
  }//public void sendError(Exception e)
  
  public void sendError(String errorString, String errorNote, int errorNumber, String errorFilename, int errorLine)
  {
    SNAP_ERROR_Transportable errorTransportable = new SNAP_ERROR_Transportable();
    errorTransportable.ErrorString = errorString;
    errorTransportable.ErrorNote = errorNote;
    errorTransportable.ErrorNumber = errorNumber;
    errorTransportable.ErrorFileName = errorFilename;
    errorTransportable.ErrorLineNo = errorLine;
    sendToClient(errorTransportable);
  }//public void sendError(String errorString, String errorNote, int errorNumber, String errorFilename, int errorLine)

  /**
   * Waits up to timeout on the client interface. A received message is dispatched through onInput,
   * and the queued reply is flushed by update. Remote and interface failures are logged and
   * reported as no event.
   */
  public boolean waitForNextEvent(long timeout)
  {
    boolean received = false;
    if (clientInterface != null)
    {
      try
      {
        ISendCommandDescriptor scd = clientInterface.getNextClientEvent(timeout);
        if (scd != null)
        {
          onInput(scd.getTransportCode().intValue(), scd.getTransportables());
          received = true;
          update();
        }//if (scd != null)
      }//try
      catch (RemoteException re)
      {
        ShipsLog.out.asInfo("ClientSession.waitForNextEvent");
        ShipsLog.out.asInfo(re);
      }//catch (RemoteException re)
      catch (ClientInterfaceException cie)
      {
        ShipsLog.out.asInfo("ClientSession.waitForNextEvent");
        ShipsLog.out.asInfo(cie);
      }//catch (ClientInterfaceException cie)
    }//if (clientInterface != null)
    return received;
  }//public boolean waitForNextEvent(long timeout)

  /**
   * Waits for the reply to pendedRequest. A non-SO_MESSAGE message, or an SO_MESSAGE whose names
   * are unreadable or differ from the pending object and operation (operation compared ignoring
   * case), is dispatched through onInput in the meantime. A timeout fires a broker timeout event
   * and returns null. SO_MESSAGEs that fail to unmarshal are dropped.
   */
  public synchronized Transportable getReply(long timeout)
  {
    if (clientInterface != null)
    {
      try
      {
        ISendCommandDescriptor scd;
        replyLoop:
        for(;;)
        {
          scd = clientInterface.getNextClientEvent(timeout);
          if (scd == null)
          {
            TimeoutException timeoutException = new TimeoutException(pendedRequest);
            BrokerSession.fireTimeoutEvent(timeoutException, (GtEvaluator) kernelSession.getInterpreter());
            return null;
          }//if (scd == null)
          if((scd.getTransportables()[0]) instanceof SO_MESSAGE_Transportable)
          {
            SO_MESSAGE_Transportable soReply = (SO_MESSAGE_Transportable)scd.getTransportables()[0];
            try
            {
              GtMarshalInBuffer inBuf = GtMarshalInBuffer.unescapeNulls(soReply.Data);
              String objName = null;
              String opName = null;

              try
              {
                inBuf.readInt();
                inBuf.readInt();
                inBuf.readInt();
                objName = inBuf.readString();
                opName = inBuf.readString();
              } catch (GtXDRException xde)
              {
                //Either no obj name sent or op name or both.
                //Don't care here because we are just using this to check the contents is what you want !!!
              }
            
              if ( (objName != null) && (opName != null) &&
                   (objName.equals(pendedRequest.getObjectName())) &&
                   (opName.equalsIgnoreCase(pendedRequest.getMethodName())) )
              {
                break replyLoop;
              }//if ( (objName.equals(pendedRequest.getObjectName()))
              else
              {
                onInput(scd.getTransportCode().intValue(), scd.getTransportables());
              }//else
            }//try
            catch (GtMarshalException e)
            {
              //Don't care here, just don't send it... this could be a problem?
            }//catch (GtMarshalException e)
          }
          else
          {
            onInput(scd.getTransportCode().intValue(), scd.getTransportables());
          }//else
        }//for(;;)
        return scd.getTransportables()[0];
      }//try
      catch (RemoteException re)
      {
        return null;
      }//catch (RemoteException re)
      catch (ClientInterfaceException cie)
      {
        return null;
      }//catch (ClientInterfaceException cie)
    }//if (clientInterface != null)
    return null;
  }//public synchronized Transportable getReply(long timeout)  

  public synchronized Transportable getReply()
  {
    return getReply(0L);
  }//public synchronized Transportable getReply()

  /**
   * Marshals the arguments into a request for the client object's definition name and the
   * procedure, and places them, with nulls escaped, in an SO_MESSAGE for the form and component.
   * One-way procedures return the script null immediately. Otherwise the request is pended before
   * it is sent synchronously. A request failure is only logged, and the result is still read from
   * the input buffer.
   */
  public ESValue callClientObjectMethod(RemoteProcedure proc, ESValue[] arguments, long timeout, int formID, 
    String componentName, ClientObjectPrototype clientObjProto) throws EcmaScriptException
  {
    SO_MESSAGE_Transportable soMessage = new SO_MESSAGE_Transportable();
    soMessage.FormID = formID;
    soMessage.ObjectName = componentName;
    String clientObjectName = clientObjProto.getClientObjectDefinition().getName();
    GtFormRequest request = new GtFormRequest(clientObjectName, proc.getName(), this);
    GtMarshalOutBuffer out = request.getOutBuffer();
    clientObjProto.setOutputBuffer(out, proc, arguments);
    soMessage.Data = out.escapeNulls();
    
    if (RemoteObjectPrototype.isOneWay(proc))
    {
      ShipsLog.out.asTrace("Sending one way request for method "+proc.getName());
      request.oneway(formID, soMessage, arguments);
      return ESNull.theNull;
    }//if (RemoteObjectPrototype.isOneWay(proc))
    else
    {
      ShipsLog.out.asTrace("Pending request for method "+proc.getName());
      pendRequest(kernelSession.getSessionID(), request.getObjectName(), request.getOperationName());
      try
      {
        request.syncRequest(formID, soMessage, arguments, timeout);
      }//try
      catch (GtRequestException e)
      {
        ShipsLog.out.asWarning("Problem while attempting to send message to ActiveX control " + clientObjectName);
        ShipsLog.out.asWarning(e);
      }//catch (GtRequestException e)
      GtMarshalInBuffer in = request.getInBuffer();
      return clientObjProto.getProcedureResult(in, proc, arguments);
    }//else
  }//public ESValue callClientObjectMethod

  
  public void sendSOMessage(int formID, String objectName, byte[] data, ESValue[] arguments)
  {
    SO_MESSAGE_Transportable soTransportable = new SO_MESSAGE_Transportable();
    soTransportable.FormID = formID;
    soTransportable.ObjectName = objectName;
    soTransportable.Data = data;
    sendToClient(soTransportable);
  }//public void sendSOMessage(int formID, String objectName, byte[] data, ESValue[] arguments)

  /**
   * Only one request can be pending at a time; a new call replaces the previous one.
   */
  public void pendRequest(Object sessionID, String className, String methodName)
  {
    pendedRequestSessionID = sessionID;
    pendedRequest = new Request(className, methodName, true);
  }//public void pendRequest(Object sessionID, String className, String methodName)
  
  
  /**
   * Reads the header into _objectName and _operationName. A message that matches the pending
   * request wakes threads waiting on this session's monitor; any other message, or any message
   * when none is pending, goes to handleSO_MESSAGE. Unmarshal failures drop the message.
   */
  public synchronized void checkPendingRequests(SO_MESSAGE_Transportable message)
  {
    try
    {
      GtMarshalInBuffer in = GtMarshalInBuffer.unescapeNulls(message.Data);
      extractHeader(in);
      if (pendedRequest != null)
      {
        if ( (_objectName.equals(pendedRequest.getObjectName())) &&
             (_operationName.equals(pendedRequest.getMethodName())))
        {
          notifyAll();
        }//if ( (_objectName.equals(pendedRequest.getObjectName()))        
        else
        {
          handleSO_MESSAGE(message);
        }//else
      }//if (pendedRequest != null)
      else
      {
        handleSO_MESSAGE(message);
      }//else
    }//try
    catch (GtMarshalException e)
    {
      //Just don't send the notification
    }//catch
  }//public synchronized void checkPendingRequests(SO_MESSAGE_Transportable message)

  /**
   * Skips three integers and reads the object and operation names into the public fields. If
   * reading fails partway, the fields keep whatever they held before.
   */
  protected void extractHeader(GtMarshalInBuffer in)
  {
    try
    {
      in.readInt();
      in.readInt();
      in.readInt();
      _objectName = in.readString();
      _operationName = in.readString();
    }//try
    catch (GtXDRException xde)
    {
      //Either no obj name sent or op name or both.
      //Don't care here because we are just using this to check the contents is what you want !!!
    }//catch (GtXDRException xde)
  }//protected void extractHeader(GtMarshalInBuffer in)

    /**
     * Command 706 sends an image path for a tree. sendUpdateTreeNodeImageCommand uses 707 to send
     * a node id and an image index, both as text.
     */
    public void sendAddTreeNodeImageCommand(int iFormId, int iObjectId, String sImagePath) throws ClientCommunicationException
    {
        Command command = new Command();
        command.CommandID = 706;
        command.CommandArg = iFormId;
        command.CommandArg2 = iObjectId;
        command.CommandCharArg = sImagePath;

        sendCommand(command);

    }//sendAddTreeNodeImageCommand

    public void sendUpdateTreeNodeImageCommand(int iFormId, int iObjectId, String sTreeNodeId, String sImageIndex)
    {
        Command command = new Command();
        command.CommandID = 707;
        command.CommandArg = iFormId;
        command.CommandArg2 = iObjectId;
        command.CommandCharArg = sTreeNodeId;
        command.CommandCharArg2 = sImageIndex;
        
        sendCommand(command);

    }//sendUpdateTreeNodeImageCommand
  
  /**
   * Reshows the forms that were visible, resends the whenever list and refreshes the current
   * question for the given process, in that order.
   */
  public void refreshClientState(IEcmascriptProcess kernelInstance) throws ClientCommunicationException, EcmaScriptException
  {
    rerunCurrentForms();
    refreshWhenevers();
    mainScreenState.refreshQuestion(kernelInstance);
  }//public void refreshClientState(IEcmascriptProcess kernelInstance)
  
  private void rerunCurrentForms() throws EcmaScriptException
  {
    formsSent.displayFormsWhichWereShowing(this);
  }//private void rerunCurrentForms() throws EcmaScriptException

  protected void resendForms()
  {
    formsSent.resendForms(this);
  }//protected void resendForms()

  /**
   * Refreshes components from the sent forms, then asks the kernel session to refresh its clients.
   */
  protected void resendFormComponents()
  {
    formsSent.resendFormComponents();
    kernelSession.refreshClients();
  }//protected void resendFormComponents()

  public void onInput(ISoapMessage soapMessage){}
  
  /**
   * Copies and clears the queue as one step under its lock, so each flush hands over what was
   * queued and the next one starts empty.
   */
  public List<ISendCommandDescriptor> popCommandDescriptors() 
  {
    List<ISendCommandDescriptor> retval;
    synchronized (commandDescriptors)
    {
      retval = (List<ISendCommandDescriptor>) commandDescriptors.clone();
      commandDescriptors.clear();
    }
    return retval;}

  /**
   * Returns the live queue, not a copy.
   */
  public List getCommandDescriptors()
  {
    return commandDescriptors;
  }
  
  public IServerSidePlatformConfigurable getPlatformConfiguration()
  {
      return platformConfigured;
  }
  
  /**
   * Flushes the queue to the attached client interface. With no interface attached, descriptors
   * stay queued.
   */
  public void update() 
  {
    if (clientInterface != null)
    {
      sendUpdateToClient(popCommandDescriptors());
    }//if (clientInterface != null)    
  }//public void update()

  /**
   * Delivery failures are only logged, and the popped descriptors are not put back on the queue.
   */
  private void sendUpdateToClient(List<ISendCommandDescriptor> commandDescriptorList)
  {
    try
    {
      clientInterface.update(commandDescriptorList);
    }//try
    catch (RemoteException re)
    {
      ShipsLog.out.asInfo("ClientSession.update");
      ShipsLog.out.asInfo(re);
    }//catch (RemoteException re)
    catch (ClientInterfaceException cie)
    {
      ShipsLog.out.asInfo("ClientSession.update");
      ShipsLog.out.asInfo(cie);
    }//catch (ClientInterfaceException cie)
  }

  /**
   * Commands 710 and 711 select socket type 1 and 0. Failures, and a missing client interface,
   * become ClientCommunicationException, which onInput treats as a lost connection, dropping the
   * kernel session.
   */
  private void chooseSocket(int socketType)
  	throws ClientCommunicationException
  {
  	if (clientInterface != null) {
  		try {
  			ShipsLog.out.asDebug("Socket security change requested by clientSession");
  			clientInterface.chooseSocket(socketType);
  		} catch (ClientInterfaceException e) {
  			throw new ClientCommunicationException(e);	
  		} catch (RemoteException e) {
  			throw new ClientCommunicationException(e);
  		}
  	} else {
  		throw new ClientCommunicationException(new Exception("ClientInterface is NULL - unable to change socket type"));
  	}
  }//private void chooseSocket(int socketType)
  
  
  //Client interface methods

  public void setClientInterface(IClientInterface clientInterface) 
  {  
    this.clientInterface = clientInterface;
  }//public void setClientInterface(IClientInterface clientInterface) 
  
  /**
   * Read from the kernel deployment descriptor and cached. While no descriptor exists it stays
   * null and is looked up again on the next call.
   */
  protected String getDefaultLocale()
  {
    if (defaultLocale == null)
    {
      KernelDeploymentDescriptor kdd = BusinessProcess.getBusinessProcess().getKernelDeploymentDescriptor();
      if(kdd != null)
        defaultLocale = kdd.getDefaultLocale();
    }//if (defaultLocale == null)
    return defaultLocale;
  }//protected String getDefaultLocale()
  
  /**
   * Set by pendRequest; getReply and checkPendingRequests compare incoming SO_MESSAGE headers
   * against it.
   */
  protected Request pendedRequest = null;
  /**
   * Not serialised with the session, so after deserialisation nothing is delivered or received
   * until setClientInterface is called.
   */
  transient protected IClientInterface clientInterface;
  protected FormInstancePool formInstancePool;

  public void deActivate() 
  {
    try
    {
      if (clientInterface != null){
        clientInterface.deActivate();
      }//if
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
  }//public void deActivate()
  
  
	public String getPlatformName() 
	{
		return platformName;
	}//public String getPlatformName()

  /**
   * Holds the main-screen and question state pushed by pushProcess and pushQuestionProcess.
   * locateKernelInstance reads its current translator for event type 8.
   */
  MainScreenState mainScreenState = new MainScreenState(this);
  
  protected Map viewsSent;
  
  /**
   * Forms recorded by sendForm under form id and locale id. addFormInstanceToPool removes entries
   * from it, and lookups by form id alone pass locale -1.
   */
  protected FormsSent formsSent;
  
  protected IEventTranslator clientProcess = null;
  
  private final WheneverStack wheneversStack = new WheneverStack();
  
  protected IKernelSession kernelSession;
  
  private List localeTransportableList;
  
  private List locales;
  
  private Map clientRuntimeParams = null;
  /**
   * Outgoing queue that every send method appends to and that popCommandDescriptors drains.
   */
  private final CommandDescriptors commandDescriptors = new CommandDescriptors();
  private ENVIRONMENT_Transportable environmentTransportable;
  private int questionLocaleId = -1;
  private int wheneverLocaleId = -1;
  
  public String _objectName = null;
  public String _operationName = null;
  
  private String wheneverLocale;
  private int state = -1;  
  protected boolean scriptStarted = false;
  private String defaultLocale = null;
  /**
   * 0 matches the id that setLocales gives "default" on a fresh session.
   */
  protected int defaultLocaleId = 0;
  protected String currentLocale;
  protected int currentLocaleId = -1;
  protected String formLocale;
  protected int formLocaleId = -1;
  protected String spellingLocale;
  protected int spellingLocaleId = -1;
  private String questionLocale;
	protected String distinctrouting = "";
	private String platformName = "";
  private boolean kernelSessionAvailable = false;
  private String basicFamily = null;
  private String agentString = null;
  /**
   * Last navigation state, set by setState and by client history navigation.
   */
  private String currentState = null;
  /**
   * Largest number of bytes sent in one content chunk.
   */
  private static final int HTTP_CONTENT_SIZE = 32766;
  public void sendRedirect(String url, boolean redirectParent) {
  }
  public boolean isRemote()
  {
    return isRemoted;
  } //public boolean isRemote()

  public void setRemotePluginUIHandler(IRemotePluginUIHandler remotePluginUIHandler)
  {
    this.remotePluginUIHandler = remotePluginUIHandler;
  }//public void setRemotePluginUIHandler(IRemotePluginUIHandler remotePluginUIHandler)
  
  protected IAgentContext agentContext; 
  protected IClientState clientState;

  public IClientState getClientState()
  {
    return clientState;
  }//getClientState

  /**
   * Addresses a named method call, with its parameter transportables, to a custom component by
   * form and object id.
   */
  public void sendCustomControlMessage(int objectId, int formId, String methodName, FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable[] param)
          throws ClientCommunicationException
  {

    FORM_CUSTOM_COMPONENT_MESSAGE_Transportable customComponentMessageTran = new FORM_CUSTOM_COMPONENT_MESSAGE_Transportable();
    customComponentMessageTran.setFormID(formId);
    customComponentMessageTran.setObjectID(objectId);
    customComponentMessageTran.setMethodName(methodName);
    customComponentMessageTran.setParameters_Transportables(param);

    ShipsLog.out.asDebug("Sending message with function name[ " + methodName + "] to custom component with FormId[" + formId + "]" +
                         "ObjectId[" + objectId + "]" );
    sendToClient(customComponentMessageTran);
  }//sendCustomControlMessage
  
  public void updateImmediately() {
    update();
  }
  
    public boolean sendComponentValueUpdate(IClientFormInstance formInstance, DataComponent dataComponent, String value)
    throws ClientCommunicationException
    {
      return false;
    }//sendComponentValueUpdate()


  public boolean getDeferredLogging()
  {
    return false;
  }//public boolean getDeferredLogging()


  public void setDeferredClientLogging(boolean deferLogging)
  {
    return;
  }//public void setDeferredClientLogging(boolean deferLogging)

  
  /**
   * Uses the same retain-forms argument as sendExit, with command 744.
   */
  public void sendSuspendSession() throws ClientCommunicationException {
    COMMAND_Transportable command = new COMMAND_Transportable();
    command.CommandID = 744;
    if (kernelSession != null) {
        command.CommandArg = (kernelSession.shouldRetainFormsOnExit() ? 1 : 0);
    }
    sendToClient(command);
  }//sendSuspendSession

  /**
   * Records the state, so that a later client history event for the same state posts nothing, and
   * sends command 740 with the title and the state.
   */
  public void setState(String stateTitle, String state)
  {
      currentState = state;
      sendCommand(new Command(740, 0, stateTitle, state));
  }
}//public class ClientSession
