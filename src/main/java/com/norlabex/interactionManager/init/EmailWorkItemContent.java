/*
 * Holds an email's senders, recipients, subject, body, sent date and attachments on top of the
 * identifiers and times kept by AbstractWorkItemContent, and reports the fixed entity definition
 * name "Email". The lists start empty, not null, but each setter stores whatever it is given, null
 * included, and each getter returns the held list itself, so changes made through it change the
 * content.
 */
package com.norlabex.interactionManager.init;

import com.norlabex.interactionManager.workItemContent.AbstractWorkItemContent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The content of an email work item.
 */
public class EmailWorkItemContent extends AbstractWorkItemContent
{
	private static final long serialVersionUID = 1L;

	private List<String> from = new ArrayList<String>();
	private List<String> to = new ArrayList<String>();
	private String subject;
	private String body;
	private Date sentDate;
	private List<EmailAttachment> attachments = new ArrayList<EmailAttachment>();

	public String getEntityDefinitionName() { return "Email"; }
	public List<String> getFrom() { return from; }
	public void setFrom(List<String> from) { this.from = from; }
	public List<String> getTo() { return to; }
	public void setTo(List<String> to) { this.to = to; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public Date getSentDate() { return sentDate; }
	public void setSentDate(Date sentDate) { this.sentDate = sentDate; }
	public List<EmailAttachment> getAttachments() { return attachments; }
	public void setAttachments(List<EmailAttachment> attachments) { this.attachments = attachments; }
}
