/*
 * Implements POPUP_QUESTION: builds a question from the call's text and positive and negative
 * labels plus the DIALOG colour items, then asks the client. The answer is stored in
 * SYSTEM.QUESTION_RESULT as 1.0 for true and 0.0 for false. When no client is attached, the result
 * is set to 1.0 without asking. Communication failures and any other exception are logged and
 * rethrown as TplException.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.runtime.Question;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.systemProperties.SystemProperties;

/**
 * POPUP_QUESTION function.
 *
 */
public class PopupQuestion extends CallStatement {

	/**
	 * Constructor (no parameters)
	 */
	public PopupQuestion() {
		super("POPUP_QUESTION");
	}

	public void execute(ITplContext context) throws TplException {
		IClient client = context.getEvaluator().getClientInterface();
		Dictionary dictionary = context.getDictionary();
		// The result item is fetched before the client check because both branches write to it.
		IDictionaryItem item = dictionary.getItem("SYSTEM", "QUESTION_RESULT");
		if (client != null) {
			Question popup = buildQuestion(context);
			try {
	            boolean result = popup.askClient(client);
	            item.setValue(result ? 1.0 : 0.0);
	        } catch (ClientCommunicationException e) {
	            ShipsLog.out.asError("Exception caught in POPUP_QUESTION: " + e.getMessage() + ", type: " + e.toString());
	           	throw new TplException("Communication with client failed: POPUP_QUESTION",e);
	        } catch ( Exception e) {
	        	ShipsLog.out.asError("Exception caught in POPUP_QUESTION: " + e.getMessage() + ", type: " + e.toString());
	        	throw new TplException("",e);
	        }
		} else {
			// With no client to ask, the answer defaults to the positive result.
			item.setValue(1.0);
		}
	}

	private Question buildQuestion(ITplContext context) throws TplException {
		Dictionary dictionary = context.getDictionary();
		String text = this.getParamAsString(context, 0);
		// The separate question string is always empty; parameter 0 is sent as the text instead.
		String question = "";
		String pos_text = this.getParamAsString(context, 1);;
		String neg_text = this.getParamAsString(context, 2);;
		String background = getSystemValueAsString(dictionary, "DIALOG", "Background");
		String foreground = getSystemValueAsString(dictionary, "DIALOG", "Foreground");
		String neg_back = getSystemValueAsString(dictionary, "DIALOG", "Negative_back");
		String neg_fore = getSystemValueAsString(dictionary, "DIALOG", "Negative_fore");
		String pos_back = getSystemValueAsString(dictionary, "DIALOG", "Positive_back");
		String pos_fore = getSystemValueAsString(dictionary, "DIALOG", "Positive_fore");
        
		//Retrieve the idle session timeout value from the system property webClient.ajax.idleTimeout.
        //A positive timeout gets an extra second added; zero or less is passed on unchanged.
        long timeoutConf = SystemProperties.getValueAsLong("webClient.ajax.idleTimeout");
        // Example: a configured 30000 becomes 31000, while 0 or -1 is passed to Question
        // unchanged.
        if(timeoutConf > 0)
        {
        	timeoutConf += 1000;
        }
		
		Question popup = new Question(
			text, 
			question,
			background, 
			foreground, 
			pos_text, 
			pos_back, 
			pos_fore, 
			neg_text, 
			neg_back, 
			neg_fore, 
			timeoutConf);
		return popup;
	}

	/**
	 * Reads one dictionary item as a string, used for each of the six DIALOG colour values.
	 */
	private String getSystemValueAsString(Dictionary dictionary, String tableName, String fieldName) throws TplException {
		return dictionary.getItem(tableName, fieldName).getValueAsString();
	}

}
