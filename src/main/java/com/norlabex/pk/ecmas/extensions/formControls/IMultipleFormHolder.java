package com.norlabex.pk.ecmas.extensions.formControls;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.extensions.FormProcessPrototype;
import com.norlabex.pk.ecmas.extensions.IFormInstance;

/**
 * Holder of several child forms shown as tabs, using zero-based indexes throughout. The
 * setActiveTab variants only record the selection. The setActiveTabAndNotifyClient variants also
 * push it to the client, so use them when the client has already rendered. Both getters fall back
 * to the first tab when nothing was set. The implicit flag separates internal selection from
 * selection made through the script API.
 */
public interface IMultipleFormHolder extends IFormHolder {

  /**
   * Sends a message to the client side to change the active tab.
   */
  public void notifyClientActiveTab();

  /**
   * Sets the active tab and calls notifyClientActiveTab to sync the client.
   * @param index the zero-based tab index
   */
  public void setActiveTabAndNotifyClient(int index);

  /**
   * Sets the active tab and calls notifyClientActiveTab to sync the client.
   * @param form the IFormInstance whose tab becomes the active tab
   */
  public void setActiveTabAndNotifyClient(IFormInstance form);

  /**
   * Sets the active tab and calls notifyClientActiveTab to sync the client.
   * @param form the FormProcessPrototype whose tab becomes the active tab
   */
  public void setActiveTabAndNotifyClient(FormProcessPrototype form);

  /**
   * Returns the object for the active tab. If a tab is not specified, returns
   * the first tab.
   * @return ESValue which is the tab
   * @throws EcmaScriptException
   */
  public ESValue getActiveTab() throws EcmaScriptException;

  /**
   * Returns the activeTab index as an int. If it's not set, the first
   * tab is returned.
   * @return int
   */
  public int getActiveTabInt();

  /**
   * Sets the active tab. Set to the specified index (zero-based),
   * or if index is non-existent, then sets to a tab of 'default' control index
   * is set to the index only if that tab exists, otherwise the first tab is
   * set to active.
   * @param index (zero-based) of the tab
   */
  public void setActiveTab(int index);

  /**
   * Returns true if the active tab was implicitly set rather than explicitly set.
   * @return boolean
   */
  public boolean isActiveTabImplicitlySet();

  /**
   * A implicitly set tab is set just like a 'setActiveTab(index);' except
   * that this method is not called by the api, or not by any Ecmascript
   * method.
   *
   * Sets the active tab. Set to the specified index (zero-based),
   * or if index is non-existent, then sets to a tab of 'default' control index
   * is set to the index only if that tab exists, otherwise the first tab is
   * set to active. The 'implicitly' set flag is set to true as well.
   * @param index (zero-based) of the tab
   * @param isImplicit a boolean flag denoting the setting was internal (implicit)
   */
  public void setActiveTab(int index, boolean isImplicit);

  /**
   * Invokes showForm on all existing forms in the current form holder.
   * Preserves the activeTab selection, if one had been set earlier.
   * @throws EcmaScriptException
   */
  public void showForms() throws EcmaScriptException;

}
