/*
 * Turns the dialler's return codes into readable text. A static block fills one shared map once,
 * when the class loads. Each key is a code such as E28804 or S70000, and each value is a message
 * template, some of which hold %s placeholders. getReturnCodeValue splits an incoming string into
 * the code and any extra fields and looks the code up. It then passes each field in turn to
 * replacePlaceholder, which fills the leftmost %s still in the text. Only the static block writes
 * the map, so lookups read data fixed at class loading.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * 
 * This class is used to map all the return codes to it's associated values.
 *
 */
public class AvayaPCReturnCodes {
	/**
	 * Shared by all callers and written only in the static block below. The key is the whole code
	 * including its letter prefix, and a get with any other key gives null, for example the same
	 * code in lower case.
	 */
	private static Map<String,String> returnCodeMap = new HashMap<String,String>();
	/**
	 * Marks each slot in a template that takes one extra field from the incoming string. It is
	 * also passed to replaceFirst as a regular expression, which works because neither % nor s is
	 * special there.
	 */
	private static final String PLACEHOLDER_TOKEN = "%s";
	
	// E = Error, S = Status, M = Message
	
	static{
		//E
		returnCodeMap.put("E12152","No Previous Record.");
		returnCodeMap.put("E12153","No More Record.");
		returnCodeMap.put("E12156","No Record Found.");
		// A one-placeholder template takes the first field after the code: a field LIST1 gives
		// "Calling list LIST1 does not exist."
		returnCodeMap.put("E00518","Calling list %s does not exist.");
		returnCodeMap.put("E28628","Transfer failed - try again later.");
		returnCodeMap.put("E28800","Recall cannot be less than %s minutes from the current time.");
		returnCodeMap.put("E28804","Job %s is not running.");
		returnCodeMap.put("E28805","Job %s is not ready. Join the job later.");
		returnCodeMap.put("E28812","Agent %s already logged on. Access is denied.");
		returnCodeMap.put("E28813","Maximum %s agent limit reached.");
		returnCodeMap.put("E28814","Managed agents cannot join this job.");
		returnCodeMap.put("E28815","Sales verification with unit work lists is not permitted.");
		returnCodeMap.put("E28816","Only inbound agents are permitted.");
		returnCodeMap.put("E28817","Only outbound agents are permitted.");
		returnCodeMap.put("E28818","Only outbound or Managed agents are permitted.");
		returnCodeMap.put("E28819","Only outbound agents are permitted on a Sales Verification job.");
		returnCodeMap.put("E28831","Field has non-numeric value.");
		returnCodeMap.put("E28832","Date ccyy/mm/dd %s submitted doesn\u00e2\u0080\u0099t match %s format.");
		returnCodeMap.put("E28833","Date has an invalid month.");
		returnCodeMap.put("E28834","Date has an invalid year.");
		returnCodeMap.put("E28835","Date has an invalid day.");
		returnCodeMap.put("E28836","Invalid format character found.");
		returnCodeMap.put("E28837","Time has an invalid hour.");
		returnCodeMap.put("E28838","Time has an invalid minute.");
		returnCodeMap.put("E28839","Time has an invalid second.");
		returnCodeMap.put("E28840","Time is not in the correct format.");
		returnCodeMap.put("E28841","Invalid phone.");
		returnCodeMap.put("E28842","Invalid phone number. Phonestat: %s.");
		returnCodeMap.put("E28843","Invalid phone number - %s.");
		returnCodeMap.put("E28847","Date is before the current date.");
		returnCodeMap.put("E28848","Recall time is outside the limits for the time zone.");
		returnCodeMap.put("E28849","%s - Time zone for the record is not known.");
		returnCodeMap.put("E28850","Cannot open channel to operator monitor process.");
		returnCodeMap.put("E28851","No response from the operator monitor process.");
		returnCodeMap.put("E28858","%s exceeded the number of agent slots available.");
		// Placeholders are filled left to right in field order, so fields A, B and C give "A (B) -
		// Agent number returned invalid C." With only A and B, the last %s stays in the text as it
		// is.
		returnCodeMap.put("E28859","%s (%s) - Agent number returned invalid %s.");
		returnCodeMap.put("E28862","Proactive Contact FATAL ERROR ON SELECT %s. Process terminating.");
		returnCodeMap.put("E28863","ERROR. Unknown file descriptor.");
		returnCodeMap.put("E28864","Unknown IPC message - %s.");
		returnCodeMap.put("E28865","Unknown Command message - %s.");
		returnCodeMap.put("E28866","Telephone line is not available.");
		returnCodeMap.put("E28867","Telephone line is not offhook.");
		returnCodeMap.put("E28868","Recalls are not permitted on inbound calls.");
		returnCodeMap.put("E28869","Headset volume must be set between 1 and 8.");
		returnCodeMap.put("E28870","Reserve headset ID request pending.");
		returnCodeMap.put("E28871","Invalid headset ID - %s.");
		returnCodeMap.put("E28872","Headset is already connected.");
		returnCodeMap.put("E28873","Headset ID is not reserved nor validated.");
		returnCodeMap.put("E28874","Connect headset request is pending.");
		returnCodeMap.put("E28875","No headset connect request is pending.");
		returnCodeMap.put("E28876","Headset is not connected.");
		returnCodeMap.put("E28877","Disconnect headset request is pending.");
		returnCodeMap.put("E28879","Headset is not disconnected.");
		returnCodeMap.put("E28880","Headset connection is broken.");
		returnCodeMap.put("E28881","Headset reconnected.");
		returnCodeMap.put("E28882","Already available for work. Cannot change the agent type (work class).");
		returnCodeMap.put("E28883","Invalid agent type (work class). Type must be B, I,O, M, or P.");
		returnCodeMap.put("E28884","Cannot attach to shared data memory.");
		returnCodeMap.put("E28885","Not attached to a job.");
		returnCodeMap.put("E28886","Unit work lists are not permitted on this job.");
		returnCodeMap.put("E28887","Already available for work. Cannot change unit.");
		returnCodeMap.put("E28888","Unit not found.");
		returnCodeMap.put("E28889","Already attached to a job. Detach current job and retry.");
		returnCodeMap.put("E28890","Failure to open job %s resource file.");
		returnCodeMap.put("E28891","Must specify INBOUND or OUTBOUND operation.");
		returnCodeMap.put("E28892","No inbound calling list fields are available.");
		returnCodeMap.put("E28893","No outbound calling list fields are available.");
		returnCodeMap.put("E28894","%s not found.");
		returnCodeMap.put("E28895","Already available for work.");
		returnCodeMap.put("E28896","Headset must be active.");
		returnCodeMap.put("E28897","Available for work request is pending.");
		returnCodeMap.put("E28898","Job is not available.");
		returnCodeMap.put("E28899","No available for work request is pending.");
		returnCodeMap.put("E28900","Wrong message ID received - %s.");
		returnCodeMap.put("E28901","Not available for work.");
		returnCodeMap.put("E28902","Already have open customer record.");
		returnCodeMap.put("E28903","Already set ready for next customer record.");
		returnCodeMap.put("E28904","Request for no further work is pending.");
		returnCodeMap.put("E28905","Request to transfer to another job is active.");
		returnCodeMap.put("E28906","Not ready for next customer record.");
		returnCodeMap.put("E28907","Not a Managed Dialing job.");
		returnCodeMap.put("E28908","No open customer record.");
		returnCodeMap.put("E28909","Managed dialing call is already complete.");
		returnCodeMap.put("E28910","Managed dialing call is cancelled or complete.");
		returnCodeMap.put("E28911","Managed dialing call is canceled.");
		returnCodeMap.put("E28912","Customer record is not available for update.");
		returnCodeMap.put("E28913","There is no attached job to detach.");
		returnCodeMap.put("E28914","Still available for work on the job.");
		returnCodeMap.put("E28915","Not logged out of job.");
		returnCodeMap.put("E28916","Job attached. Detach job and retry.");
		returnCodeMap.put("E28917","No job attached. Job linking is not available.");
		returnCodeMap.put("E28918","Not available for work on the job.");
		returnCodeMap.put("E28919","No active customer record to release.");
		returnCodeMap.put("E28920","Headset ID is not found in reserved list - %s.");
		returnCodeMap.put("E28921","FATAL ERROR. AGENT PROCESS (agent binary) ENDING.");
		returnCodeMap.put("E28922","No reserve headset ID request pending. Retry command with headset ID.");
		returnCodeMap.put("E28923","Headset ID %s is already reserved.");
		returnCodeMap.put("E28924","Must log into system first.");
		returnCodeMap.put("E28925","Already logged on to the system.");
		returnCodeMap.put("E28926","Invalid logon.");
		returnCodeMap.put("E28942","Transfer job is not available.");
		returnCodeMap.put("E28946","Predictive Blend agent is not acquired for outbound calls.");
		returnCodeMap.put("E28947","Invalid completion code.");
		returnCodeMap.put("E28950","Extension not a valid ACD extension.");
		returnCodeMap.put("E28951","Extension is in use by another agent.");
		returnCodeMap.put("E28952","Cannot add agent. Maximum number of ACD agents logged on.");
		returnCodeMap.put("E28953","Cannot read file containing ACD extensions.");
		returnCodeMap.put("E28954","Duplicate login. Please try again.");
		returnCodeMap.put("E28955","Predictive Blend dispatcher process is not running on Proactive Contact.");
		returnCodeMap.put("E28956","Unknown ACD logon error.");
		returnCodeMap.put("E28964","Agent phone is busy. Release phone line before proceeding.");
		returnCodeMap.put("E28965","Softdialer link is down. Please wait until the link is up.");
		returnCodeMap.put("E28967","An agent is not allowed to logoff.");
		returnCodeMap.put("E28982","Managed call cannot be cancelled");
		returnCodeMap.put("E28985","Customer is not online.");
		// A second put for a key replaces the earlier value. This key was already added above with
		// the same text, so the map still holds a single entry for it.
		returnCodeMap.put("E28812","Agent %s already logged on. Access is denied.");
		returnCodeMap.put("E29000","Agent type is not M. Cannot join Managed Dialing job.");
		returnCodeMap.put("E29203","System error. Could not attach slot.");
		returnCodeMap.put("E29206","System error. Failed to attach %s segment of shared memory.");
		returnCodeMap.put("E29950","Feature not available in Softdialer Mode");
		returnCodeMap.put("E29952","Failed to join job. Please contact system administrator.");
		returnCodeMap.put("E29953","PVRS not enabled");
		returnCodeMap.put("E29954","Search not in progress");
		returnCodeMap.put("E29955","Search Value Not Entered");
		returnCodeMap.put("E29956","Search Already in Progress");
		returnCodeMap.put("E29959","Number of selected units exceeded maximum allowed limit.");
		returnCodeMap.put("E50100","Exceeded the maximum number of agents allowed.");
		returnCodeMap.put("E50611","Headset ID is already reserved.");
		returnCodeMap.put("E50612","No more headsets permitted on the system.");
		returnCodeMap.put("E50613","Failed to access the headset ID file.");
		returnCodeMap.put("E70000","Incorrect number of arguments.");
		returnCodeMap.put("E70001","Incorrect message type.");
		returnCodeMap.put("E70002","Timed out waiting for %s.");
		returnCodeMap.put("E70003","Unknown job type.");
		returnCodeMap.put("E70006","Need to select work unit.");
		returnCodeMap.put("E70007","Cannot transfer an inbound call.");
		returnCodeMap.put("E70008","Must specify a transfer job.");
		returnCodeMap.put("E70009","Unable to send the message.");
		returnCodeMap.put("E70010","Conference call is already in progress.");
		returnCodeMap.put("E70011","Predictive Blend is not available on this system.");
		returnCodeMap.put("E70012","Password has expired, must be changed.");
		returnCodeMap.put("E70013","Password can not be changed, change limit not expired.");
		returnCodeMap.put("E70014","Password can not be changed, password file locked.");
		returnCodeMap.put("E70015","Unable to become root privilege for setting password.");
		returnCodeMap.put("E70016","Original password is invalid.");
		returnCodeMap.put("E70017","New password entered is invalid (does not follow password rules).");
		
		//M 
	    returnCodeMap.put("M00000","Successful completion.");
	    
	    //S
	    
	    returnCodeMap.put("S28814","Transfer is in progress.");
	    returnCodeMap.put("S28833","Request is pending.");
	    returnCodeMap.put("S28971","Standby to take outbound calls...");
	    returnCodeMap.put("S28972","Standby to take inbound calls...");
	    // Same key and text as the earlier S28833 entry, so this put leaves the map as it was.
	    returnCodeMap.put("S28833","Request is pending.");
	    
	    //S 7
	    returnCodeMap.put("S70000","Working on job %s. An agent is using a customer record.");
	    returnCodeMap.put("S70001","Working on job %s. Waiting for the next customer record.");
	    returnCodeMap.put("S70002","Working on job %s. Not ready for next customer record.");
	    returnCodeMap.put("S70003","Job %s attached. Not yet ready for work.");
	    returnCodeMap.put("S70004","No job attached. Agent is idle.");
	    
	}
	
	/**
	 * Returns the filled-in message for a code and its fields, or null when the code has no entry.
	 * For E28804 followed by one field JOB1, the lookup gives "Job %s is not running." and the
	 * loop turns it into "Job JOB1 is not running." A null argument fails at the split with a
	 * NullPointerException. Fields beyond the number of placeholders are dropped without effect.
	 */
	public static String getReturnCodeValue(String  returnCode){
		// String.split treats the separator as a regular expression and drops trailing empty
		// fields, so an empty last field is not counted and its %s stays in the text.
		String[] returnCodeSplit = returnCode.split(AbstractAvayaPCMessage.getDataFieldSeparator());
		
		// A code with no entry in the map gives null here. That null is what the method returns,
		// with or without further fields.
		String returnValue = returnCodeMap.get(returnCodeSplit[0]);
		
		// Index 0 is the code itself, so fields start at index 1. Each pass scans the text again
		// from the start, so a field whose own text contains %s is itself filled by the next
		// field.
		for(int i = 1; i< returnCodeSplit.length; i++){
			returnValue = replacePlaceholder(returnValue, returnCodeSplit[i]);
		}
		
		return returnValue;
		
	}
	
	/**
	 * Fills only the first %s in value with the given text. It returns value unchanged when value
	 * is null or has no placeholder left, which is how unknown codes and extra fields pass through
	 * the loop without error.
	 */
	private static String replacePlaceholder(String value, String placeholder){
		String newValue = value;
		if(value != null && value.contains(PLACEHOLDER_TOKEN)){
			// quoteReplacement escapes any dollar sign or backslash in the field. Without it,
			// replaceFirst would read them as group references or escapes and could throw or alter
			// the text, for example on a field such as $5.
			newValue = value.replaceFirst(PLACEHOLDER_TOKEN, Matcher.quoteReplacement(placeholder));
		}
		return newValue;
	}

}
