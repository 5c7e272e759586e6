/*
 * Runs a BlockingOperation either on a new OperationThread or on the caller's own thread when the
 * static threadingOn flag is false. All threads it starts share one static handler, which writes
 * any uncaught exception and its stack trace to the error log.
 */
package com.norlabex.interactionManager.providers.util;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.interactionManager.common.BlockingOperation;

import java.io.PrintWriter;
import java.io.StringWriter;

public class OperationThreadRunner {

  /**
   * This flag is public and mutable, so any code can switch later calls to run inline. Operations
   * that have already started are not affected.
   */
  public static boolean threadingOn = true;  // turn on threading by default

  /**
   * This very simple handler will receive all uncaught exceptions.
   */
  public static class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    public void uncaughtException(Thread t, Throwable e) {
      StringWriter stackTrace = new StringWriter();
      PrintWriter writer = new PrintWriter(stackTrace);
      e.printStackTrace(writer);

      // send the text to our error log
      ShipsLog.out.asError("ChannelProvider: Uncaught exception in OperationThread: " + t.getName() + "\n" +
          e.getMessage() + "\n" + stackTrace.toString());
    }

  }

  public static final ExceptionHandler exceptionHandler = new ExceptionHandler();

  public static void performOperation(BlockingOperation operation) {
    if (threadingOn) {
      OperationThread operationThread = new OperationThread(operation);

      // handle uncaught exceptions
      operationThread.setUncaughtExceptionHandler(exceptionHandler);

      operationThread.start();
    }
    else {
      // On the inline path the caller blocks until the operation returns. Any exception reaches
      // the caller rather than the handler.
      operation.performOperation();
    }
  }

}
