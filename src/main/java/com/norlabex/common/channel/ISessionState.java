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

	void clearSentInnerFormIDs(int arg0, Object arg1);

	void firstPaneInSnSFromOtherLM(boolean arg0);

	void generateNewPageToken();

	int getActiveFormIDForTabbedHolder(int arg0, int arg1);

	int getActiveTabForTabbedHolder(IntIntKey arg0);

	String getActualControlSetting(Object arg0, String arg1, String arg2);

	IAffirmationDescriptor getAffirmation();

	Set getAllInnerFormIDs(Set arg0);

	Set getAllowedFormIDs();

	IFormDescriptor getBaseForm(String arg0);

	FormItemTransportable getComponentWithID(int arg0, int arg1);

	IAgent getConnectingAgent();

	String getCurrentPageToken();

	IDisplayMessageFormMapReadOnly getDisplayMessageFormMapReadOnly();

	int getDisplayedFormsNumber(String arg0);

	IFormDescriptor[] getDivFragmentForms(String arg0);

	Rectangle getFormHolderDimension(int arg0, int arg1);

	IFormDescriptor getFormWithID(int arg0);

	IInformationDescriptor getInformation();

	IFormDescriptor[] getInnerFormFor(int arg0, int arg1);

	IFormDescriptor getLastDisplayedForm(String arg0);

	String getLocale();

	int getParentFormID(Integer arg0);

	IClientSidePlatformConfigurable getPlatformConfiguration();

	IFormDescriptor[] getPopupForms(String arg0);

	IPushTokenManager getPushTokenManager();

	Integer[] getRequestedFormIDsForTabbedHolder(IntIntKey arg0);

	String getSessionID();

	int getTabFormIDForTabbedHolder(int arg0, int arg1, int arg2);

	String getWindowIDForForm(int arg0);

	boolean isActiveInnerFormSent(int arg0, int arg1, String arg2);

	boolean isAffirmationShowed();

	boolean isInnerForm(int arg0);

	boolean isInnerFormSent(int arg0, int arg1, String arg2);

	boolean isUncaughtException();

	boolean isValidPageToken(String arg0);

	void putActiveTab(IntIntKey arg0, int arg1);

	void putCustomContainerPropertyObject(String arg0, String arg1);

	void putFirstPaneInInnerForm(int arg0);

	void putSentInnerForm(int arg0, int arg1, Object arg2);

	void removeSentInnerForm(int arg0, int arg1, String arg2);

	void resetSentInnerForms(String arg0);

	void setAffirmationShowed(boolean arg0);

	void setClientServletContext(String arg0);

	List setCommandDescriptors(List arg0, HttpSession arg1);

	void setFocusComponentId(int arg0, String arg1);

	void setProcessingDisablingEvent(boolean arg0);

	void setSendingToClientFailed(boolean arg0);

	boolean shouldRetainAllDisplayedForms();

	void updateFormHeadTransportable(FORM_HEAD_Transportable arg0);
}
