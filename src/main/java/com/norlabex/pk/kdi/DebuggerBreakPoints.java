/*
 * Keeps one shared, static registry of breakpoint requests keyed by their location, so every
 * caller sees the same set. Adding or deleting works by location, and reading copies the current
 * values into a new list.
 */
package com.norlabex.pk.kdi;

import com.norlabex.common.kdi.locations.Location;
import com.norlabex.common.kdi.requests.BreakpointRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DebuggerBreakPoints
{
  private static ConcurrentHashMap<Location, BreakpointRequest> breakpointRequests = new ConcurrentHashMap<>();

  public static void addBreakpointRequest(BreakpointRequest breakpointRequest)
  {
      breakpointRequests.put(breakpointRequest.getLocation(), breakpointRequest);
  }

  public static void deleteAllBreakpoints()
  {
    breakpointRequests.clear();
  }

  public static void updateBreakpointRequest(BreakpointRequest breakpointRequest)
  {
      // Unlike put, replace changes nothing when no request is stored at that location.
      breakpointRequests.replace(breakpointRequest.getLocation(), breakpointRequest);
  }
  
  public static List<BreakpointRequest> getBreakpointRequests()
  {
      // The copy's order follows the map's iteration, not insertion. Entries added or removed
      // meanwhile may or may not appear.
      List<BreakpointRequest> requests = new ArrayList<>();
      for (Iterator<Map.Entry<Location,BreakpointRequest>> it = breakpointRequests.entrySet().iterator(); it.hasNext();)
      {
          Map.Entry<Location,BreakpointRequest> entry = it.next();
          BreakpointRequest request = entry.getValue();
          requests.add(request);
      }
      return requests;
  }

  public static void deleteEventRequest(BreakpointRequest breakpointRequest)
  {
    if (breakpointRequest!=null)
    {
      // Removes whatever request sits at this location, even a different object.
      breakpointRequests.remove(breakpointRequest.getLocation());
    }
  }
}
