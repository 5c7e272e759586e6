/*
 * Decodes one incoming request message, calls the matching IV6ToV7Methods operation and writes a
 * reply through the message writer. The first byte after the direction byte picks the operation,
 * and arguments are then read in the exact order the sender wrote them. Every reply begins with
 * byte 1, so V6SocketClientLink.readAndProcessMessage on the receiving side treats it as a
 * response rather than as a new request.
 */
package com.norlabex.win.v6;

public class V6ToV7CallsHandler implements IMessageHandler
{

	private IV6ToV7Methods	m_methods;
	private IMessageWriter	m_writer;

	V6ToV7CallsHandler(IV6ToV7Methods in_methods, IMessageWriter in_writer)
	{
		m_methods = in_methods;
		m_writer = in_writer;
	}

	public void handleMessage(Message in_message)
	{
		// Only codes 1 to 7 and 24 have a case here; any other code is dropped and no reply is
		// written.
		int functionCode = in_message.readByte();

		switch( functionCode )
		{
			case 1:
				handleFunctionhandleV6ProcessExit(in_message);
				break;
			case 2:
				handleFunctiondisplayV6DefaultForm();
				break;
			case 3:
				handleFunctiondisplayV6DefaultInfoArea();
				break;
			case 4:
				handleFunctiondisplayV6DefaultResponseArea();
				break;
			case 5:
				handleFunctionpostV6Event(in_message);
				break;
			case 6:
				handleFunctionnewGraspMessage(in_message);
				break;
			case 7:
				handleFunctionstart(in_message);
				break;
			case 24:
				handleFunctionstartSecure(in_message);
				break;
			// Unknown function codes are ignored
		}
	} // handleMessage(Message)

	void handleFunctionhandleV6ProcessExit(Message in_message)
	{
		int sessionExited = in_message.readInt();

		int result = m_methods.handleV6ProcessExit(sessionExited);

		Message response = new Message();
		// The reply carries the direction byte 1, followed by the int result of the exit handling.
		response.writeByte((byte) 1);
		response.writeInt(result);

		m_writer.respond(response);
	}

	void handleFunctiondisplayV6DefaultForm()
	{
		m_methods.displayV6DefaultForm();

		Message response = new Message();
		response.writeByte((byte) 1);

		m_writer.respond(response);
	}

	void handleFunctiondisplayV6DefaultInfoArea()
	{
		m_methods.displayV6DefaultInfoArea();

		Message response = new Message();
		response.writeByte((byte) 1);

		m_writer.respond(response);
	}

	void handleFunctiondisplayV6DefaultResponseArea()
	{
		m_methods.displayV6DefaultResponseArea();

		Message response = new Message();
		response.writeByte((byte) 1);

		m_writer.respond(response);
	}

	void handleFunctionpostV6Event(Message in_message)
	{
		String [] names;
		String [] values;
		int names_count;
		names_count = in_message.readInt();
		// If either count fails the check, the method returns before postV6Event is called, so no
		// reply is written for that message.
		if ( !isValidCount(in_message, names_count) )
			return;
		names = new	String[names_count];
		for(int namesCounter = 0; namesCounter < names_count; namesCounter++){
			names[namesCounter] = in_message.readString();
		}
		int values_count;
		values_count = in_message.readInt();
		if ( !isValidCount(in_message, values_count) )
			return;
		// The names and values counts are read independently, and postV6Event receives both arrays
		// even when their lengths differ.
		values = new	String[values_count];
		for(int valuesCounter = 0; valuesCounter < values_count; valuesCounter++){
			values[valuesCounter] = in_message.readString();
		}

		m_methods.postV6Event(names, values);

		Message response = new Message();
		response.writeByte((byte) 1);

		m_writer.respond(response);
	}

	void handleFunctionnewGraspMessage(Message in_message)
	{
		byte[] graspMessage = in_message.readByteArray();

		m_methods.newGraspMessage(graspMessage);

		Message response = new Message();
		response.writeByte((byte) 1);

		m_writer.respond(response);
	}

	void handleFunctionstart(Message in_message)
	{
		String userid = in_message.readString();
		int[] default_forms;
		int default_forms_count;
		default_forms_count = in_message.readInt();
		if ( !isValidCount(in_message, default_forms_count) )
			return;
		default_forms = new	int[default_forms_count];
		for(int default_formsCounter = 0; default_formsCounter < default_forms_count; default_formsCounter++){
			default_forms[default_formsCounter] = in_message.readInt();
		}

		boolean result = m_methods.start(userid, default_forms);

		Message response = new Message();
		response.writeByte((byte) 1);
		// The boolean result is sent as an int after the direction byte: 1 for true, 0 for false.
		response.writeInt(result?1:0);

		m_writer.respond(response);
	}

	void handleFunctionstartSecure(Message in_message)
	{
		// A password string sits between the user id and the form count; otherwise the layout
		// matches handleFunctionstart.
		String userid = in_message.readString();
		String password = in_message.readString();
		int[] default_forms;
		int default_forms_count;
		default_forms_count = in_message.readInt();
		if ( !isValidCount(in_message, default_forms_count) )
			return;
		default_forms = new	int[default_forms_count];
		for(int default_formsCounter = 0; default_formsCounter < default_forms_count; default_formsCounter++){
			default_forms[default_formsCounter] = in_message.readInt();
		}

		boolean result = m_methods.startSecure(userid, password, default_forms);

		Message response = new Message();
		response.writeByte((byte) 1);
		response.writeInt(result?1:0);

		m_writer.respond(response);
	}

	/**	Each element of an array occupies at least one byte of the message, so a
	*	count cannot be negative or larger than the message itself.
	*/
	private static boolean isValidCount(Message in_message, int in_count)
	{
		// For example, a count of 5 in a 20-byte message passes, while -1 or 21 is rejected; a
		// message with no data rejects every count.
		byte[] data = in_message.getData();
		return in_count >= 0 && data != null && in_count <= data.length;
	}

} // class V6ToV7CallsHandler
