/*
 * Simulates a workflow channel by fabricating work items instead of querying a backend.
 * getNextInteraction asks getNextWorkItemContent for content, which picks one entry of the
 * inherited activeWorkTypes list and builds an EmailWorkItemContent for it. The result is wrapped
 * in a WorkItemInteraction, posted to the controller under this channel's ID and kept in
 * pushedInteractions. load also returns freshly generated content, so the id it receives only
 * appears in the log line. The lifecycle operations from send to submit only log and return an
 * InteractionReturnValue: code 1 from send and 0 from each of the others.
 */
package com.norlabex.interactionManager.init;

import com.norlabex.interactionManager.WorkItemInteraction;
import com.norlabex.interactionManager.workItemContent.IWorkItemContent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Logging, login and availability checks, the controller and the work type lists all come from
 * AbstractWorkflowChannelProvider; handlesMultipleWorkTypes and addWorkType let one instance serve
 * several work types.
 */
public class UnsupportedTestOnlyMultiChannelProvider extends AbstractWorkflowChannelProvider{
    private static final long serialVersionUID = 8338713183300100558L;


    /**
     * Returns true whatever displayError is, so validation never rejects this provider and never
     * reports anything.
     */
    @Override
    public boolean isChannelProviderValid(boolean displayError) {
	return true;
    }

    /**
     * Wraps the content with this provider as its owner; getNextInteraction builds each
     * interaction here before posting it.
     */
    public WorkItemInteraction createGTInteractionForWorkItemContent(IWorkItemContent content) {
	return new WorkItemInteraction(this, content);
    }

    /**
     * Returns true only when content was generated and the session is still available; it returns
     * false for no content, an unknown work type or an unavailable session.
     */
    @Override
    public boolean getNextInteraction() {
	// This check only logs; execution carries on to generation either way.
	if (!isWorkflowLoggedIn() || !isAvailable()) {
	    getLog().asError("Cannot logout of workflow client API - not logged in - workType[" + workTypes.get(0) + "]");
	}
	getLog().asDebug("Query workflow for workflow message with type [" + getWorkType() + "]");
	IWorkItemContent content = null;
	// Any Throwable from generation is logged and swallowed, leaving content null so the method
	// returns false instead of propagating the error.
	try {
	    content = getNextWorkItemContent();
	} catch (Throwable err) {
	    getLog().asError("Error occurred while getting next work item content");
	    getLog().asError(err);
	}

	if (content == null) { // Do not get anything from the get query
	    return false;
	} else {
	    getLog().asInfo("Workitem found for worktype [" + getWorkType() + "]");
	    // Availability is checked again after content exists; if the session has gone, the
	    // generated item is simply dropped rather than kept for the next call.
	    if (!isAvailable()) {
		getLog().asDebug("Session unavailable on workflow channel [" + getWorkType() + "]");
		return false;
	    }
	    WorkItemInteraction pushedInteraction = createGTInteractionForWorkItemContent(content);
	    // The event is posted before the interaction is recorded in pushedInteractions.
	    controller.postNewWorkItemInteractionEvent(getChannelID(), pushedInteraction);
	    pushedInteractions.add(pushedInteraction);
	    return true;
	}
    }

    /**
     * Chooses the work type from activeWorkTypes: with two entries such as WF_EMAIL and WF_CASE,
     * rand.nextInt(2) yields 0 or 1 with equal chance; a single entry is always used; an empty
     * list yields null. A new Random is created on every call.
     */
    private IWorkItemContent getNextWorkItemContent(){
	String workType = null;
	Random rand = new Random();
    	if (activeWorkTypes.size() > 1){
    		workType = activeWorkTypes.get(rand.nextInt(activeWorkTypes.size()));
    	}else if (activeWorkTypes.isEmpty()){
    		return null;
    	}else{
    		workType = activeWorkTypes.get(0);
    	}
    	// Names are compared exactly and case-sensitively with equals; any name other than the
    	// five listed returns null, which callers treat as no work.
    	if (workType.equals("WF_EMAIL")){
		return generateTestEmail();
	}else if (workType.equals("WF_CASE")){
		return  generateTestCase();
	}else if (workType.equals("WF_WHITEMAIL")){
		return  generateTestWhitemail();
	}else if (workType.equals("WF_SOCIAL")){
		return  generateTestSocialMessage();
	}else if (workType.equals("WF_QUALITY_ASSURANCE")){
		return  generateTestQualityAssurance();
	}else{
		return null;
	}
    }

    /**
     * The subject ends with System.currentTimeMillis, so items made in different milliseconds get
     * different subjects; the sent date is the moment of creation. The attachment list holds three
     * EmailAttachment entries, each given a name, a path and the name again.
     */
    private IWorkItemContent generateTestEmail(){
	EmailWorkItemContent content = new EmailWorkItemContent();
	content.setFrom(getTestAddress("testFrom@localhost"));
	content.setSubject("Test Subject" + System.currentTimeMillis());
	content.setBody("Test email");
	content.setTo(getTestAddress("testTo@localhost"));
	Date date = new Date();
	content.setSentDate(date);

	List<EmailAttachment> attachments = new ArrayList<EmailAttachment>();
	EmailAttachment attachment1 = new EmailAttachment("18474.pdf", "/home/TestData/18474.pdf", "18474.pdf");
	EmailAttachment attachment2 = new EmailAttachment("18475.pdf", "/home/TestData/18475.pdf", "18475.pdf");
	EmailAttachment attachment3 = new EmailAttachment("18476.pdf", "/home/TestData/18476.pdf", "18476.pdf");
	attachments.add(attachment1);
	attachments.add(attachment2);
	attachments.add(attachment3);

	content.setAttachments(attachments);
	return content;
    }

    /**
     * Built the same way as generateTestEmail, with only the body text differing; every work type
     * yields an EmailWorkItemContent.
     */
    private IWorkItemContent generateTestWhitemail(){
	EmailWorkItemContent content = new EmailWorkItemContent();
	content.setFrom(getTestAddress("testFrom@localhost"));
	content.setSubject("Test Subject" + System.currentTimeMillis());
	content.setBody("Test whitemail");
	content.setTo(getTestAddress("testTo@localhost"));
	Date date = new Date();
	content.setSentDate(date);

	List<EmailAttachment> attachments = new ArrayList<EmailAttachment>();
	EmailAttachment attachment1 = new EmailAttachment("18474.pdf", "/home/TestData/18474.pdf", "18474.pdf");
	EmailAttachment attachment2 = new EmailAttachment("18475.pdf", "/home/TestData/18475.pdf", "18475.pdf");
	EmailAttachment attachment3 = new EmailAttachment("18476.pdf", "/home/TestData/18476.pdf", "18476.pdf");
	attachments.add(attachment1);
	attachments.add(attachment2);
	attachments.add(attachment3);

	content.setAttachments(attachments);
	return content;
    }

    /**
     * Same shape as generateTestEmail, with its own body text.
     */
    private IWorkItemContent generateTestSocialMessage(){
	EmailWorkItemContent content = new EmailWorkItemContent();
	content.setFrom(getTestAddress("testFrom@localhost"));
	content.setSubject("Test Subject" + System.currentTimeMillis());
	content.setBody("Test Social Message");
	content.setTo(getTestAddress("testTo@localhost"));
	Date date = new Date();
	content.setSentDate(date);

	List<EmailAttachment> attachments = new ArrayList<EmailAttachment>();
	EmailAttachment attachment1 = new EmailAttachment("18474.pdf", "/home/TestData/18474.pdf", "18474.pdf");
	EmailAttachment attachment2 = new EmailAttachment("18475.pdf", "/home/TestData/18475.pdf", "18475.pdf");
	EmailAttachment attachment3 = new EmailAttachment("18476.pdf", "/home/TestData/18476.pdf", "18476.pdf");
	attachments.add(attachment1);
	attachments.add(attachment2);
	attachments.add(attachment3);

	content.setAttachments(attachments);
	return content;
    }

    /**
     * Same shape as generateTestEmail, with its own body text.
     */
    private IWorkItemContent generateTestCase(){
	EmailWorkItemContent content = new EmailWorkItemContent();
	content.setFrom(getTestAddress("testFrom@localhost"));
	content.setSubject("Test Subject" + System.currentTimeMillis());
	content.setBody("Test Case");
	content.setTo(getTestAddress("testTo@localhost"));
	Date date = new Date();
	content.setSentDate(date);

	List<EmailAttachment> attachments = new ArrayList<EmailAttachment>();
	EmailAttachment attachment1 = new EmailAttachment("18474.pdf", "/home/TestData/18474.pdf", "18474.pdf");
	EmailAttachment attachment2 = new EmailAttachment("18475.pdf", "/home/TestData/18475.pdf", "18475.pdf");
	EmailAttachment attachment3 = new EmailAttachment("18476.pdf", "/home/TestData/18476.pdf", "18476.pdf");
	attachments.add(attachment1);
	attachments.add(attachment2);
	attachments.add(attachment3);

	content.setAttachments(attachments);
	return content;
    }

    /**
     * Same shape as generateTestEmail, with its own body text.
     */
    private IWorkItemContent generateTestQualityAssurance(){
	EmailWorkItemContent content = new EmailWorkItemContent();
	content.setFrom(getTestAddress("testFrom@localhost"));
	content.setSubject("Test Subject" + System.currentTimeMillis());
	content.setBody("Test Quality Assurance");
	content.setTo(getTestAddress("testTo@localhost"));
	Date date = new Date();
	content.setSentDate(date);

	List<EmailAttachment> attachments = new ArrayList<EmailAttachment>();
	EmailAttachment attachment1 = new EmailAttachment("18474.pdf", "/home/TestData/18474.pdf", "18474.pdf");
	EmailAttachment attachment2 = new EmailAttachment("18475.pdf", "/home/TestData/18475.pdf", "18475.pdf");
	EmailAttachment attachment3 = new EmailAttachment("18476.pdf", "/home/TestData/18476.pdf", "18476.pdf");
	attachments.add(attachment1);
	attachments.add(attachment2);
	attachments.add(attachment3);

	content.setAttachments(attachments);
	return content;
    }

    /**
     * Logs the item and returns code 1, whereas the other operations below return 0.
     */
    @Override
    public IReturnValue send(IWorkItemContent workItemContent) {
	getLog().asInfo("UnsupportedTestOnlyMultiChannelProvider : Sending work " + workItemContent.toString());
	return new InteractionReturnValue(1, "UnsupportedTestOnlyMultiChannelProvider : sending");
    }

    /**
     * The id is used only for logging; the content comes from a new draw over activeWorkTypes and
     * is null when none are active.
     */
    @Override
    public IWorkItemContent load(String id) {
	getLog().asInfo("UnsupportedTestOnlyMultiChannelProvider : Loading work " + id);
	return getNextWorkItemContent();
    }

    /**
     * Like the operations that follow, this changes no state: it logs the request and returns code
     * 0.
     */
    @Override
    public IReturnValue reassign(IWorkItemContent workItemContent, String queueName, String agentId) {
	getLog().asInfo("UnsupportedTestOnlyMultiChannelProvider : Reassigning work " + workItemContent.toString() + " to queue " + queueName
		+ " and agent " + agentId);
	return new InteractionReturnValue(0, "UnsupportedTestOnlyMultiChannelProvider : reassigning");
    }

    @Override
    public IReturnValue accept(IWorkItemContent workItemContent) {
	getLog().asInfo("UnsupportedTestOnlyMultiChannelProvider : Accepting work " + workItemContent.toString());
	return new InteractionReturnValue(0, "UnsupportedTestOnlyMultiChannelProvider : accepting");
    }

    /**
     * Unlike its siblings, this logs at error level.
     */
    @Override
    public IReturnValue restore(IWorkItemContent workItemContent) {
	getLog().asError("UnsupportedTestOnlyMultiChannelProvider : Restoring work " + workItemContent.toString());
	return new InteractionReturnValue(0, "UnsupportedTestOnlyMultiChannelProvider : restoring");
    }

    @Override
    public IReturnValue reschedule(IWorkItemContent workItemContent, Date scheduledTime) {
	getLog().asInfo("UnsupportedTestOnlyMultiChannelProvider : Rescheduling work " + workItemContent.toString() + " to date " + scheduledTime);
	return new InteractionReturnValue(0, "UnsupportedTestOnlyMultiChannelProvider : rescheduling");
    }

    @Override
    public IReturnValue remove(IWorkItemContent workItemContent) {
	getLog().asInfo("UnsupportedTestOnlyMultiChannelProvider : Removing work " + workItemContent.toString());
	return new InteractionReturnValue(0, "UnsupportedTestOnlyMultiChannelProvider : removing");
    }

    @Override
    public IReturnValue suspend(IWorkItemContent workItemContent) {
	getLog().asInfo("UnsupportedTestOnlyMultiChannelProvider : Suspending work " + workItemContent.toString());
	return new InteractionReturnValue(0, "UnsupportedTestOnlyMultiChannelProvider : suspending");
    }

    @Override
    public IReturnValue pend(IWorkItemContent workItemContent) {
	getLog().asInfo("UnsupportedTestOnlyMultiChannelProvider : Pending work " + workItemContent.toString());
	return new InteractionReturnValue(0, "UnsupportedTestOnlyMultiChannelProvider : pending");
    }

    @Override
    public IReturnValue submit(IWorkItemContent workItemContent) {
	getLog().asInfo("UnsupportedTestOnlyMultiChannelProvider : Pending work " + workItemContent.toString());
	return new InteractionReturnValue(0, "UnsupportedTestOnlyMultiChannelProvider : submiting");
    }

    @Override
    public boolean handlesMultipleWorkTypes() {
	return true;
    }

    /**
     * Appends to workTypes, not to activeWorkTypes, which drives generation; duplicates are not
     * filtered, so adding a type twice stores it twice.
     */
    @Override
    public void addWorkType(String workType) {
	workTypes.add(workType);
    }

    /**
     * Returned as the suffix that identifies this provider in logs.
     */
    @Override
    public String getLogIdentifierSuffix() {
	return "MULTI_TEST";
    }

    /**
     * Wraps one address in a new list, because setFrom and setTo take lists; each call makes a
     * fresh list, so no two items share one.
     */
    private List<String> getTestAddress(String address){
	List<String> fromAddress = new ArrayList<String>();
	fromAddress.add(address);
	return fromAddress;
    }
}
