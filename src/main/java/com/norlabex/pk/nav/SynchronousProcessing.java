package com.norlabex.pk.nav;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.common.ProcessingTypeState;

/**
 * This is processing style for synchronous implementation
 */

public class SynchronousProcessing implements ProcessingTypeState {



  public SynchronousProcessing(IKernelSession kernelSession) {
    this.kernelSession = kernelSession;
  }


  // ProcessingTypeState Logic.
  @Override
  public void handleInternalPublishEvent(IEvent ev) {
    // Events are handled at once on the caller's thread.
    kernelSession.handleEvent(ev);
  }


  @Override
  public ProcessTreeNode handleProcessException(GTXException gtxException, ProcessTreeNode initialNode) throws EcmaScriptException
  {

    ProcessTreeNode transitionNode = null;


    IESException exception = gtxException.getException();
    ((KernelSession)kernelSession).getInterpreter().setCurrentException(exception);

    //First see if any of the ancestors has declare exception transition on this node,
    //and if so exit the tree up to this point handling the transition
    //If none found then look for ancestors that may have a handler
    //declared for the exception
    ProcessTreeNode currentNode = initialNode;

    GTXException exceptionTothrow = gtxException;
    while (currentNode != null){

        try{

            // Exception transitions are checked before handlers at each level.
            transitionNode =
            ((KernelSession)kernelSession).checkExceptionTransitions (currentNode, exception);

            if (transitionNode !=null)
              return transitionNode;


            //See if this exception can be handled.
           if (currentNode instanceof ChildReference &&
              ((KernelSession)kernelSession).checkExceptionHandlers(
                  (ChildReference)currentNode, exceptionTothrow)) {

              return currentNode;
            }

            ShipsLog.out.asTrace("Process \""+currentNode.getName()+
                                      "\" did not handle exception \""+
                                      exception.getName()+"\" ");

            // Records each node the exception passes through, in order from innermost outward.
            exception.addProcess(currentNode.getName()+" ("+currentNode.toString()+")");

            ProcessTreeNode parent = currentNode.getParent();

            if (parent!=null){
              switch(parent.getExceptionStrategy()) {
                // 2: the parent ignores the exception
                case 2:
                  // The current node is returned without being exited.
                  kernelSession.ignoreException(exceptionTothrow);
                  return currentNode;
                default: break;
              }
            }

            ((KernelSession)kernelSession).exitTreeNode(true, exception);

            // The node is exited before the search moves up to its parent.
            currentNode = parent;

      }catch (GTXException innerGTXException){
            // A new exception raised during handling replaces the old one, and the search
            // continues at the parent without retrying exitTreeNode for this node.
            exceptionTothrow = innerGTXException;
            ShipsLog.out.asTrace("New exception \""+
                                    innerGTXException.getException().getName()+
                                    "\" arose whilst handling exception \""+
                                    exception.getName()+"\".");

            exception =innerGTXException.getException();


            //Get parent on next iteration
            currentNode = currentNode.getParent();
            transitionNode = null;
      }
    }
    throw exceptionTothrow;
  }




  /**
   * A handle to the general processing context.
   */
  private IKernelSession kernelSession;

}
