package com.norlabex.httpClient.events;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * This is where UniversalControllers are pooled for reuse.
 */
public class UniversalControllerPool
{
  /**
   * Created on the first add with a positive pool size, and shared by all threads. Every change is
   * made under poolLock.
   */
  private static List ucPool = null;
  private static final Object poolLock = new Object();
  
   /**
    *@return Returns a UniversalController.  Null if none are available.
    */
   public static IUniversalController getController()
   {
    // The unlocked check is only a fast path. It is repeated under the lock because another thread
    // may take the last controller in between. Controllers are handed out oldest first.
    if (ucPool != null && ucPool.size() > 0)
    {
      IUniversalController controller;
      synchronized(poolLock)
      {
        if (ucPool != null && ucPool.size() > 0)
          controller = (IUniversalController)ucPool.remove(0);
        else
          return null;
      }
      return controller;
    }
    return null;
  }
  
  /**
   * If the universal controller pool is not full, adds the <code>IUniversalController</code> to pool.
   * @return          Boolean indicating if the <code>IUniversalController</code> was added to the pool
   * @param iuc  the controller to add
   */
  public static boolean addController(IUniversalController iuc)
  {
    if (iuc == null)
      return false;
    // A controller already in the pool stays there as it is and counts as pooled, so the caller
    // does not clean it up either.
    synchronized(poolLock)
    {
      if (ucPool != null && ucPool.contains(iuc))
        return true;
    }
    // A size of zero or less disables pooling: every controller is fully cleaned up and false is
    // returned.
    int ucSoapPoolSize = SystemProperties.getInstance().getValueAsInt("kernel.soapsession.poolsize");
    if (ucPool != null && ucPool.size() == ucSoapPoolSize)
    {
      ShipsLog.out.asDebug("Universal Controller Pool is Full, max="+ucSoapPoolSize);
      return false;
    }
    // Runs before the add is known to succeed. A rejected controller then also gets
    // completeCleanUp.
    iuc.partialCleanUp();
    boolean added = false;
    synchronized(poolLock)
    {
      if (ucSoapPoolSize >0)
      {
        if (ucPool == null)
          ucPool = new ArrayList(ucSoapPoolSize);
        if (ucPool.size() == ucSoapPoolSize)
           ShipsLog.out.asDebug("Universal Controller Pool is Full, max="+ucSoapPoolSize);
        else
        {
          // A controller already in the pool is not added twice.
          if(!ucPool.contains(iuc))
          {
            if (ucPool.add(iuc))
            {
              added = true;
              ShipsLog.out.asDebug("Adding "+iuc+" to Pool. Size now "+ucPool.size());
            }
          }
          else
            return true;
        }
      }
    }
    if (!added)
      iuc.completeCleanUp();
    return added;
  }
}
