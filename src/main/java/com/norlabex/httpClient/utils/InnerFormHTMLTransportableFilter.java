/*
 * Filters batches of outgoing command descriptors so that transportables tied to forms outside the
 * permitted set are dropped before sending. The public list method walks the descriptors in order,
 * hands each one to the per-descriptor method and keeps whatever survives; a descriptor whose
 * transportables are all rejected is dropped entirely. Each transportable's form ID comes from its
 * type: an inner form's parent and child IDs, a FormID field read by reflection, or a command
 * argument. A descriptor with transport code 159 widens the caller's sets afterwards: its form and
 * that form's inner forms become not allowed and popup forms, so they affect only later
 * descriptors.
 */
package com.norlabex.httpClient.utils;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.CONTROL_SETTING_Transportable;
import com.norlabex.common.client.grasp.DISPLAY_MESSAGE_Transportable;
import com.norlabex.common.client.grasp.INNER_FORM_Transportable;
import com.norlabex.common.client.grasp.STR_RESPONSE_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.grasp.utils.TransportableAttributeReader;
import com.norlabex.common.comms.ISendCommandDescriptorsList;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.SendCommandDescriptorList;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InnerFormHTMLTransportableFilter
{
   /**
    * Single shared instance, created on the first getInstance call and reused after that.
    */
   private static InnerFormHTMLTransportableFilter instance;

   public static InnerFormHTMLTransportableFilter getInstance()
   {
      if (instance == null)
      {
         instance = new InnerFormHTMLTransportableFilter();
      }

      return instance;
   }

   /**
    * True when the form ID itself is in the set; otherwise falls back to the parent-form match for
    * unnamed control settings.
    */
   private boolean checkFormIDTransportable(Set formIDs,
                                            Integer transportableFormID,
                                            Transportable transportable,
                                            ISessionState sessionState)
   {
      if ((transportableFormID != null) && formIDs.contains(transportableFormID))
      {
         return true;
      }
      else if (checkInnerFormHeadControlSettings(formIDs, transportableFormID, transportable, sessionState))
      {
         return true;
      }
      return false;
   }

   private boolean checkInnerFormHeadControlSettings(Set formIDs,
                                                     Integer transportableFormID,
                                                     Transportable transportable,
                                                     ISessionState sessionState)
   {
      //When creating an inner from, first a control_setting transportable with head of that inner form is sent
      if (transportable.code() == 85)
      {
         // The cast relies on code 85 always being a control-setting transportable.
         CONTROL_SETTING_Transportable controlSetting = (CONTROL_SETTING_Transportable)transportable;
         //Only control settings with an empty name that are not labels are matched against the parent form
         if (controlSetting.Name != null &&
               controlSetting.Name.equals("") &&
               (controlSetting.Type == null || !controlSetting.Type.equalsIgnoreCase("label")))
         {
            // The session state maps the inner form to the form that hosts it, so the head setting
            // is judged by its parent's membership.
            int parentFormID = sessionState.getParentFormID(transportableFormID);
            // Boxed so that the lookup matches the Integer elements held in the form ID sets.
            Integer parentFormIDInteger = new Integer(parentFormID);
            if (formIDs.contains(parentFormIDInteger))
            {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Returns the same descriptor when nothing is rejected, a new descriptor with the same
    * transport code holding the survivors when some are rejected, and null when every
    * transportable is rejected.
    */
   ISendCommandDescriptor rejectInnerFormHTMLTransportables(ISendCommandDescriptor sendCommand,
                                                            Set notAllowedList,
                                                            Set allowedList,
                                                            Set popupFormIDs,
                                                            ISessionState sessionState,
                                                            boolean verboseLogging)
   {
      ISendCommandDescriptor filteredSendCommand = null;

      List rejectTransportables = new ArrayList();

      // Copied into an ArrayList because the fixed-size list from Arrays.asList cannot take the
      // removeAll below.
      List allTransportables = new ArrayList(Arrays.asList(sendCommand.getTransportables()));
      for (int i = 0; i < allTransportables.size(); i++)
      {
         Transportable transportable = (Transportable)allTransportables.get(i);
         Integer transportableFormID = null;
         Integer transportableChildFormID = null;

         if (transportable instanceof CONTROL_SETTING_Transportable)
         {
            CONTROL_SETTING_Transportable controlSetting = (CONTROL_SETTING_Transportable)transportable;
            String type = controlSetting.Type;
            // A FOCUS setting on an allowed form or a popup form skips all further checks and is
            // kept; other FOCUS settings go through the normal checks.
            if ("FOCUS".equalsIgnoreCase(type))
            {
               Integer intFormID = ((CONTROL_SETTING_Transportable)transportable).FormID;
               if (allowedList != null && allowedList.contains(intFormID) ||
                   popupFormIDs != null && popupFormIDs.contains(intFormID))
                  continue;
            }
         }

         // Display messages are judged only against the allowed list. A negative form ID, or a
         // null allowed list, keeps the message.
         if (transportable instanceof DISPLAY_MESSAGE_Transportable)
         {
            transportableFormID = ((DISPLAY_MESSAGE_Transportable)transportable).getFormID();

            if (transportableFormID.intValue() >= 0)
            {
               if (allowedList != null && !allowedList.contains(transportableFormID))
               {
                  rejectTransportables.add(transportable);
               }
            }
         }
         else
         {
            //Command 746 is never filtered
            if (transportable instanceof COMMAND_Transportable)
            {
               COMMAND_Transportable commandTrans = (COMMAND_Transportable)transportable;
               // The continue keeps the command without reading its form ID.
               if (commandTrans.CommandID == 746) continue;
            }

            if (transportable instanceof INNER_FORM_Transportable)
            {
               // An inner form is judged by its parent form, and its child form is checked
               // separately below.
               transportableFormID = ((INNER_FORM_Transportable) transportable).ParentFormID;
               transportableChildFormID = ((INNER_FORM_Transportable) transportable).ChildFormID;
            }
            else if (shouldLookForFormID(transportable))
            {
               try
               {
                  // Reads the FormID field by reflection. A class without that field throws
                  // NoSuchFieldException; only code 14 then gets a form ID from its arguments, and
                  // any other transportable stays null and is kept.
                  transportableFormID = (Integer)TransportableAttributeReader.readAttributeValue("FormID", transportable);
               }
               catch (NoSuchFieldException e)
               {
                  if (transportable.code() == 14)
                  {
                     transportableFormID = getCommandFormID((COMMAND_Transportable) transportable);
                  }
               }
               catch (IllegalAccessException e)
               {
                  ShipsLog.out.asError(e);
               }
            }

            // A missing form ID or -1 means the transportable is not tied to a form and passes
            // through.
            if ((transportableFormID != null) && (transportableFormID.intValue() != -1))
            {
               boolean inNotAllowedList = false;
               //Check for child FormID also if it is avaiable
               boolean childInAllowedList = ((transportableChildFormID != null) && (allowedList != null)) && checkFormIDTransportable(allowedList, transportableChildFormID, transportable, sessionState);
               boolean childInNotAllowedList = ((transportableChildFormID != null) && (notAllowedList != null)) && checkFormIDTransportable(notAllowedList, transportableChildFormID, transportable, sessionState);
               // With no child ID this is always true, so only the parent form decides. Example:
               // inner form with parent 10 in the not-allowed list and child 12 in the allowed
               // list but not in the not-allowed list gives false, so the inner form is kept.
               boolean shouldRejectChild = !childInAllowedList || childInNotAllowedList;

               //Reject transportables whose form is in the not allowed list
               if (notAllowedList != null)
               {
                  // Stays true even when the child spares the transportable, which also skips the
                  // allowed-list check below.
                  inNotAllowedList = checkFormIDTransportable(notAllowedList, transportableFormID, transportable, sessionState);

                  if (shouldRejectChild && inNotAllowedList)
                  {
                     rejectTransportables.add(transportable);
                     ShipsLog.out.asDebug("Rejected transportable with code [" + transportable.code() + "] on form [" + transportableFormID + "]");
                  }
               }

               //If the control was not in the not allowed list and an allowed lists is present, make sure that it appears there.
               //In the allowed list, then the form ID must be explicitly whitelisted
               if (!inNotAllowedList && allowedList != null)
               {
                   // Example: allowed list {5}, transportable on form 7 that is not in the
                   // not-allowed list, so it is rejected here unless its child form is allowed.
                   boolean inAllowedList = checkFormIDTransportable(allowedList, transportableFormID, transportable, sessionState);
                   if (!inAllowedList)
                   {
                       if (shouldRejectChild) {
                         rejectTransportables.add(transportable);
                         ShipsLog.out.asDebug("Rejected transportable with code [" + transportable.code() + "] on form [" + transportableFormID + "]");

                         // A rejected INNER_FORM transportable is also removed from the sent inner forms
                         // collection, so that message popups belonging to this inner form are not rejected further on.
                         removeSentInnerForm(transportable, sessionState);
                     }
                 }
               }
            }
         }
      }

      if (rejectTransportables.size() > 0)
      {
         // Removes the collected transportables from the copy; the descriptor's own array is left
         // as it was.
         allTransportables.removeAll(rejectTransportables);

         if (verboseLogging)
         {
            ShipsLog.out.asDebug("Rejected " + rejectTransportables.size() + " transportables of type " + sendCommand.getTransportCode());
         }

         // When nothing survives, filteredSendCommand stays null and the caller drops the
         // descriptor.
         if (allTransportables.size() > 0)
         {
            filteredSendCommand = new SendCommandDescriptor(sendCommand.getTransportCode().intValue(), (Transportable[])allTransportables.toArray(new Transportable[allTransportables.size()]));
         }
      }
      else
      {
         filteredSendCommand = sendCommand;
      }

      return filteredSendCommand;
   }

   // COMMAND Transportables related to the FormID property, but in some case it is within the command arguments
   private Integer getCommandFormID(COMMAND_Transportable command)
   {
      // For these command IDs the form ID is carried in CommandArg. Any other command returns
      // null, so it passes through unfiltered.
      switch (command.CommandID)
      {
         case 695:
         case 709:
         case 724:
         case 725:
         case 731:
            return command.CommandArg;
      }

      return null;
   }

   // The INNER_FORM Transportable is already ignored, but we remove it from the collection of sent inner forms.
   private void removeSentInnerForm(Transportable transportable, ISessionState sessionState)
   {
       // Non-inner-form transportables need no session update.
       if (transportable instanceof INNER_FORM_Transportable)
       {
           INNER_FORM_Transportable innerFormTrans = (INNER_FORM_Transportable)transportable;
           ShipsLog.out.asDebug("Rejected INNER FORM Transportable with parentID: " + innerFormTrans.ParentFormID + " and childForm:  " + innerFormTrans.ChildFormID + " on window: " + innerFormTrans.WindowID);
           // The session state forgets the sent inner form, keyed by parent form, child form and
           // window.
           sessionState.removeSentInnerForm(innerFormTrans.ParentFormID, innerFormTrans.ChildFormID, innerFormTrans.WindowID);
       }
   }

   private boolean shouldLookForFormID(Transportable transportable)
   {
      // String responses never have a form ID read, so they always pass through the form checks.
      return !(transportable instanceof STR_RESPONSE_Transportable);
   }

   /**
    * The sets passed in are modified while the list is processed, so the caller sees the popup
    * forms added to or removed from them afterwards.
    */
   public ISendCommandDescriptorsList rejectInnerFormHTMLTransportables(List commandDescriptors,
                                                                        Set notAllowedList,
                                                                        Set allowedList,
                                                                        ISessionState sessionState)
   {
      ISendCommandDescriptorsList filteredCommandDescriptors = new SendCommandDescriptorList();
      // Read once per call and passed down to every per-descriptor filter.
      boolean verboseLogging = SystemProperties.getValueAsBoolean("session.log.verbose");

      if (verboseLogging)
      {
         String debugString = "Filtering command descriptors for inner forms.";

         if (notAllowedList != null)
         {
            debugString += " Not allowed formIDs : " + notAllowedList.toString() + ".";
         }
         if (allowedList != null)
         {
            debugString += " Allowed formIDs : " + allowedList.toString() + ".";
         }
         ShipsLog.out.asDebug(debugString);
      }

      // Starts empty on each call and grows as code-159 descriptors are met, so it exempts FOCUS
      // settings only in later descriptors.
      Set popupFormIDs = new HashSet();
      for (int j = 0; j < commandDescriptors.size(); j++)
      {
         ISendCommandDescriptor sendCommand = (ISendCommandDescriptor)commandDescriptors.get(j);
         ISendCommandDescriptor filteredSendCommand = rejectInnerFormHTMLTransportables(sendCommand, notAllowedList, allowedList, popupFormIDs, sessionState, verboseLogging);

         if (filteredSendCommand != null)
         {
            filteredCommandDescriptors.add(filteredSendCommand);
         }
         else if (verboseLogging)
         {
            ShipsLog.out.asDebug("REJECTED command descriptor of type " + sendCommand.getTransportCode());
         }

         // Checked on the unfiltered descriptor, so the sets widen even when the descriptor itself
         // was rejected.
         if (sendCommand.getTransportCode().intValue() == 159)
         {
             try
             {
                 // Uses the descriptor's main transportable. Any reflection failure prints a stack
                 // trace and leaves every set unchanged.
                 Integer formID = (Integer)TransportableAttributeReader.readAttributeValue("FormID", sendCommand.getTransportable());

                 // The inner forms of the popup are considered as well.
                 Set popupInnerFormIds = new HashSet();
                 popupInnerFormIds.add(formID); // Add the current transportable form ID

                 // The popup form is passed in so the session state can collect its inner forms; a
                 // null result leaves only the popup form itself.
                 Set innerFormIDs = sessionState.getAllInnerFormIDs(popupInnerFormIds);
                 if(innerFormIDs != null)
                     popupInnerFormIds.addAll(innerFormIDs);
                 if (notAllowedList != null) {
                     // Later transportables on the popup form or its inner forms are now rejected
                     // by the not-allowed check.
                     notAllowedList.addAll(popupInnerFormIds);
                 }

                 if (allowedList != null) {
                     // Removing them from the allowed list keeps the allowed-list check from
                     // admitting them again.
                     allowedList.removeAll(popupInnerFormIds);
                 }
                 popupFormIDs.addAll(popupInnerFormIds);
             }
             catch (SecurityException e)
             {
                 e.printStackTrace();
             }
             catch (IllegalArgumentException e)
             {
                 e.printStackTrace();
             }
             catch (NoSuchFieldException e)
             {
                 e.printStackTrace();
             }
             catch (IllegalAccessException e)
             {
                 e.printStackTrace();
             }
         }
      }

      // May be empty when every descriptor was rejected.
      return filteredCommandDescriptors;
   }
}
