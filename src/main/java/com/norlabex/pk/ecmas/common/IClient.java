/*
 * Declares the server-side contract for a connected client. It covers sending commands, forms,
 * locales, tree and list updates and messages out, and waiting for or handling what comes back.
 * MAIN_SCREEN_AREA and FLOATING_AREA are distinct int codes, 1 and 2. Most sending methods declare
 * ClientCommunicationException, and those that also handle script values add EcmaScriptException.
 * Several locales are exposed both as a string and as an int id, and getLocaleId maps a locale
 * string to such an id.
 */
package com.norlabex.pk.ecmas.common;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.CustomComponent;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.LocaleTable;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.RemoteProcedure;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.channel.configuration.IClientState;
import com.norlabex.common.channel.configuration.IServerSidePlatformConfigurable;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.client.grasp.FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.util.dynamicResource.IDynamicRequestParameterStore;
import com.norlabex.pk.bpd.grasp.GraspQuestion;
import com.norlabex.pk.comms.QuestionForms;
import com.norlabex.pk.ecmas.extensions.ClientObjectPrototype;
import com.norlabex.pk.ecmas.extensions.IRemotePluginUIHandler;
import com.norlabex.pk.ecmas.extensions.util.ListOperationData;

import java.util.BitSet;
import java.util.List;
import java.util.Map;

/**
 * This interface models a client with three client services at the heart of its design
 * The first of which provides various means of sending to the GRASP client for changing its behaviour
 * The second of which provides various means for waiting for GRASP client events
 * The state of client and, for e.g., which forms are currently displayed should be 'cached' in this object
 */
public interface IClient
{

    /**
     * Identifies the main screen area.
     */
    final static int MAIN_SCREEN_AREA  = 1;

    /**
     * Identifies the floating area.
     */
    final static int  FLOATING_AREA     = 2;
    
    /**
     * Called when this client is released to indicate that the ClientProxyFactory is deactivating the client.
     */
    void deActivate();

    /**
     * Send command to open a binary stream on the client. 
     * @param id
     * @param alias
     * @param comment
     * @throws ClientCommunicationException 
     */
    void sendOpenBinaryResourceCommand(
    	int	id,
    	String	alias,
    	String	comment) throws ClientCommunicationException;

    /**
     * Declared with the same id, alias and comment parameters and the same exception as
     * sendOpenBinaryResourceCommand.
     */
    void sendReceiveBinaryResourceCommand(int id, String alias, String comment) throws ClientCommunicationException;

	public String servesBasicFamily();
	
	public String getAgentString();

	/**
	 * Takes the image names as one array, with a single width and height shared by every entry.
	 */
	void sendTreeImageList(String[] imageNameArray, int imageWidth, int imageHeight) throws ClientCommunicationException;

	void sendAddTreeNodeImageCommand(int addTreeNodeImageCommandIndex, int nodeId, String imageName) throws ClientCommunicationException;

	/**
	 * One overload applies a single string value to a list of node ids, and the other applies an
	 * int value to one node id.
	 */
	void setTreeNodeValue(List nodeIdList, String value) throws ClientCommunicationException;

	void setTreeNodeValue(int nodeId, int valueIsNotHandled) throws ClientCommunicationException;

	/**
	 * Unlike the tree setters above, this returns a boolean and declares no checked exception.
	 */
	boolean sendSingleTreeNodeValue(IEcmascriptTreeNodeControl treeControl, String treePath);

	/**
	 * The three sendToClient overloads accept a List, an array or a single Transportable, and none
	 * declares a checked exception.
	 */
	void sendToClient(List transportables);

	void sendToClient(Transportable[] transportableArray);

	void sendToClient(Transportable transportable);

	String getPlatformName();
	
	/**
	 * Takes a handler and a wait time in milliseconds and returns a boolean. waitForNextEvent
	 * below takes the same time unit but no handler.
	 */
	boolean handleNextEvent(IEventHandler eventHandler, long waitTimeMillis);
	
	boolean addFormInstanceToPool(IClientFormInstance clientFormInstance);
	
	String getClientRuntimeParam(String paramName);
	
	/**
	 * The current locale setter declares no exception, while the form, question, whenever and
	 * spelling locale setters can throw ClientCommunicationException.
	 */
	void setCurrentLocale(String formRenderingLocale);

	String getCurrentLocale();

	void setFormLocale(String formLocale) throws ClientCommunicationException;

	String getFormLocale();

	int getFormLocaleId();

	void setQuestionLocale(String questionLocale) throws ClientCommunicationException;

	String getQuestionLocale();

	int getQuestionLocaleId();

	void setWheneverLocale(String wheneverLocale) throws ClientCommunicationException;

	String getWheneverLocale();

	void setSpellingLocale(String spellLocale) throws ClientCommunicationException;

	String getSpellingLocale();

	int getSpellingLocaleId();

	String evaluateColour(String colourNumber);

	void sendCommand(Command command);

	void sendAttributeControlSetting(String attributeName, int objectId, String settingName, String settingValue) throws ClientCommunicationException;

	void sendEventResponse(IClientInterfaceEvent event) throws ClientCommunicationException;

	void sendScriptSelect(int scriptId);

	void sendStartScriptData();

	/**
	 * A form type from newFormType is the input for newFormInstance, which pairs it with a kernel,
	 * the form and a cache flag.
	 */
	IClientFormType newFormType(Form form) throws ClientCommunicationException;

	IClientFormInstance newFormInstance(IClientFormType formType, IEventTranslator kernel, Form form, boolean isCachable)
			throws ClientCommunicationException;

	/**
	 * Same as the overload above, with a frame string added, and popupForm also takes a frame.
	 */
	IClientFormInstance newFormInstance(IClientFormType formType, IEventTranslator kernel, Form form, boolean isCachable, String frame)
			throws ClientCommunicationException;

	IClientViewType newViewType(ViewDefinition viewDefinition) throws ClientCommunicationException;

	void localiseView(IClientViewType viewType) throws ClientCommunicationException;

	/**
	 * popupForm, popdownForm, raiseForm and lowerForm declare no checked exception, while
	 * clearForm, refreshForm and reuseForm declare ClientCommunicationException.
	 */
	void popupForm(IClientFormInstance formInstance, String frame);

	void popdownForm(IClientFormInstance formInstance);

	void clearForm(IClientFormInstance formInstance) throws ClientCommunicationException;

	void refreshForm(IClientFormInstance formInstance) throws ClientCommunicationException;

	void reuseForm(IClientFormInstance formInstance) throws ClientCommunicationException;

	void raiseForm(IClientFormInstance formInstance);

	void lowerForm(IClientFormInstance formInstance);

	void setTitle(String title);

	/**
	 * Takes a title, a message and eight option strings by position.
	 */
	void sendAffirmation(String title, String message, String option1, String option2, String option3, String option4,
			String option5, String option6, String option7, String option8) throws ClientCommunicationException;

	void sendInformation(String title, String message, String buttonText, String iconName) throws ClientCommunicationException;

	/**
	 * The setComponentValue overloads differ only in the value type: a String, an IEcmascriptBlob
	 * or an IEcmascriptClob.
	 */
	void setComponentValue(IClientFormInstance formInstance, DataComponent component, String value) throws ClientCommunicationException;

	void setComponentValue(IClientFormInstance formInstance, DataComponent component, IEcmascriptBlob value)
			throws ClientCommunicationException;

	void setComponentValue(IClientFormInstance formInstance, DataComponent component, IEcmascriptClob value)
			throws ClientCommunicationException;

	void setJSONComponentValue(IClientFormInstance formInstance, CustomComponent component, String propertyName, String json);

	void sendError(String title, String message, int errorCode, String detail, int severity);

	void sendExit() throws ClientCommunicationException;

	void setLocales(LocaleTable localeTable);

	/**
	 * A process type from newProcessType is passed to pushProcess together with the process, its
	 * definition and a form instance, while popProcess takes only the definition and the process.
	 */
	IClientProcessType newProcessType(ProcessDefinition processDefinition) throws ClientCommunicationException;

	void pushProcess(IClientProcessType processType, IEcmascriptProcess process, ProcessDefinition processDefinition, IClientFormInstance formInstance)
			throws ClientCommunicationException;

	void popProcess(ProcessDefinition processDefinition, IEcmascriptProcess process) throws ClientCommunicationException;

	void sendSOMessage(int formId, String objectName, byte[] data, ESValue[] args);

	/**
	 * One overload takes no wait time, and the other takes a wait time in milliseconds.
	 */
	Transportable getReply();

	Transportable getReply(long waitTimeMillis);

	void pendRequest(Object request, String name, String value);

	void sendRepresentationParameter(String name, int objectId, String parameterName, Object value) throws ClientCommunicationException,
			EcmaScriptException;

	void refreshClientState(IEcmascriptProcess process) throws ClientCommunicationException, EcmaScriptException;

	IServerSidePlatformConfigurable getPlatformConfiguration();

	void update();

	boolean waitForNextEvent(long waitTimeMillis);

	void pushQuestionProcess(GraspQuestion question, IEcmascriptProcess process, ProcessDefinition processDefinition, QuestionForms questionForms)
			throws ClientCommunicationException;

	void sendCachedState();

	void selectTreeNode(int formId, int objectId, int nodeId);

	void clearTreeNodeSelection(int formId, int objectId);

	void collapseTreeNode(int formId, int objectId, int nodeId);

	void expandTreeNode(int formId, int objectId, int nodeId);

	/**
	 * Both popCommandDescriptors and getCommandDescriptors return typed lists of
	 * ISendCommandDescriptor.
	 */
	List<ISendCommandDescriptor> popCommandDescriptors();

	List<ISendCommandDescriptor> getCommandDescriptors();

	void sendRedirect(String url, boolean newWindow);

	/**
	 * Combines the procedure, the script arguments, a timeout, the object id, the method name and
	 * the client object prototype, and returns the result as an ESValue.
	 */
	ESValue callClientObjectMethod(RemoteProcedure procedure, ESValue[] args, long timeout, int objectId, String methodName,
			ClientObjectPrototype clientObject) throws EcmaScriptException;

	void setRemotePluginUIHandler(IRemotePluginUIHandler handler);

	IClientState getClientState();

	IDynamicRequestParameterStore getDynamicRequestParameterStore();

	void sendCustomControlMessage(int formId, int objectId, String messageName, FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable[] parameters)
			throws ClientCommunicationException;

	void updateImmediately();

	/**
	 * Takes a list of operations along with rows and a BitSet selection, and returns a boolean.
	 */
	boolean sendSingleListUpdate(IClientFormInstance formInstance, DataComponent component, IViewProcessor viewProcessor,
			List<ListOperationData> operations, List rows, BitSet selection) throws ClientCommunicationException, EcmaScriptException;

	/**
	 * Identifies the entry to remove by a string key and returns a boolean.
	 */
	boolean sendSingleListRemove(IClientFormInstance formInstance, DataComponent component, String key, List<ListOperationData> operations)
			throws ClientCommunicationException;

	void setListComponentValue(IClientFormInstance formInstance, DataComponent component, IViewProcessor viewProcessor, List rows, BitSet selection)
			throws ClientCommunicationException, EcmaScriptException;

	void updateListSelectionValue(IClientFormInstance formInstance, DataComponent component, IViewProcessor viewProcessor, int selectedIndex)
			throws ClientCommunicationException;

	boolean sendComponentValueUpdate(IClientFormInstance formInstance, DataComponent component, String value)
			throws ClientCommunicationException;

	void sendSuspendSession() throws ClientCommunicationException;

	void setState(String name, String value);

	/**
	 * Maps a locale string to the int form used by the id getters.
	 */
	int getLocaleId(String locale);

	/**
	 * Sends a name, a data string and script values keyed by string, with no checked exception
	 * declared.
	 */
	void sendAsyncToClient(String name, String data, Map<String, ESValue> values);
}
