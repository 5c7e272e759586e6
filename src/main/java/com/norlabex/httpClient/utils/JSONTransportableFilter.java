/*
 * Selects and reorders a batch of outgoing send-command descriptors through one lazily created
 * shared instance whose lookup sets are filled once in the constructor. getJSONCommandDescriptors
 * returns a lone refresh descriptor when one is present. Otherwise it keeps only descriptors with
 * listed transport codes, strips rejected commands, moves popdown and cookie descriptors forward,
 * passes the list to InnerFormHTMLTransportableFilter, then prunes focus settings and merges
 * repeated form list row transportables. findRunFormCommandTransportables sorts command
 * transportables into run-in-holder, run-as-popup, popdown and tab lists. It drops display/popdown
 * pairs that cancel out, clears session records for the popdowns that remain, and returns
 * everything in a CommandHolder.
 */
package com.norlabex.httpClient.utils;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.CONTROL_SETTING_Transportable;
import com.norlabex.common.client.grasp.FORM_HEAD_Transportable;
import com.norlabex.common.client.grasp.FORM_LIST_UPDATE_Transportable;
import com.norlabex.common.client.grasp.FORM_LIST_VALUE_Transportable;
import com.norlabex.common.client.grasp.POPUP_FORM_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.ISendCommandDescriptorsList;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.SendCommandDescriptorList;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds only lookup sets; every method reads them and none adds to or removes from them after
 * construction.
 */
public class JSONTransportableFilter {
   /**
    * Stays null until the first getInstance call creates the shared instance.
    */
   private static JSONTransportableFilter ajaxFilter = null;
   /**
    * Transport codes that shouldJSON lets through; on the non-refresh path every descriptor with
    * any other code is dropped.
    */
   private final Set jsonTransportableCodes = new HashSet();
   /**
    * Command IDs that isAllowed rejects outright inside code-14 descriptors, whatever their
    * arguments.
    */
   private final Set jsonNotAllowedCommandTransportableTypes;
   /**
    * Command IDs that, found anywhere in a code-14 descriptor, make getJSONCommandDescriptors
    * return that descriptor alone, plus the first code-71 descriptor if any.
    */
   private final Set refreshCommandTypes;
   /**
    * Transportable codes that isRefreshTransportable compares against Transportable.code().
    */
   private final Set refreshTransportables;
   /**
    * CommandArg values for which a command 723 survives filtering.
    */
   private final Set allowedConfigurationAttributes;
   /**
    * Descriptors with this code are moved to the front after the popdown sort.
    */
   static final Integer COOKIE_TRANSPORTABLE_CODE = Integer.valueOf(155);
   /**
    * Every transportable of a descriptor with this code is cast to COMMAND_Transportable
    * throughout the class, so such descriptors must hold nothing else.
    */
   static final Integer COMMAND_TRANSPORTABLE_CODE = Integer.valueOf(14);
   /**
    * The getTransportable() of a descriptor with this code is cast to FORM_HEAD_Transportable.
    */
   static final Integer FORM_HEAD_TRANSPORTABLE_CODE = Integer.valueOf(43);
   /**
    * A String because it is compared with the string field CommandCharArg2 of 692 commands;
    * commands carrying it never cause a popdown removal.
    */
   static final String COMPONENTTYPE_TABBEDHOLDER = Integer.toString(10);

   /**
    * The sets must exist before the init methods fill them; the static code constants are set
    * during class initialization, before getInstance can run, so no null enters a set.
    */
   private JSONTransportableFilter() {
      this.jsonNotAllowedCommandTransportableTypes = new HashSet();
      this.refreshCommandTypes = new HashSet();
      this.refreshTransportables = new HashSet();
      this.allowedConfigurationAttributes = new HashSet();
      this.initJSONTransportableCodes();
      this.initRefreshCommandTypes();
      this.initRefreshTransportables();
      this.initNotAllowedCommandTransportables();
      this.initAllowedConfigurationAttributes();
   }

   /**
    * Lookup is by Integer equality on the command ID alone.
    */
   private void initNotAllowedCommandTransportables() {
      this.jsonNotAllowedCommandTransportableTypes.add(Integer.valueOf(722));
      this.jsonNotAllowedCommandTransportableTypes.add(Integer.valueOf(130));
      this.jsonNotAllowedCommandTransportableTypes.add(Integer.valueOf(131));
      this.jsonNotAllowedCommandTransportableTypes.add(Integer.valueOf(404));
      this.jsonNotAllowedCommandTransportableTypes.add(Integer.valueOf(727));
      this.jsonNotAllowedCommandTransportableTypes.add(Integer.valueOf(712));
      this.jsonNotAllowedCommandTransportableTypes.add(Integer.valueOf(69));
      this.jsonNotAllowedCommandTransportableTypes.add(Integer.valueOf(703));
      this.jsonNotAllowedCommandTransportableTypes.add(Integer.valueOf(741));
   }

   /**
    * COMMAND_TRANSPORTABLE_CODE and COOKIE_TRANSPORTABLE_CODE must stay in this set, or command
    * and cookie descriptors would never reach the sorting and cookie steps.
    */
   private void initJSONTransportableCodes() {
      this.jsonTransportableCodes.add(Integer.valueOf(85));
      this.jsonTransportableCodes.add(Integer.valueOf(49));
      this.jsonTransportableCodes.add(COMMAND_TRANSPORTABLE_CODE);
      this.jsonTransportableCodes.add(Integer.valueOf(71));
      this.jsonTransportableCodes.add(Integer.valueOf(40));
      this.jsonTransportableCodes.add(Integer.valueOf(29));
      this.jsonTransportableCodes.add(Integer.valueOf(39));
      this.jsonTransportableCodes.add(Integer.valueOf(50));
      this.jsonTransportableCodes.add(Integer.valueOf(127));
      this.jsonTransportableCodes.add(Integer.valueOf(133));
      this.jsonTransportableCodes.add(Integer.valueOf(134));
      this.jsonTransportableCodes.add(Integer.valueOf(150));
      this.jsonTransportableCodes.add(Integer.valueOf(159));
      this.jsonTransportableCodes.add(Integer.valueOf(151));
      this.jsonTransportableCodes.add(Integer.valueOf(167));
      this.jsonTransportableCodes.add(Integer.valueOf(169));
      this.jsonTransportableCodes.add(Integer.valueOf(172));
      this.jsonTransportableCodes.add(Integer.valueOf(171));
      this.jsonTransportableCodes.add(Integer.valueOf(170));
      this.jsonTransportableCodes.add(Integer.valueOf(173));
      this.jsonTransportableCodes.add(COOKIE_TRANSPORTABLE_CODE);
      this.jsonTransportableCodes.add(Integer.valueOf(174));
      this.jsonTransportableCodes.add(Integer.valueOf(175));
      this.jsonTransportableCodes.add(Integer.valueOf(176));
      this.jsonTransportableCodes.add(Integer.valueOf(180));
   }

   /**
    * Command 203 also counts as a refresh, but through isExitWithRefreshCommand, since that
    * depends on its CommandArg.
    */
   private void initRefreshCommandTypes() {
      this.refreshCommandTypes.add(Integer.valueOf(300));
      this.refreshCommandTypes.add(Integer.valueOf(715));
   }

   private void initRefreshTransportables() {
   }

   /**
    * Read only for command 723, whose CommandArg must be one of these values.
    */
   private void initAllowedConfigurationAttributes() {
      this.allowedConfigurationAttributes.add(Integer.valueOf(66));
      this.allowedConfigurationAttributes.add(Integer.valueOf(67));
   }

   /**
    * Lazily creates the instance with a plain null check; later calls return the same object.
    */
   protected static JSONTransportableFilter getInstance() {
      if(ajaxFilter == null) {
         ajaxFilter = new JSONTransportableFilter();
      }

      return ajaxFilter;
   }

   /**
    * The run-form methods read transport codes through this single method instead of calling the
    * descriptor directly.
    */
   Integer getTransportCode(ISendCommandDescriptor sendCommand) {
      return sendCommand.getTransportCode();
   }

   /**
    * Three outcomes in order of priority: a refresh command descriptor wins, then a refresh
    * transportable, and only otherwise the full filter chain. The caller's innerFormIDs set may
    * gain an entry on the last path, and descriptors in the result may be the same objects as in
    * the input.
    */
   public ISendCommandDescriptorsList getJSONCommandDescriptors(ISendCommandDescriptorsList commandDescriptors, Set innerFormIDs, Set allowedFormIDs, ISessionState sessionState) {
      ShipsLog.out.asTrace("JSONTransportableFilter: Command descriptors received :" + commandDescriptors.size());
      ISendCommandDescriptorsList jsonCommandDescriptors = new SendCommandDescriptorList();
      // A code-14 descriptor holding command 300, 715, or 203 with a CommandArg other than 1 ends
      // processing here, and every other descriptor is discarded.
      ISendCommandDescriptor refreshCommand = this.findRefreshCommandDescriptor(commandDescriptors);
      if(refreshCommand != null) {
         jsonCommandDescriptors.add(refreshCommand);
         // Only the first code-71 descriptor is carried along with the refresh.
         ISendCommandDescriptor strDescriptor = this.findStrDescriptor(commandDescriptors);
         if(strDescriptor != null) {
            jsonCommandDescriptors.add(strDescriptor);
         }

         ShipsLog.out.asTrace("JSONTransportableFilter: Refresh command descriptor received");
         return jsonCommandDescriptors;
      } else {
         refreshCommand = this.findRefreshTransportable(commandDescriptors);
         if(refreshCommand != null) {
            jsonCommandDescriptors.add(refreshCommand);
            ShipsLog.out.asTrace("JSONTransportableFilter: Refresh transportable received");
            return jsonCommandDescriptors;
         } else {
            // Input order is kept here; reordering happens later in sortJsonCommandDescriptors.
            for(int i = 0; i < commandDescriptors.size(); ++i) {
               ISendCommandDescriptor sendCommand = commandDescriptors.get(i);
               if(this.shouldJSON(sendCommand.getTransportCode())) {
                  // Code-14 descriptors come back rebuilt without rejected commands; one left with
                  // no transportables is dropped so no empty descriptor is passed on.
                  sendCommand = this.removeUnwantedCommandTransportables(sendCommand);
                  if(sendCommand.getTransportables().length != 0) {
                     jsonCommandDescriptors.add(sendCommand);
                  }
               }
            }

            // Must run before rejectInnerFormHTMLTransportables, which reads innerFormIDs, so a
            // form opened by command 746 counts as an inner form there.
            int newWindowFormID = this.doesListContainOpenScreenTransportable(jsonCommandDescriptors);
            if(newWindowFormID != 0) {
               innerFormIDs.add(Integer.valueOf(newWindowFormID));
            }

            // The cast requires the list built above to be an ArrayList at runtime.
            this.sortJsonCommandDescriptors((ArrayList)jsonCommandDescriptors);
            // Every later step works on the list this call returns, not on the one built above.
            jsonCommandDescriptors = InnerFormHTMLTransportableFilter.getInstance().rejectInnerFormHTMLTransportables(jsonCommandDescriptors, innerFormIDs, allowedFormIDs, sessionState);
            // Runs after the inner form filter, so only focus settings that survived it compete
            // for being the last.
            this.filterOutFocusCommands(jsonCommandDescriptors);
            // willBeSent inside this call checks the list as it stands after all earlier removals.
            this.filterOutFocusCommandsOnUnsentForms(jsonCommandDescriptors, sessionState);
            // Runs last, so the indexes its first pass records match the final order of the list.
            mergeOrRemoveFormListTransportables(jsonCommandDescriptors);
            ShipsLog.out.asTrace("JSONTransportableFilter: Valid command descriptors received :" + jsonCommandDescriptors.size());
            return jsonCommandDescriptors;
         }
      }
   }

   /**
    * Returns the CommandArg of the first command 746, judged by each descriptor's
    * getTransportable(); 0 means none was found, so a 746 whose CommandArg is 0 has no effect.
    * Each element is cast to SendCommandDescriptor.
    */
   private int doesListContainOpenScreenTransportable(ISendCommandDescriptorsList allTransportables) {
      for(int i = 0; i < allTransportables.size(); ++i) {
         SendCommandDescriptor commandDesc = (SendCommandDescriptor)allTransportables.get(i);
         Transportable transportable = commandDesc.getTransportable();
         if(transportable instanceof COMMAND_Transportable) {
            COMMAND_Transportable commandTrans = (COMMAND_Transportable)transportable;
            if(commandTrans.getCommandID() == 746) {
               return commandTrans.CommandArg;
            }
         }
      }

      return 0;
   }

   /**
    * Returns the first descriptor with transport code 71, or null; the loop condition stops as
    * soon as one is found.
    */
   private ISendCommandDescriptor findStrDescriptor(ISendCommandDescriptorsList commandDescriptors) {
      ISendCommandDescriptor strDescriptor = null;

      ISendCommandDescriptor descriptor;
      for(Iterator iterator = commandDescriptors.iterator(); iterator.hasNext() && strDescriptor == null; ) {
         descriptor = (ISendCommandDescriptor)iterator.next();
         if(descriptor.getTransportCode().equals(Integer.valueOf(71))) {
            strDescriptor = descriptor;
         }
      }

      return strDescriptor;
   }

   /**
    * Non-command descriptors pass through as the same object. A code-14 descriptor always comes
    * back as a new SendCommandDescriptor, even when nothing was rejected, and may hold zero
    * transportables. Example: commands 69, 723 with CommandArg 66, and 10 come back as just the
    * 723 and the 10.
    */
   private ISendCommandDescriptor removeUnwantedCommandTransportables(ISendCommandDescriptor sendCommand) {
      if(!sendCommand.getTransportCode().equals(COMMAND_TRANSPORTABLE_CODE)) {
         return sendCommand;
      } else {
         ArrayList commandTransportableList = new ArrayList();
         Transportable[] commandTransportables = sendCommand.getTransportables();

         for(int j = 0; j < commandTransportables.length; ++j) {
            // A transportable of any other type in a code-14 descriptor makes this cast throw
            // ClassCastException.
            COMMAND_Transportable commandTransportable = (COMMAND_Transportable)commandTransportables[j];
            if(this.isAllowed(commandTransportable)) {
               commandTransportableList.add(commandTransportable);
            } else {
               ShipsLog.out.asDebug("Rejected command transportable with code [" + commandTransportable.CommandID + "] on form [" + commandTransportable.CommandArg + "]");
            }
         }

         Transportable[] transportables = (Transportable[])commandTransportableList.toArray(new Transportable[0]);
         return new SendCommandDescriptor(sendCommand.getTransportCode().intValue(), transportables);
      }
   }

   /**
    * IDs in the not-allowed set fail, command 723 passes only for a listed attribute, and every
    * other ID passes. Example: 723 with CommandArg 66 passes, while 723 with CommandArg 65 fails.
    */
   private boolean isAllowed(COMMAND_Transportable commandTransportable) {
      if(this.jsonNotAllowedCommandTransportableTypes.contains(commandTransportable.getCommandID())) {
         return false;
      } else if(commandTransportable.getCommandID() == 723) {
         return this.isSetPlatformConfigurationAllowed(commandTransportable);
      } else {
         return true;
      }
   }

   private boolean isSetPlatformConfigurationAllowed(COMMAND_Transportable commandTransportable) {
      return this.allowedConfigurationAttributes.contains(Integer.valueOf(commandTransportable.CommandArg));
   }

   /**
    * Moves each code-14 descriptor that holds a command 68 to the front, ordered by the parent
    * form ID parsed from its CommandCharArg, highest first; equal IDs keep their arrival order,
    * and all other descriptors keep their relative order behind them. Example: parent IDs 5, 9, 7
    * arriving in that order end up as 9, 7, 5.
    */
   private void sortJsonCommandDescriptors(ArrayList jsonCommandDescriptors) {
      ArrayList parentFormIDs = new ArrayList();

      for(int i = 0; i < jsonCommandDescriptors.size(); ++i) {
         ISendCommandDescriptor element = (ISendCommandDescriptor)jsonCommandDescriptors.get(i);
         // -1 marks a descriptor without a popdown; a non-numeric CommandCharArg throws
         // NumberFormatException here.
         final Integer parentID = Integer.valueOf(this.getParentFormIDOfPopdownTransportable(element));
         if(parentID.intValue() != -1) {
            int pos = 0;

            // parentFormIDs mirrors the front block already moved, in descending order; pos
            // becomes the first slot holding a smaller ID, or the end of the block. Tracing 7
            // against [9, 5]: 9 is not smaller, so pos is 1; 5 is smaller, so 7 goes in at 1.
            for(int j = 0; j < parentFormIDs.size(); ++j) {
               if(((Integer)parentFormIDs.get(j)).compareTo(parentID) < 0) {
                  pos = j;
                  break;
               }

               pos = j + 1;
            }

            parentFormIDs.add(pos, parentID);
            // pos is never beyond i, because the front block holds fewer than i+1 entries, so
            // removing at i and inserting at pos leaves the next unvisited element at i+1 and the
            // loop still visits each element once.
            jsonCommandDescriptors.remove(i);
            jsonCommandDescriptors.add(pos, element);
         }
      }

      // Runs after the popdown sort, so cookie descriptors end up ahead of popdown descriptors.
      moveCookieTransportablesToFrontOfList(jsonCommandDescriptors);
   }

   /**
    * Each cookie descriptor is moved to index 0, and the elements before it shift right by one, so
    * index i+1 is still the next unvisited element. Later cookies end up first: cookies A then B
    * yield B, A, then the rest.
    */
   private void moveCookieTransportablesToFrontOfList(ArrayList jsonCommandDescriptors) {
      for(int i = 0; i < jsonCommandDescriptors.size(); ++i) {
         ISendCommandDescriptor element = (ISendCommandDescriptor)jsonCommandDescriptors.get(i);
         if(element.getTransportCode().equals(COOKIE_TRANSPORTABLE_CODE)) {
            jsonCommandDescriptors.remove(i);
            jsonCommandDescriptors.add(0, element);
         }
      }

   }

   /**
    * Only the first command 68 counts, and iteration stops there; each transportable is cast to
    * COMMAND_Transportable.
    */
   private int getParentFormIDOfPopdownTransportable(ISendCommandDescriptor command) {
      if(!COMMAND_TRANSPORTABLE_CODE.equals(command.getTransportCode())) {
         return -1;
      } else {
         List transportables = command.getTransportablesList();
         Iterator iter = transportables.iterator();

         while(iter.hasNext()) {
            COMMAND_Transportable transportable = (COMMAND_Transportable)iter.next();
            Integer commandID = transportable.getCommandID();
            if(commandID.intValue() == 68) {
               return Integer.parseInt(transportable.CommandCharArg);
            }
         }

         return -1;
      }
   }

   /**
    * Same as the three-argument form with popupFormEnabled false, so a command 300 alone never
    * rewrites a descriptor in the result list.
    */
   protected CommandHolder findRunFormCommandTransportables(List commandDescriptors, ISessionState sessionState) {
      return this.findRunFormCommandTransportables(commandDescriptors, false, sessionState);
   }

   /**
    * The caller's list is only read; currentCommandDescriptors becomes the result list and
    * filteredCommandDescriptors drives the display/popdown pass. The three steps after the loop
    * must stay in this order, because removeSentInnerForms clears session records that the two
    * earlier steps still query through isInnerFormSent.
    */
   protected CommandHolder findRunFormCommandTransportables(List commandDescriptors, boolean popupFormEnabled, ISessionState sessionState) {
      ArrayList runFormInFormHolderTransportables = new ArrayList();
      ArrayList runFormAsPopupFormTransportables = new ArrayList();
      ArrayList popdownCommandDescriptors = new ArrayList();
      ISendCommandDescriptorsList currentCommandDescriptors = new SendCommandDescriptorList();
      ArrayList setActiveTabCommandDescriptors = new ArrayList();
      ArrayList formHeadTransportables = new ArrayList();
      ISendCommandDescriptorsList filteredCommandDescriptors = new SendCommandDescriptorList();
      filteredCommandDescriptors.addAll(commandDescriptors);
      currentCommandDescriptors.addAll(commandDescriptors);

      for(int i = 0; i < commandDescriptors.size(); ++i) {
         ISendCommandDescriptor commandDescriptor = (ISendCommandDescriptor)commandDescriptors.get(i);
         Integer transportCode = this.getTransportCode(commandDescriptor);
         // Command descriptors are sorted into the run-form lists; form head descriptors only
         // record their FormID, which the display/popdown pass may remove again.
         if(COMMAND_TRANSPORTABLE_CODE.equals(transportCode)) {
            this.checkTransportablesForRunFormCommands(currentCommandDescriptors, commandDescriptor, runFormInFormHolderTransportables, runFormAsPopupFormTransportables, popdownCommandDescriptors, setActiveTabCommandDescriptors, popupFormEnabled);
         } else if(FORM_HEAD_TRANSPORTABLE_CODE.equals(transportCode)) {
            FORM_HEAD_Transportable formTransportable = (FORM_HEAD_Transportable)commandDescriptor.getTransportable();
            formHeadTransportables.add(Integer.valueOf(formTransportable.FormID));
         }
      }

      // Runs before the display/popdown pass and also removes from filteredCommandDescriptors, so
      // that pass cannot pair a form with a popdown already discarded.
      this.removeIrrelevantPopdownCommands(currentCommandDescriptors, filteredCommandDescriptors, runFormInFormHolderTransportables, popdownCommandDescriptors, sessionState);
      this.filterOutDisplayAndPopDownCommandsForSameForm(currentCommandDescriptors, filteredCommandDescriptors, popdownCommandDescriptors, formHeadTransportables, runFormInFormHolderTransportables, runFormAsPopupFormTransportables, sessionState);
      this.removeSentInnerForms(popdownCommandDescriptors, sessionState);
      // setActiveTabCommandDescriptors holds the COMMAND_Transportable objects of commands 695 and
      // 724, not descriptors.
      return new CommandHolder(currentCommandDescriptors, runFormInFormHolderTransportables, runFormAsPopupFormTransportables, popdownCommandDescriptors, setActiveTabCommandDescriptors);
   }

   /**
    * For each popdown still listed, tells the session that the child form in CommandArg, under the
    * parent parsed from CommandCharArg, in WindowID is no longer sent.
    */
   private void removeSentInnerForms(List popdownFormCommandDescriptors, ISessionState sessionState) {
      Iterator iterator = popdownFormCommandDescriptors.iterator();

      while(iterator.hasNext()) {
         ISendCommandDescriptor commandDescriptor = (ISendCommandDescriptor)iterator.next();
         COMMAND_Transportable popdownCommand = (COMMAND_Transportable)commandDescriptor.getTransportable();
         int parentFormID = Integer.parseInt(popdownCommand.CommandCharArg);
         int popdownChildFormID = popdownCommand.CommandArg;
         sessionState.removeSentInnerForm(parentFormID, popdownChildFormID, popdownCommand.WindowID);
      }

   }

   /**
    * A popdown is removed when a 692 command names the same parent form and form holder in
    * CommandArg and CommandArg2, is not of component type COMPONENTTYPE_TABBEDHOLDER, and the
    * session has not sent the child in that window. It is also removed when another listed popdown
    * closes this popdown's parent form.
    */
   private void removeIrrelevantPopdownCommands(List commandDescriptors, List filteredCommandDescriptors, List popupFormInHolderCommands, List popdownFormCommandDescriptors, ISessionState sessionState) {
      List removedPopdownCommands = new ArrayList();
      Iterator iterator = popdownFormCommandDescriptors.iterator();

      while(iterator.hasNext()) {
         ISendCommandDescriptor commandDescriptor = (ISendCommandDescriptor)iterator.next();
         COMMAND_Transportable popdownCommand = (COMMAND_Transportable)commandDescriptor.getTransportable();
         int parentFormID = Integer.parseInt(popdownCommand.CommandCharArg);
         int formHolderID = popdownCommand.CommandArg2;
         int popdownChildFormID = popdownCommand.CommandArg;
         boolean needRemove = false;

         for(int j = 0; j < popupFormInHolderCommands.size(); ++j) {
            COMMAND_Transportable popupCommand = (COMMAND_Transportable)popupFormInHolderCommands.get(j);
            if(!COMPONENTTYPE_TABBEDHOLDER.equals(popupCommand.CommandCharArg2)) {
               int popupParentFormID = popupCommand.CommandArg;
               int popupFormHolderID = popupCommand.CommandArg2;
               if(parentFormID == popupParentFormID && formHolderID == popupFormHolderID && !sessionState.isInnerFormSent(parentFormID, popdownChildFormID, popdownCommand.WindowID)) {
                  needRemove = true;
                  break;
               }
            }
         }

         // The scan includes the descriptor itself, so a popdown whose child ID equals its parent
         // ID is removed. Entries already marked still count as closing parents, since they leave
         // the list only after the loop.
         for(int j = 0; j < popdownFormCommandDescriptors.size(); ++j) {
            ISendCommandDescriptor otherDescriptor = (ISendCommandDescriptor)popdownFormCommandDescriptors.get(j);
            COMMAND_Transportable otherPopdownCommand = (COMMAND_Transportable)otherDescriptor.getTransportable();
            int formPoppingDownID = otherPopdownCommand.CommandArg;
            if(formPoppingDownID == parentFormID) {
               ShipsLog.out.asDebug("JSONTransportableFilter: Removing popdown of " + popdownChildFormID + " since its parent form (" + parentFormID + ") is also popping down");
               needRemove = true;
               break;
            }
         }

         if(needRemove) {
            removedPopdownCommands.add(commandDescriptor);
            commandDescriptors.remove(commandDescriptor);
         }
      }

      // These removals wait until iteration ends, because removing from
      // popdownFormCommandDescriptors while its iterator is open would break that iterator.
      popdownFormCommandDescriptors.removeAll(removedPopdownCommands);
      filteredCommandDescriptors.removeAll(removedPopdownCommands);
   }

   /**
    * Finds forms that are shown and popped down in the same batch: for each form head, or code-14
    * descriptor with a 703 or 692 command, it looks for a command 68 on the same form ID. The
    * display descriptor and its matching run command are dropped; the popdown goes too only if the
    * session says the form was never sent, so a form shown and hidden before sending leaves
    * nothing, while one already sent still gets its popdown.
    */
   private void filterOutDisplayAndPopDownCommandsForSameForm(List currentCommandDescriptors, List commandDescriptors, List popdownFormCommandDescriptors, List formHeadTransportables, List runFormInFormHolderTransportables, List runFormAsPopupFormTransportables, ISessionState sessionState) {
      for(int i = 0; i < commandDescriptors.size(); ++i) {
         ISendCommandDescriptor commandDescriptor = (ISendCommandDescriptor)commandDescriptors.get(i);
         Integer transportCode = this.getTransportCode(commandDescriptor);
         ISendCommandDescriptor popDownCommandDesc = null;
         COMMAND_Transportable runInFormHolderCommandDesc = null;
         int formID = -1;
         if(FORM_HEAD_TRANSPORTABLE_CODE.equals(transportCode)) {
            FORM_HEAD_Transportable formTransportable = (FORM_HEAD_Transportable)commandDescriptor.getTransportable();
            formID = formTransportable.FormID;
            // subList(i, ...) limits the search to this descriptor and later ones, so a popdown
            // placed before the display does not pair with it.
            popDownCommandDesc = this.checkForPopDownCommandForFormID(commandDescriptors.subList(i, commandDescriptors.size()), formID);
         } else if(COMMAND_TRANSPORTABLE_CODE.equals(transportCode)) {
            formID = this.getFormIdForInnerFormCommand(commandDescriptor);
            if(formID != -1) {
               popDownCommandDesc = this.checkForPopDownCommandForFormID(commandDescriptors.subList(i, commandDescriptors.size()), formID);
            }
         }

         if(popDownCommandDesc != null) {
            runInFormHolderCommandDesc = this.checkForRunInFormHolderDescriptorWithFormID(runFormInFormHolderTransportables, runFormAsPopupFormTransportables, formID);
            // Integer.valueOf makes this remove(Object), removing the form ID value; an int
            // argument would remove by index instead.
            formHeadTransportables.remove(Integer.valueOf(formID));
            currentCommandDescriptors.remove(commandDescriptor);
            // The match may be null, or a 300 command from the popup list, which is removed from
            // that list instead.
            runFormInFormHolderTransportables.remove(runInFormHolderCommandDesc);
            runFormAsPopupFormTransportables.remove(runInFormHolderCommandDesc);
            COMMAND_Transportable popdownCommand = (COMMAND_Transportable)popDownCommandDesc.getTransportable();
            int parentFormID = Integer.parseInt(popdownCommand.CommandCharArg);
            int popdownChildFormID = popdownCommand.CommandArg;
            if(!sessionState.isInnerFormSent(parentFormID, popdownChildFormID, popdownCommand.WindowID)) {
               currentCommandDescriptors.remove(popDownCommandDesc);
               popdownFormCommandDescriptors.remove(popDownCommandDesc);
            }
         }
      }

   }

   /**
    * Reads the descriptor's getTransportable(): CommandArg for command 703, CommandCharArg parsed
    * as int for 692, and -1 otherwise or when that string is not a number. Example: a 692 with
    * CommandCharArg "42" gives 42.
    */
   private int getFormIdForInnerFormCommand(ISendCommandDescriptor commandDescriptor) {
      Transportable transportable = commandDescriptor.getTransportable();
      if(transportable instanceof COMMAND_Transportable) {
         COMMAND_Transportable command = (COMMAND_Transportable)transportable;
         if(command.CommandID == 703) {
            return command.CommandArg;
         }

         if(command.CommandID == 692) {
            try {
               return Integer.parseInt(command.CommandCharArg);
            } catch (NumberFormatException e) {
               return -1;
            }
         }
      }

      return -1;
   }

   /**
    * Searches the in-holder list for a 692 whose CommandCharArg parses to formID, skipping entries
    * that do not parse, then the popup list for a 300 whose CommandArg is formID; the first hit
    * wins and null means neither.
    */
   private COMMAND_Transportable checkForRunInFormHolderDescriptorWithFormID(List runFormInFormHolderTransportables, List runFormAsPopupFormTransportables, int formID) {
      int i;
      COMMAND_Transportable commandDescriptor;
      for(i = 0; i < runFormInFormHolderTransportables.size(); ++i) {
         commandDescriptor = (COMMAND_Transportable)runFormInFormHolderTransportables.get(i);
         if(commandDescriptor.CommandID == 692) {
            try {
               int descriptorFormId = Integer.parseInt(commandDescriptor.CommandCharArg);
               if(descriptorFormId != formID) {
                  continue;
               }

               return commandDescriptor;
            } catch (NumberFormatException ex) {
               ;
            }
         }
      }

      for(i = 0; i < runFormAsPopupFormTransportables.size(); ++i) {
         commandDescriptor = (COMMAND_Transportable)runFormAsPopupFormTransportables.get(i);
         if(commandDescriptor.CommandID == 300 && commandDescriptor.CommandArg == formID) {
            return commandDescriptor;
         }
      }

      return null;
   }

   /**
    * Returns the first code-14 descriptor whose getTransportable() is a command 68 with CommandArg
    * equal to formID, or null.
    */
   private ISendCommandDescriptor checkForPopDownCommandForFormID(List commandDescriptors, int formID) {
      for(int i = 0; i < commandDescriptors.size(); ++i) {
         ISendCommandDescriptor commandDescriptor = (ISendCommandDescriptor)commandDescriptors.get(i);
         Integer transportCode = this.getTransportCode(commandDescriptor);
         if(COMMAND_TRANSPORTABLE_CODE.equals(transportCode)) {
            Transportable transport = commandDescriptor.getTransportable();
            if(transport instanceof COMMAND_Transportable) {
               COMMAND_Transportable command = (COMMAND_Transportable)transport;
               if(command.CommandID == 68 && command.CommandArg == formID) {
                  return commandDescriptor;
               }
            }
         }
      }

      return null;
   }

   /**
    * Sorts one descriptor's commands: 692 into runFormInFormHolder, 695 and 724 into
    * setActiveTabCommandDescriptors, 300 into runFormAsPopupForm, and for 68 the whole descriptor
    * into popdownCommandDescriptors once. Other command IDs go to no list, and non-command
    * transportables are set aside for a possible rebuilt descriptor.
    */
   private void checkTransportablesForRunFormCommands(ISendCommandDescriptorsList commandDescriptors, ISendCommandDescriptor commandDescriptor, List runFormInFormHolder, List runFormAsPopupForm, List popdownCommandDescriptors, List setActiveTabCommandDescriptors, boolean popupFormEnabled) {
      List filteredTransportables = new ArrayList();
      List runFormInFormHolderCommandTransportables = new ArrayList();
      List runFormAsPopupFormCommandTransportables = new ArrayList();
      Iterator iterator = commandDescriptor.getTransportablesList().iterator();

      while(iterator.hasNext()) {
         Transportable transportable = (Transportable)iterator.next();
         if(transportable instanceof COMMAND_Transportable) {
            COMMAND_Transportable command = (COMMAND_Transportable)transportable;
            if(command.CommandID == 692) {
               runFormInFormHolderCommandTransportables.add(command);
            } else if(command.CommandID != 695 && command.CommandID != 724) {
               if(command.CommandID == 300) {
                  runFormAsPopupFormCommandTransportables.add(command);
               } else if(command.CommandID == 68 && !popdownCommandDescriptors.contains(commandDescriptor)) {
                  popdownCommandDescriptors.add(commandDescriptor);
               }
            } else {
               setActiveTabCommandDescriptors.add(command);
            }
         } else {
            filteredTransportables.add(transportable);
         }
      }

      // && binds tighter than ||, so any 692 triggers the rewrite, while a 300 does so only with
      // popupFormEnabled. The descriptor is replaced at its index by one holding only its
      // non-command transportables, or removed if it has none, so its commands then survive only
      // in the collected lists.
      if(runFormInFormHolderCommandTransportables.size() > 0 || runFormAsPopupFormCommandTransportables.size() > 0 && popupFormEnabled) {
         int index = commandDescriptors.indexOf(commandDescriptor);
         commandDescriptors.remove(commandDescriptor);
         if(filteredTransportables.size() > 0) {
            Transportable[] newTransp = new Transportable[filteredTransportables.size()];
            ISendCommandDescriptor newSendCommand = new SendCommandDescriptor(commandDescriptor.getTransportCode().intValue(), (Transportable[])filteredTransportables.toArray(newTransp));
            commandDescriptors.add(index, newSendCommand);
         }
      }

      // The collected commands are added even when the descriptor stayed unchanged, for example a
      // 300 with popupFormEnabled false.
      runFormAsPopupForm.addAll(runFormAsPopupFormCommandTransportables);
      runFormInFormHolder.addAll(runFormInFormHolderCommandTransportables);
   }

   /**
    * The code check comes first and short-circuits, so containsRefreshCommandTransportable only
    * casts transportables of code-14 descriptors.
    */
   private ISendCommandDescriptor findRefreshCommandDescriptor(List commandDescriptors) {
      for(int i = 0; i < commandDescriptors.size(); ++i) {
         ISendCommandDescriptor commandDescriptor = (ISendCommandDescriptor)commandDescriptors.get(i);
         Integer transportCode = commandDescriptor.getTransportCode();
         if(COMMAND_TRANSPORTABLE_CODE.equals(transportCode) && this.containsRefreshCommandTransportable(commandDescriptor)) {
            return commandDescriptor;
         }
      }

      return null;
   }

   private ISendCommandDescriptor findRefreshTransportable(List commandDescriptors) {
      for(int i = 0; i < commandDescriptors.size(); ++i) {
         ISendCommandDescriptor commandDescriptor = (ISendCommandDescriptor)commandDescriptors.get(i);
         if(this.containsRefreshTransportable(commandDescriptor)) {
            return commandDescriptor;
         }
      }

      return null;
   }

   /**
    * Returns true at the first refresh command and false once the iterator runs out; a descriptor
    * with no transportables gives false.
    */
   private boolean containsRefreshCommandTransportable(ISendCommandDescriptor command) {
      List transportables = command.getTransportablesList();
      Iterator it = transportables.iterator();

      Transportable transportable;
      do {
         if(!it.hasNext()) {
            return false;
         }

         transportable = (Transportable)it.next();
      } while(!this.isRefreshCommandTransportable((COMMAND_Transportable)transportable));

      return true;
   }

   private boolean containsRefreshTransportable(ISendCommandDescriptor command) {
      List transportables = command.getTransportablesList();
      Iterator it = transportables.iterator();

      Transportable transportable;
      do {
         if(!it.hasNext()) {
            return false;
         }

         transportable = (Transportable)it.next();
      } while(!this.isRefreshTransportable(transportable));

      return true;
   }

   boolean isRefreshCommandTransportable(COMMAND_Transportable transportable) {
      Integer commandID = transportable.getCommandID();
      return this.refreshCommandTypes.contains(commandID) || this.isExitWithRefreshCommand(transportable);
   }

   /**
    * Command 203 counts as a refresh unless its CommandArg is 1: CommandArg 0 or 2 is a refresh,
    * and 1 is not.
    */
   private boolean isExitWithRefreshCommand(COMMAND_Transportable transportable) {
      if(transportable.getCommandID() == 203) {
         return transportable.CommandArg != 1;
      } else {
         return false;
      }
   }

   boolean isRefreshTransportable(Transportable transportable) {
      Integer transportID = transportable.code();
      return this.refreshTransportables.contains(transportID);
   }

   /**
    * Codes are matched by Integer equals against jsonTransportableCodes.
    */
   protected boolean shouldJSON(Integer transportableCode) {
      return this.jsonTransportableCodes.contains(transportableCode);
   }

   /**
    * A descriptor is listed once however many focus settings it holds, and it is removed whole,
    * with any other transportables in it. Example: focus descriptors A, B, C leave only C, while
    * descriptors without focus settings stay.
    */
   private void filterOutFocusCommands(ISendCommandDescriptorsList commandDescriptors) {
      ISendCommandDescriptorsList focusCommands = new SendCommandDescriptorList();

      for(int i = 0; i < commandDescriptors.size(); ++i) {
         ISendCommandDescriptor sendCommand = commandDescriptors.get(i);
         List allTransportables = sendCommand.getTransportablesList();

         for(int j = 0; j < allTransportables.size(); ++j) {
            Transportable transportable = (Transportable)allTransportables.get(j);
            if(transportable instanceof CONTROL_SETTING_Transportable) {
               String type = ((CONTROL_SETTING_Transportable)transportable).Type;
               if("FOCUS".equalsIgnoreCase(type)) {
                  focusCommands.add(sendCommand);
                  break;
               }
            }
         }
      }

      // only the last focus command is kept
      for(int i = 0; i < focusCommands.size() - 1; ++i) {
         commandDescriptors.remove(focusCommands.get(i));
      }

   }

   /**
    * Removes a descriptor only when its single transportable is a focus setting for a form that
    * the session knows as an inner form, that it has not sent in that window, and that has no
    * POPUP_FORM_Transportable anywhere in the list.
    */
   protected void filterOutFocusCommandsOnUnsentForms(ISendCommandDescriptorsList commandDescriptors, ISessionState sessionState) {
      for(int i = 0; i < commandDescriptors.size(); ++i) {
         ISendCommandDescriptor sendCommand = commandDescriptors.get(i);
         ISendCommandDescriptorsList descriptorsToRemove = new SendCommandDescriptorList();
         List allTransportables = sendCommand.getTransportablesList();

         for(int j = 0; j < allTransportables.size(); ++j) {
            Transportable transportable = (Transportable)allTransportables.get(j);
            if(transportable instanceof CONTROL_SETTING_Transportable) {
               String type = ((CONTROL_SETTING_Transportable)transportable).Type;
               if("FOCUS".equalsIgnoreCase(type)) {
                  int formID = ((CONTROL_SETTING_Transportable)transportable).getFormID();
                  boolean isInnerForm = sessionState.isInnerForm(formID);
                  // The sent check uses the parent form the session records for formID and the
                  // window ID of the setting.
                  boolean hasBeenSent = sessionState.isInnerFormSent(sessionState.getParentFormID(formID), formID, ((CONTROL_SETTING_Transportable)transportable).getWindowID());
                  boolean willBeSent = this.willBeSent(formID, commandDescriptors);
                  if(isInnerForm && !hasBeenSent && !willBeSent && allTransportables.size() == 1) {
                     descriptorsToRemove.add(sendCommand);
                  }
               }
            }
         }

         commandDescriptors.removeAll(descriptorsToRemove);
      }

   }

   /**
    * Returns true at the first POPUP_FORM_Transportable whose FormID equals formID; both loop
    * conditions stop there, so a later non-matching popup cannot reset the flag.
    */
   private boolean willBeSent(int formID, ISendCommandDescriptorsList commandDescriptors) {
      boolean willBeSent = false;

      for(int i = 0; i < commandDescriptors.size() && !willBeSent; ++i) {
         ISendCommandDescriptor commandDescriptor = commandDescriptors.get(i);
         Transportable[] transportables = commandDescriptor.getTransportables();

         for(int j = 0; j < transportables.length && !willBeSent; ++j) {
            Transportable transportable = transportables[j];
            if(transportable instanceof POPUP_FORM_Transportable) {
               willBeSent = ((POPUP_FORM_Transportable)transportable).FormID == formID;
            }
         }
      }

      return willBeSent;
   }

   /**
    * The four matchers compare ClickCount, Multi, Selected and ViewName, and second.ViewName must
    * not be null; any side that is an update must also have UpdateType 3.
    */
   private static boolean isMatchingFormListTransportableVV(FORM_LIST_VALUE_Transportable first, FORM_LIST_VALUE_Transportable second) {
      return second.ClickCount == first.ClickCount && second.Multi == first.Multi && second.Selected == first.Selected && second.ViewName.equals(first.ViewName);
   }

   /**
    * Both updates must have UpdateType 3.
    */
   private static boolean isMatchingFormListTransportableUU(FORM_LIST_UPDATE_Transportable first, FORM_LIST_UPDATE_Transportable second) {
      return second.ClickCount == first.ClickCount && second.Multi == first.Multi && second.Selected == first.Selected && second.ViewName.equals(first.ViewName) && first.UpdateType == 3 && second.UpdateType == 3;
   }

   /**
    * Value first, update second: only the update needs UpdateType 3.
    */
   private static boolean isMatchingFormListTransportableVU(FORM_LIST_VALUE_Transportable first, FORM_LIST_UPDATE_Transportable second) {
      return second.ClickCount == first.ClickCount && second.Multi == first.Multi && second.Selected == first.Selected && second.ViewName.equals(first.ViewName) && second.UpdateType == 3;
   }

   /**
    * Update first, value second: the earlier update needs UpdateType 3.
    */
   private static boolean isMatchingFormListTransportableUV(FORM_LIST_UPDATE_Transportable first, FORM_LIST_VALUE_Transportable second) {
      return second.ClickCount == first.ClickCount && second.Multi == first.Multi && second.Selected == first.Selected && second.ViewName.equals(first.ViewName) && first.UpdateType == 3;
   }

   // Drops earlier form list value/update transportables superseded by a later matching one for the same row.
   protected static void mergeOrRemoveFormListTransportables(ISendCommandDescriptorsList commandList) {
      // Works in place on the caller's list, which must be an ArrayList at runtime. removeFlags
      // has one slot per descriptor: null for codes other than 50 and 173, otherwise one flag per
      // transportable.
      ArrayList commandArray = (ArrayList)commandList;
      int commandCount = commandArray.size();
      boolean[][] removeFlags = new boolean[commandCount][];
      int flvRemoveCount = 0;
      int fluRemoveCount = 0;
      // Created only once a code 50 or 173 descriptor appears; each key from createMapKey maps to
      // the indexes of the latest kept transportable for it plus a lock flag.
      FormListRowTransportableMap map = null;
      int FLV_CODE = 50;
      int FLU_CODE = 173;

      int commandIndex;
      // The first pass only sets flags and never removes, so the indexes stored in the map stay
      // valid.
      for(commandIndex = 0; commandIndex < commandCount; ++commandIndex) {
         SendCommandDescriptor command = (SendCommandDescriptor)commandArray.get(commandIndex);
         int transportCode = command.getTransportCode();
         if(transportCode != 50 && transportCode != 173) {
            removeFlags[commandIndex] = null;
         } else {
            if(map == null) {
               map = new FormListRowTransportableMap();
            }

            Transportable[] transportableArray = command.getTransportables();
            int transportableCount = transportableArray.length;
            removeFlags[commandIndex] = new boolean[transportableCount];

            for(int transportableIndex = 0; transportableIndex < transportableCount; ++transportableIndex) {
               Transportable transportable = transportableArray[transportableIndex];
               removeFlags[commandIndex][transportableIndex] = false;
               FormListRowTransportableMap.MapKey mapKey = map.createMapKey(transportable);
               FormListRowTransportableMap.MapValue mapValue = map.get(mapKey);
               // First transportable seen for this key: its position is recorded.
               if(mapValue == null) {
                  mapValue = map.createMapValue(commandIndex, transportableIndex);
                  map.put(mapKey, mapValue);
               } else if(!mapValue.getIsLocked()) {
                  int mapCommandIndex = mapValue.getCommandIndex();
                  int mapTransportableIndex = mapValue.getTransportableIndex();
                  SendCommandDescriptor mapCommand = (SendCommandDescriptor)commandArray.get(mapCommandIndex);
                  Transportable mapTransportable = mapCommand.getTransportables()[mapTransportableIndex];
                  int mapTransportCode = mapCommand.getTransportCode();
                  FORM_LIST_VALUE_Transportable valueTransportable;
                  FORM_LIST_UPDATE_Transportable updateTransportable;
                  // Value after value: the earlier one is flagged and the map moves to the later
                  // one, so a third match flags the second. Example: matching values in commands
                  // 0, 1 and 2 leave only the one in command 2.
                  if(mapTransportCode == 50 && transportCode == 50) {
                     if(isMatchingFormListTransportableVV((FORM_LIST_VALUE_Transportable)(Object)mapTransportable, (FORM_LIST_VALUE_Transportable)(Object)transportable)) {
                        removeFlags[mapCommandIndex][mapTransportableIndex] = true;
                        mapValue.replaceIndexes(commandIndex, transportableIndex);
                        ++flvRemoveCount;
                        continue;
                     }

                     // A mismatch locks the key, so nothing after a differing entry is merged
                     // across it.
                     mapValue.lock();
                     continue;
                  }

                  if(mapTransportCode == 173 && transportCode == 173) {
                     if(isMatchingFormListTransportableUU((FORM_LIST_UPDATE_Transportable)(Object)mapTransportable, (FORM_LIST_UPDATE_Transportable)(Object)transportable)) {
                        removeFlags[mapCommandIndex][mapTransportableIndex] = true;
                        mapValue.replaceIndexes(commandIndex, transportableIndex);
                        ++fluRemoveCount;
                        continue;
                     }

                     mapValue.lock();
                     continue;
                  }

                  // Update after value: the update's value is copied into the earlier value
                  // transportable, which is changed in place, and the update itself is flagged
                  // while the map keeps pointing at the value. Example: value a in command 0, then
                  // a matching type-3 update b in command 2, leave one value holding b; command 2
                  // goes if that update was its only transportable.
                  if(mapTransportCode == 50 && transportCode == 173) {
                     valueTransportable = (FORM_LIST_VALUE_Transportable)(Object)mapTransportable;
                     updateTransportable = (FORM_LIST_UPDATE_Transportable)(Object)transportable;
                     if(isMatchingFormListTransportableVU(valueTransportable, updateTransportable)) {
                        valueTransportable.setValue(updateTransportable.getValue());
                        removeFlags[commandIndex][transportableIndex] = true;
                        ++fluRemoveCount;
                        continue;
                     }

                     mapValue.lock();
                     continue;
                  }

                  // Value after update: the earlier update is flagged, the later value takes its
                  // place in the map, and the removal counts toward the update total.
                  if(mapTransportCode == 173 && transportCode == 50) {
                     if(isMatchingFormListTransportableUV((FORM_LIST_UPDATE_Transportable)(Object)mapTransportable, (FORM_LIST_VALUE_Transportable)(Object)transportable)) {
                        removeFlags[mapCommandIndex][mapTransportableIndex] = true;
                        mapValue.replaceIndexes(commandIndex, transportableIndex);
                        ++fluRemoveCount;
                        continue;
                     }

                     mapValue.lock();
                     continue;
                  }
                  // Only codes 50 and 173 are ever stored in the map, so the four cases above
                  // cover every pairing.
                  continue;
               }
            }
         }
      }

      // The second pass and the warnings run only if something was flagged.
      if(flvRemoveCount != 0 || fluRemoveCount != 0) {
         // Walks from the last descriptor down, so removing one never shifts the indexes of
         // descriptors still to be visited.
         commandIndex = commandCount - 1;

         while(true) {
            if(commandIndex < 0) {
               break;
            }

            boolean[] commandRemoveFlags = removeFlags[commandIndex];
            SendCommandDescriptor command = (SendCommandDescriptor)commandArray.get(commandIndex);
            Transportable[] transportableArray = command.getTransportables();
            int transportableCount = transportableArray.length;
            int transportableRemoveCount = 0;
            int newIndex;
            if(commandRemoveFlags != null) {
               for(newIndex = 0; newIndex < transportableCount; ++newIndex) {
                  if(commandRemoveFlags[newIndex]) {
                     ++transportableRemoveCount;
                  }
               }
            }

            if(transportableRemoveCount > 0) {
               // A descriptor whose transportables are all flagged is removed; otherwise it is
               // rebuilt with the survivors in their original order at the same index.
               if(transportableRemoveCount == transportableCount) {
                  commandArray.remove(commandIndex);
               } else {
                  Transportable[] newTransportableArray = new Transportable[transportableCount - transportableRemoveCount];
                  newIndex = 0;

                  for(int transportableIndex = 0; transportableIndex < transportableCount; ++transportableIndex) {
                     if(!commandRemoveFlags[transportableIndex]) {
                        newTransportableArray[newIndex++] = transportableArray[transportableIndex];
                     }
                  }

                  command = new SendCommandDescriptor(command.getTransportCode().intValue(), newTransportableArray);
                  commandArray.set(commandIndex, command);
               }
            }

            --commandIndex;
         }

         // One builder serves both warnings and is cleared with setLength(0) between them.
         StringBuilder sb = new StringBuilder(64);
         if(flvRemoveCount != 0) {
            sb.append("Removed ").append(flvRemoveCount).append(" FORM_LIST_VALUE_Transportable(s).");
            ShipsLog.out.asWarning(sb.toString());
         }

         if(fluRemoveCount != 0) {
            sb.setLength(0);
            sb.append("Removed ").append(fluRemoveCount).append(" FORM_LIST_UPDATE_Transportable(s).");
            ShipsLog.out.asWarning(sb.toString());
         }

      }
   }
}
