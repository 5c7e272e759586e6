package com.norlabex.interactionManager.textChatInteraction;

/**
 * Looks up a stored chat transcript by its ID.
 */
public interface ITextChatTranscriptRetriever {

    /**
     * Retrieves a text chat transcript by transcriptId
     * 
     * @param transcriptId
     * @return the transcript
     */
    public TextChatTranscript getTranscriptById(String transcriptId);
}
