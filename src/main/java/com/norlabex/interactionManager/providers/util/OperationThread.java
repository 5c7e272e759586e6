/*
 * Runs one BlockingOperation on its own thread. run calls performOperation once and does nothing
 * else.
 */
package com.norlabex.interactionManager.providers.util;

import com.norlabex.interactionManager.common.BlockingOperation;

public class OperationThread extends Thread {

  private BlockingOperation operation;

  public OperationThread(BlockingOperation operation) {
    this.operation = operation;
  }

  public void run() {
    operation.performOperation();
  }

}
