/*
 * A web session's state is read and changed through this contract, with forms addressed by integer
 * form IDs and browser windows by window ID strings. Inner forms sit in form holders of a parent
 * form, so the inner-form and tab methods take a parent form ID with a holder ID, or an IntIntKey
 * for a holder. Page tokens are made by generateNewPageToken, read by getCurrentPageToken and
 * checked by isValidPageToken.
 */
package com.norlabex.common.channel;

import com.norlabex.common.channel.configuration.IClientSidePlatformConfigurable;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.client.grasp.FORM_HEAD_Transportable;
import com.norlabex.common.client.grasp.FormItemTransportable;
import com.norlabex.common.util.key.IntIntKey;
import com.norlabex.httpClient.cache.IDisplayMessageFormMapReadOnly;
import com.norlabex.httpClient.cache.IPushTokenManager;
import java.awt.Rectangle;
import java.util.List;
import java.util.Set;
import javax.servlet.http.HttpSession;

/**
 * What a web session keeps between requests: the forms the kernel has sent and shown, page tokens,
 * the connecting agent and the platform settings.
 */
public interface ISessionState
{
	void clear();

	void clearSentInnerFormIDs(int formID, Object windowID);

	void firstPaneInSnSFromOtherLM(boolean firstPaneFromOtherLM);

	void generateNewPageToken();

	int getActiveFormIDForTabbedHolder(int parentFormID, int formHolderID);

	/**
	 * Pairs with putActiveTab, which stores a holder's tab index under the same IntIntKey.
	 */
	int getActiveTabForTabbedHolder(IntIntKey holder);

	String getActualControlSetting(Object formID, String componentName, String setting);

	/**
	 * The question to confirm; setAffirmationShowed and isAffirmationShowed keep a flag for
	 * whether it has been shown.
	 */
	IAffirmationDescriptor getAffirmation();

	Set getAllInnerFormIDs(Set formIDs);

	Set getAllowedFormIDs();

	IFormDescriptor getBaseForm(String windowID);

	FormItemTransportable getComponentWithID(int formID, int objectID);

	IAgent getConnectingAgent();

	String getCurrentPageToken();

	IDisplayMessageFormMapReadOnly getDisplayMessageFormMapReadOnly();

	int getDisplayedFormsNumber(String windowID);

	/**
	 * The forms of a window are read by kind: base form, last displayed form, popups and div
	 * fragments.
	 */
	IFormDescriptor[] getDivFragmentForms(String windowID);

	Rectangle getFormHolderDimension(int parentFormID, int formHolderID);

	IFormDescriptor getFormWithID(int formID);

	IInformationDescriptor getInformation();

	IFormDescriptor[] getInnerFormFor(int parentFormID, int formHolderID);

	IFormDescriptor getLastDisplayedForm(String windowID);

	String getLocale();

	int getParentFormID(Integer formID);

	IClientSidePlatformConfigurable getPlatformConfiguration();

	IFormDescriptor[] getPopupForms(String windowID);

	IPushTokenManager getPushTokenManager();

	Integer[] getRequestedFormIDsForTabbedHolder(IntIntKey holder);

	String getSessionID();

	int getTabFormIDForTabbedHolder(int parentFormID, int formHolderID, int index);

	String getWindowIDForForm(int formID);

	boolean isActiveInnerFormSent(int parentFormID, int formHolderID, String windowID);

	boolean isAffirmationShowed();

	boolean isInnerForm(int formID);

	boolean isInnerFormSent(int parentFormID, int formID, String windowID);

	boolean isUncaughtException();

	boolean isValidPageToken(String token);

	void putActiveTab(IntIntKey holder, int index);

	void putCustomContainerPropertyObject(String name, String value);

	void putFirstPaneInInnerForm(int formID);

	/**
	 * Together with removeSentInnerForm, isInnerFormSent, clearSentInnerFormIDs and
	 * resetSentInnerForms, this records which inner forms have been sent, per parent form and
	 * window.
	 */
	void putSentInnerForm(int parentFormID, int formID, Object windowID);

	void removeSentInnerForm(int parentFormID, int formID, String windowID);

	void resetSentInnerForms(String windowID);

	void setAffirmationShowed(boolean affirmationShowed);

	void setClientServletContext(String clientServletContext);

	List setCommandDescriptors(List descriptors, HttpSession session);

	void setFocusComponentId(int componentID, String windowID);

	void setProcessingDisablingEvent(boolean processingDisablingEvent);

	void setSendingToClientFailed(boolean sendingToClientFailed);

	boolean shouldRetainAllDisplayedForms();

	void updateFormHeadTransportable(FORM_HEAD_Transportable head);
}
