/*
 * Collects which parts of the running definitions were visited and writes them out as one
 * XML-style coverage report. Each visited location is handed to a recorder chosen by its exact
 * runtime class name. The recorder picks the key of a per-object CoverageData entry, which is
 * created on first use, and then adds its own detail to that entry. Calling dump later writes
 * every entry in key order between a coverage start tag and end tag, to a file whose name is built
 * from a configured pattern and the session properties.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.kdi.locations.DataMappingLocation;
import com.norlabex.common.kdi.locations.DataNodeLocation;
import com.norlabex.common.kdi.locations.LineLocation;
import com.norlabex.common.kdi.locations.Location;
import com.norlabex.common.kdi.locations.NavigationLocation;
import com.norlabex.common.kdi.locations.TypeLocation;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.logging.LogPattern;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoverageMap {

   /**
    * Shared by all instances and filled once in the static block. The lookup uses
    * getClass().getName(), so it matches only these four exact classes; a subclass of one of them
    * gets no recorder.
    */
   private static Map<String, ICoverageRecorder> recorderMap = new HashMap<String, ICoverageRecorder>();

   static {
      recorderMap.put(LineLocation.class.getName(), new LineRecorder());

      recorderMap.put(DataNodeLocation.class.getName(), new DataNodeRecorder());

      recorderMap.put(DataMappingLocation.class.getName(), new DataMappingRecorder());

      recorderMap.put(NavigationLocation.class.getName(), new NavigationRecorder());
   }

   /**
    * Keyed by the lookup name a recorder returns, or by a logical URL passed in directly. Each key
    * holds exactly one CoverageData, because entries are only ever added through getCoverageData.
    */
   private Map<String, CoverageData> coverageMap = new HashMap<String, CoverageData>();

   /**
    * A location needs both a registered recorder and the TypeLocation type to be counted.
    * Otherwise a warning is logged and nothing is stored, not even an empty entry for its URL.
    */
   public void recordVisit(Location location) {
      ICoverageRecorder recorder = recorderMap.get(location.getClass().getName());

      if (recorder == null || !(location instanceof TypeLocation)) {
         ShipsLog.out.asWarning("Visited location but could not record coverage: " + location.toString());
      } else {
         TypeLocation typeLocation = (TypeLocation) location;
         String lookupName = recorder.getLookupName(typeLocation);
         CoverageData coverageData = getCoverageData(lookupName);

         recorder.recordLocation(typeLocation, coverageData);
      }
   }

   /**
    * Records a visit to the given logical URL without recording any specific
    * location within it.
    * 
    * @param logicalUrl
    */
   public void recordVisit(String logicalUrl) {
      // The returned entry is not used. The call only makes sure an entry exists for the URL, so
      // the URL still appears in the dump with no detail inside it.
      getCoverageData(logicalUrl);
   }

   /**
    * Get-or-create: a repeated name returns the entry made the first time.
    */
   private CoverageData getCoverageData(String lookupName) {
      CoverageData coverageData = coverageMap.get(lookupName);

      if (coverageData == null) {
         coverageData = new CoverageData(lookupName);
         coverageMap.put(lookupName, coverageData);
      }

      return coverageData;
   }

   /**
    * The output directory comes from the system properties and is created if it is missing. An
    * IOException is logged and not rethrown, so a failed dump does not reach the caller.
    */
   public void dump() {
      String outputDir = SystemProperties.getInstance().getValue("profiling.coverage.output.dir");
      String filename = getOutputFilename();
      File outputFile = new File(outputDir, filename);

      try {
         new File(outputDir).mkdirs();
         PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));
         writer.println("<coverage>");
         // Sorting the keys keeps the report order the same from run to run, whatever order the
         // HashMap iterates in.
         List<String> sortedKeys = new ArrayList<String>(coverageMap.keySet());
         Collections.sort(sortedKeys);

         for (String key : sortedKeys) {
            CoverageData coverageData = coverageMap.get(key);
            coverageData.dump(writer);
         }

         writer.println("</coverage>");
         writer.flush();
         writer.close();
      } catch (IOException e) {
         ShipsLog.out.asError("Failed to create coverage file [" + filename + "]: " + e.getMessage());
         ShipsLog.out.asError(e);
      }
   }

   /**
    * The file name comes from the configured pattern, expanded against the session properties.
    */
   private String getOutputFilename() {
      LogPattern logPattern = new LogPattern(SystemProperties.getInstance().getValue(
            "profiling.coverage.filename.pattern"));
      Map params = SessionData.getSessionData().getProperties();

      String sessionID = (String) params.get("##INTERNAL_PROPERTY##ID");

      // The internal ID is copied under the SESSION_ID key so that the filename pattern can refer
      // to it by that name.
      params.put("SESSION_ID", sessionID);

      return logPattern.toFileName(params);
   }

   /**
    * Recording takes two steps. getLookupName chooses which CoverageData entry to use, and
    * recordLocation then adds the location's detail to that entry.
    */
   private interface ICoverageRecorder {
      public String getLookupName(TypeLocation location);

      public void recordLocation(TypeLocation location, CoverageData coverageData);
   }

   private static abstract class InnerTypeRecorder implements ICoverageRecorder {
      @Override
      public String getLookupName(TypeLocation location) {
         // The URL is split at its last dot. For a URL of "proc.flow.main", the lookup name is
         // "proc.flow" and getInnerName returns "main", so all inner names under one object share
         // a single entry.
         String path = location.getURL();

         path = path.substring(0, path.lastIndexOf('.'));

         return path;
      }

      protected String getInnerName(TypeLocation location) {
         String path = location.getURL();
         // If the URL has no dot, lastIndexOf returns -1 and the whole URL is returned.
         return path.substring(path.lastIndexOf('.') + 1);
      }
   }

   private static class LineRecorder extends InnerTypeRecorder {
      @Override
      public void recordLocation(TypeLocation location, CoverageData coverageData) {
         LineLocation lineLocation = (LineLocation) location;
         String procedureName = this.getInnerName(location);

         coverageData.recordProcedureCoverage(procedureName, lineLocation.getLineNumber());
      }
   }

   private static class DataNodeRecorder implements ICoverageRecorder {
      @Override
      public String getLookupName(TypeLocation location) {
         return location.getURL();
      }

      public void recordLocation(TypeLocation location, CoverageData coverageData) {
         DataNodeLocation nodeLocation = (DataNodeLocation) location;

         coverageData.recordDataGraphNode(nodeLocation.getDataGraphName(), nodeLocation.getNodeID());
      }
   }

   private static class DataMappingRecorder implements ICoverageRecorder {
      @Override
      public String getLookupName(TypeLocation location) {
         return location.getURL();
      }

      public void recordLocation(TypeLocation location, CoverageData coverageData) {
         // We currently do not record data mappings in coverage data;
         // we just want the containing object (data flow entry, etc) recorded
      }
   }

   private static class NavigationRecorder implements ICoverageRecorder {
      @Override
      public String getLookupName(TypeLocation location) {
         return location.getURL();
      }

      public void recordLocation(TypeLocation location, CoverageData coverageData) {
         NavigationLocation navigationLocation = (NavigationLocation) location;
         String childName = navigationLocation.getChildName();
         // Everything from the first '[' onward is dropped, so "step[2]" and "step[3]" are both
         // recorded as "step".
         int index = childName.indexOf('[');

         if (index != -1) {
            childName = childName.substring(0, index);
         }

         coverageData.recordProcessNode(childName);
      }
   }
}
