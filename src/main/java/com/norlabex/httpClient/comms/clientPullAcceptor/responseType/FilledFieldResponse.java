/*
 * Command telling the client that a form field was filled. respond sends the field's name and
 * value as response headers, alongside a FILLED_FIELD_COMMAND type, with an empty body.
 */
package com.norlabex.httpClient.comms.clientPullAcceptor.responseType;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

public class FilledFieldResponse implements IResponseType {

	public static final String FILLED_FIELD_COMMAND = "FILLED_FIELD_COMMAND";
	public static final String FIELD_NAME = "FIELD_NAME";
	public static final String FIELD_VALUE = "FIELD_VALUE";
	
	
	private String fieldName;
	private String fieldValue;
	
	public FilledFieldResponse(String fieldName, String fieldValue) {
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
	}
	
	public String getFieldName() {
		return this.fieldName;
	}
	
	public String getFieldValue() {
		return this.fieldValue;
	}
	
	public void respond(HttpServletResponse response) throws IOException {
		
		response.setHeader(
				IResponseType.RESPONSE_TYPE,
				FilledFieldResponse.FILLED_FIELD_COMMAND);
		
		response.setHeader(
				FilledFieldResponse.FIELD_NAME,
				this.fieldName);
		
		response.setHeader(
				FilledFieldResponse.FIELD_VALUE,
				this.fieldValue);
		
		// All headers are set before the stream is flushed and closed, because closing commits the
		// response; e.g. ("name", "Bob") yields FIELD_NAME: name and FIELD_VALUE: Bob.
		OutputStream out = response.getOutputStream();
		out.flush();
		out.close();
		
	}

}
