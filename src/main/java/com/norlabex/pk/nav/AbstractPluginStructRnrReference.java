/*
 * Base for references that, on entry to the tree, copy their parent's data flows into this
 * reference's field values and then let the subclass check its required fields. pullDataFromParent
 * drives this. Each inward data flow is pulled through the owning process, and a failed flow is
 * logged and skipped. A node with no inward flows aborts startup with
 * PluginRunnerStartupException. Subclasses read the pulled values through checkFieldExists.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESUndefined;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.ExecutableNavigationNode;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;

public abstract class AbstractPluginStructRnrReference extends ExecutableReference {

  private static final long serialVersionUID = -9071310439314999318L;



  /**
   * Sets no node, process or interpreter itself, unlike the three-argument constructor, and logs
   * an error each time it is used.
   */
  public AbstractPluginStructRnrReference(){
    ShipsLog.out.asError("APSRR-19: Invalid runtime constructor called - for unit testing only");
  }

  public AbstractPluginStructRnrReference(ExecutableNavigationNode executableNavigationNode,
                                           IEcmascriptProcess ownerProcess,
                                           IEcmascriptInterpreter interpreter) {
    super(executableNavigationNode, ownerProcess, interpreter);
  }

  @Override
  public void enteringTree(boolean enterStartNode) throws SecurityViolationException{
    // Entering only pulls data; a startup failure surfaces as the unchecked
    // PluginRunnerStartupException, not as the declared security exception.
    pullDataFromParent();
  }

  /**
   * Called only after the inward flows have been pulled, so implementations can read the copied
   * values from fieldValues.
   */
  protected abstract void checkRequiredFieldsExist();


  protected void pullDataFromParent(){
    //copy in values from parent
    DataFlowEntry[] inwardFlows = getGraphNode().getInwardDataFlows();
    // Null and empty flow arrays are treated alike: both throw before any required field is
    // checked.
    if(inwardFlows != null && inwardFlows.length > 0){
      for (int i = 0; i < inwardFlows.length; i++) {
        DataFlowEntry dataFlow = inwardFlows[i];
        try{
          ownerProcess.pullDataFlowEntry(dataFlow, this);
        }
        catch(EcmaScriptException ese){
          ShipsLog.out.asError("Failed to process data flow from [" +
                            ownerProcess.getProcessDefinition().getName() +
                            "] to remote plugin structure runner: name [" +
                            this.getName() + "] field [" +
                            dataFlow.getToField().getField().getName() + "]");
        }
      }
    }
    else{
      throw new PluginRunnerStartupException();
    }

    checkRequiredFieldsExist();
  }


  protected boolean checkFieldExists(String fieldName){
    String formHolderIDName = fieldName;
    Object o = fieldValues.get(formHolderIDName);
    // A value that is null or ESUndefined counts as absent, so a flow that delivered undefined
    // still fails the check.
    if(o == null || o instanceof ESUndefined){
      return false;
    }
    return true;
  }

    private ExecutableNavigationNode getGraphNode(){
      return (ExecutableNavigationNode) navNode;
    }

    /**
     * Unchecked, so it passes out of enteringTree and the other startup methods without being
     * declared.
     */
    public static class PluginRunnerStartupException extends RuntimeException{

      private static final long serialVersionUID = -1728853011487966199L;

      public PluginRunnerStartupException(){
      }

      public PluginRunnerStartupException(String message){
        super(message);
      }
    }


}
