/*
 * Builds outgoing requests for the other side of the V6 socket link and returns the decoded reply.
 * Each request starts with direction byte 0 and a function code, followed by its arguments.
 * makeRequest on the writer sends the request and blocks until the matching response arrives, and
 * each method reads the response fields in the order the peer writes them. IOException from the
 * transport reaches callers, except in the two queuing methods, which swallow it.
 */
package com.norlabex.win.v6;

import java.io.IOException;

public class V7ToV6SocketMethods {

	private IMessageWriter m_writer;

	/**
	 * Codes 8 to 23 name the requests sent from here, while codes 1 to 7 and 24 are the ones
	 * V6ToV7CallsHandler decodes from incoming requests.
	 */
	public static final byte FUNCTION_GETENVIRONMENTSTRUCTURE = 8;
	public static final byte FUNCTION_LAUNCHPROCESS = 9;
	public static final byte FUNCTION_BEGINV6EXECUTION = 10;
	public static final byte FUNCTION_GETVALUEASSTRING = 11;
	public static final byte FUNCTION_SETVALUE = 12;
	public static final byte FUNCTION_SETPARAMETER = 13;
	public static final byte FUNCTION_SETRESULT = 14;
	public static final byte FUNCTION_GETRESULTASSTRING = 15;
	public static final byte FUNCTION_RESULTSFINISHED = 16;
	public static final byte FUNCTION_RUNPROCEDURE = 17;
	public static final byte FUNCTION_GETBROKERSESSION = 18;
	public static final byte FUNCTION_SETDEFAULTFORMIDS = 19;
	public static final byte FUNCTION_NOTIFYV7PROCESSEXIT = 20;
	public static final byte FUNCTION_WRITEGRASP = 21;
	public static final byte FUNCTION_BEGINV6QUEUING = 22;
	public static final byte FUNCTION_ENDV6QUEUING = 23;

	public V7ToV6SocketMethods(IMessageWriter in_writer){
		m_writer = in_writer;
	}

	public boolean getEnvironmentStructure() throws IOException{
		Message message = new Message();
		// Direction byte 0 marks this message as a request; readAndProcessMessage sends messages
		// with a leading 0 to the request handler rather than to a waiting caller.
		message.writeByte((byte) 0);
		message.writeByte(FUNCTION_GETENVIRONMENTSTRUCTURE);
		Message response = m_writer.makeRequest(message);
		// The reply is read as a boolean, so the peer must put a boolean first in its response.
		return response.readBoolean();
	}

	public boolean launchProcess(String in_processName) throws IOException{
		Message message = new Message();
		message.writeByte((byte) 0);
		message.writeByte(FUNCTION_LAUNCHPROCESS);
		message.writeString(in_processName);
		Message response = m_writer.makeRequest(message);
		return response.readBoolean();
	}

	public boolean beginV6Execution() throws IOException{
		Message message = new Message();
		message.writeByte((byte) 0);
		message.writeByte(FUNCTION_BEGINV6EXECUTION);
		Message response = m_writer.makeRequest(message);
		return response.readBoolean();
	}

	/**
	 * Arguments are written as process, table, field, and the peer must read them in that order;
	 * the reply is a single string.
	 */
	public String getValueAsString(String in_process,String in_table,String in_field) throws IOException{
		Message message = new Message();
		message.writeByte((byte) 0);
		message.writeByte(FUNCTION_GETVALUEASSTRING);
		message.writeString(in_process);
		message.writeString(in_table);
		message.writeString(in_field);
		Message response = m_writer.makeRequest(message);
		return response.readString();
	}


	/**
	 * The value is sent as a string, and the reply is an int status rather than a boolean.
	 */
	public int setValue(String in_process,String in_table,String in_field,String in_value) throws IOException{
		Message message = new Message();
		message.writeByte((byte) 0);
		message.writeByte(FUNCTION_SETVALUE);
		message.writeString(in_process);
		message.writeString(in_table);
		message.writeString(in_field);
		message.writeString(in_value);
		Message response = m_writer.makeRequest(message);
		return response.readInt();
	}

	public int setParameter(String in_field,String in_value) throws IOException{
		Message message = new Message();
		message.writeByte((byte) 0);
		message.writeByte(FUNCTION_SETPARAMETER);
		message.writeString(in_field);
		message.writeString(in_value);
		Message response = m_writer.makeRequest(message);
		return response.readInt();
	}

	public int setResult(String in_field) throws IOException{
		Message message = new Message();
		message.writeByte((byte) 0);
		message.writeByte(FUNCTION_SETRESULT);
		message.writeString(in_field);
		Message response = m_writer.makeRequest(message);
		return response.readInt();
	}

	public String getResultAsString(int in_column) throws IOException{
		Message message = new Message();
		message.writeByte((byte) 0);
		message.writeByte(FUNCTION_GETRESULTASSTRING);
		message.writeInt(in_column);
		Message response = m_writer.makeRequest(message);
		return response.readString();
	}

	/**
	 * The response is awaited but never read, so the call returns only once the peer has answered.
	 */
	public void resultsFinished() throws IOException{
		Message message = new Message();
		message.writeByte((byte) 0);
		message.writeByte(FUNCTION_RESULTSFINISHED);
		m_writer.makeRequest(message);
	}

	/**
	 * The caller has already encoded the parameters, which pass through as a byte array; the
	 * reply's byte array is returned undecoded.
	 */
	public byte[] runProcedure(String in_scriptName, String in_procedureName, byte[] in_encodedParameters) throws IOException{
		Message message = new Message();
		message.writeByte((byte) 0);
		message.writeByte(FUNCTION_RUNPROCEDURE);
		message.writeString(in_scriptName);
		message.writeString(in_procedureName);
		message.writeByteArray(in_encodedParameters);
		Message response = m_writer.makeRequest(message);
		return response.readByteArray();
	}

	public int getBrokerSession() throws IOException{
		Message message = new Message();
		message.writeByte((byte) 0);
		message.writeByte(FUNCTION_GETBROKERSESSION);
		Message response = m_writer.makeRequest(message);
		return response.readInt();
	}

	/**
	 * Five ints are written in this fixed order, and the peer cannot detect a swap because all
	 * five have the same type.
	 */
	public void setDefaultFormIDs(int in_formID,int in_objectID,int in_defaultFormID,int in_infoFormHolder,int in_responseFormHolder) throws IOException{
		Message message = new Message();
		message.writeByte((byte) 0);
		message.writeByte(FUNCTION_SETDEFAULTFORMIDS);
		message.writeInt(in_formID);
		message.writeInt(in_objectID);
		message.writeInt(in_defaultFormID);
		message.writeInt(in_infoFormHolder);
		message.writeInt(in_responseFormHolder);
		m_writer.makeRequest(message);
	}

	public void notifyV7ProcessExit() throws IOException{
		Message message = new Message();
		message.writeByte((byte) 0);
		message.writeByte(FUNCTION_NOTIFYV7PROCESSEXIT);
		m_writer.makeRequest(message);
	}

	/**
	 * The whole buffer is sent as one byte array; V6SocketMethods.writeBuff first copies
	 * in_numBytes bytes into a fresh array and then calls this.
	 */
	public int writeGrasp(byte[] in_buff) throws IOException{
		Message message = new Message();
		message.writeByte((byte) 0);
		message.writeByte(FUNCTION_WRITEGRASP);
		message.writeByteArray(in_buff);
		Message response = m_writer.makeRequest(message);
		return response.readInt();
	}

	/**
	 * Any IOException is discarded, so the caller gets no sign that the request failed.
	 */
	public void beginV6Queuing() {
		Message message = new Message();
		message.writeByte((byte) 0);
		message.writeByte(FUNCTION_BEGINV6QUEUING);
		try{
			m_writer.makeRequest(message);
		} catch(IOException ioe) { }
	}

	public void endV6Queuing() {
		Message message = new Message();
		message.writeByte((byte) 0);
		message.writeByte(FUNCTION_ENDV6QUEUING);
		try{
			m_writer.makeRequest(message);
		} catch(IOException ioe) { }
	}


}
