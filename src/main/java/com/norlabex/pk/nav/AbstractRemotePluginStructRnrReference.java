/*
 * Adds remote-session handling to the plugin structure reference. It builds identifiers for the
 * tree and form-holder controls that were pulled into fieldValues, checks that the kernel session
 * has a mux, and on exit runs a chain of disconnect command states. The command-state factory is
 * created lazily by getFactory and cached in the factory field, so exitingTree can only disconnect
 * after getFactory or the test setter has run; otherwise it just logs. The identifier helpers need
 * the "treeHolder" and "formHolder" field values to be present and of the cast types.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESNumber;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.ExecutableNavigationNode;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.extensions.GTFormControl;
import com.norlabex.pk.ecmas.extensions.mux.command.CommandFailureException;
import com.norlabex.pk.ecmas.extensions.mux.command.IMuxConnectionCommandState;
import com.norlabex.pk.ecmas.extensions.mux.command.IMuxConnectionCommandStateFactory;
import com.norlabex.pk.ecmas.extensions.mux.command.MuxConnectionCommandStateFactory;

public abstract class AbstractRemotePluginStructRnrReference
    extends AbstractPluginStructRnrReference {
  private static final long serialVersionUID = 5626954512232358503L;

  /**
   * Null until getFactory or _setTestFactory sets it; exitingTree skips the disconnect and logs an
   * error when it is null.
   */
  protected IMuxConnectionCommandStateFactory factory;

  public AbstractRemotePluginStructRnrReference(ExecutableNavigationNode
                                           executableNavigationNode,
                                           IEcmascriptProcess ownerProcess,
                                           IEcmascriptInterpreter interpreter) {
    super(executableNavigationNode, ownerProcess, interpreter);
  }

  @Override
  public void exitingTree(IESException cause){
    ShipsLog.out.asDebug("Exiting connection to remote plugin structure from node [" + getName() + "]");
    if(factory == null){
      ShipsLog.out.asError("No connection factory available for sending unsubscribe from [" +
                        evaluator.getKernelSession().getSessionID() + "] to remote session");
    } else {
      // Passing null asks for the first state; each executed state is passed back to get the next
      // one, and a null return ends the chain.
      IMuxConnectionCommandState state = factory.getNextDisconnectState(null);
      try {
        while(state != null){
          state.executeState();
          state = factory.getNextDisconnectState(state);
        }
      } catch (CommandFailureException e) {
        ShipsLog.out.asError("RPSR:41 - Remote disconnect failed, message [" +
                          e.getMessage() + "]");
        ShipsLog.out.asError(e);
      }
    }
    // Runs after the disconnect attempt whatever its outcome.
    super.exitingTree(cause);
  }



  /**
   * Logs an error on every call, then replaces any factory already held.
   */
  protected void _setTestFactory(IMuxConnectionCommandStateFactory factory){
    ShipsLog.out.asError("ARPSR:27 - invalid runtime method called, test method [_setTestFactory] invoked");
    this.factory = factory;
  }

  /**
   * The mode is used only when the factory is first created; later calls return the cached factory
   * and ignore the mode passed.
   */
  protected IMuxConnectionCommandStateFactory getFactory(int mode){
    if(factory == null){
      factory = new MuxConnectionCommandStateFactory(evaluator, mode);
    }
    return factory;
  }

  protected FormComponentIdentifier createTreeIdentifier(){
    int treeFormID = getTreeControlParentFormID();
    int treeObjID = getTreeHolderObjectID();
    String treeName = getTreeControlName();
    return new FormComponentIdentifier(treeFormID,treeObjID,treeName);
  }

  protected FormComponentIdentifier createFormHolderIdentifier(){
    int formholderFormID = getFormHolderParentFormID();
    int formholderObjID = getFormHolderID();
    // The form-holder identifier carries an empty name, unlike the tree identifier, which uses the
    // control's script class name.
    return new FormComponentIdentifier(formholderFormID,formholderObjID,"");
  }

  protected void checkIfMuxExists() throws AbstractPluginStructRnrReference.PluginRunnerStartupException{
    if(evaluator.getKernelSession().getMuxInterface() == null){
      ShipsLog.out.asError("ARPSRR 36: Error mux interface is not initialised , the mux interface must exist to run mutli sessions");
      throw new AbstractPluginStructRnrReference.PluginRunnerStartupException("Mux does not exist, a mux must be present " +
          "within the Kernel session to allow multi session to function");
    }
  }

  private int getFormHolderID(){
    // The same "formHolder" value is cast to IFormHolder here and to GTFormControl below, so it
    // must be both.
    IFormHolder holder = (IFormHolder)fieldValues.get("formHolder");
    return holder.getFormHolderID();
  }

  private int getFormHolderParentFormID(){
    GTFormControl holder = (GTFormControl)fieldValues.get("formHolder");
    return holder.getParentForm().getClientFormID();
  }

  private int getTreeControlParentFormID(){
    GTFormControl control = (GTFormControl)fieldValues.get("treeHolder");
    return control.getParentForm().getClientFormID();
  }

  private String getTreeControlName(){
    GTFormControl control = (GTFormControl)fieldValues.get("treeHolder");
    return control.getESClassName();
  }

  private int getTreeHolderObjectID(){
    // The -1 start value is not returned: the method either returns the read id or throws.
    int returnValue = -1;
    GTFormControl control = (GTFormControl)fieldValues.get("treeHolder");
    try {
      // The property is looked up with the String hash of its name as the key hash; a value that
      // is not an ESNumber fails the cast.
      ESNumber number = (ESNumber)control.getProperty("OBJECT_ID", "OBJECT_ID".hashCode());
      returnValue = number.toInt32();
      return returnValue;

    } catch (EcmaScriptException ex) {
      // A script error while reading the id becomes the unchecked startup exception, carrying the
      // script message.
      throw new AbstractPluginStructRnrReference.PluginRunnerStartupException("RPSRR 80:Could not get the object id of tree holder error message:" +ex.getMessage());
    }
  }


}
