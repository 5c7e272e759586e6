package standin.cti;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import standin.ControlPort;

/**
 * Stand-in for a Cisco Unified CCX CTI server, which can't be had: it speaks the CTI-Express
 * frames the UCCX channel provider writes (4-byte body length, 4-byte type, fixed fields, then
 * tagged fields) on a port of this machine, and is backed by the stand-in switch
 * ({@link Switch}). It answers OPEN, HEARTBEAT and CLOSE; SET_AGENT_STATE logs the agent in or
 * out or makes it ready or not ready on the switch (a wrong password gets a CONTROL_FAILURE_CONF);
 * ANSWER, HOLD, RETRIEVE and CLEAR_CONNECTION go to the switch. The switch's call events on the
 * agent's line come back as BEGIN_CALL and CALL_DELIVERED, CALL_ESTABLISHED, CALL_HELD,
 * CALL_RETRIEVED, CALL_CLEARED and END_CALL, their fields laid out as the provider's message
 * classes unpack them. {@link #main} starts the server on a port.
 */
public class UccxServer
{
	private final ServerSocket serverSocket;

	public UccxServer(int port) throws IOException
	{
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		ControlPort.accept(serverSocket, "UccxServer", socket -> new Session(socket).serve());
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException
	{
		serverSocket.close();
	}

	/** PORT: starts the server on the port, with the switch's control port the settings name. */
	public static void main(String[] args) throws Exception
	{
		System.out.println("UCCX stand-in listening on port " + new UccxServer(Integer.parseInt(args[0])).getPort());
		Switch.get();
		Thread.currentThread().join();
	}

	/**
	 * Reads the tagged fields that follow a request's fixed part. Each text ends with a NUL byte
	 * that parseString leaves unread; like the provider's own parsers, a tag of 0 is passed over.
	 */
	private static Map<Integer, String> tags(UCCXRawMessage request)
	{
		Map<Integer, String> tags = new HashMap<Integer, String>();
		while (request.hasMore())
		{
			int tag = request.parseUChar();
			if (tag != 0)
			{
				tags.put(tag, request.parseString());
			}
		}
		return tags;
	}

	private static UCCXRawMessage message(int type, long invokeId)
	{
		UCCXRawMessage message = new UCCXRawMessage(type);
		message.pack();
		message.setUInt(invokeId);
		return message;
	}

	private class Session implements Switch.Listener
	{
		private final Socket socket;
		private OutputStream out;
		private String agentId, instrument;

		Session(Socket socket)
		{
			this.socket = socket;
		}

		void serve()
		{
			Switch.get().addListener(this);
			try
			{
				out = socket.getOutputStream();
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true)
				{
					int length = in.readInt();
					byte[] bytes = new byte[length + 4];
					in.readFully(bytes);
					UCCXRawMessage request = new UCCXRawMessage(bytes);
					int type = (int) request.parseUInt();
					answer(type, request.parseUInt(), request);
				}
			}
			catch (IOException e)
			{
				// the client went away
			}
			finally
			{
				Switch.get().removeListener(this);
			}
		}

		private synchronized void send(UCCXRawMessage message)
		{
			message.compactMessage();
			try
			{
				out.write(message.getBytes());
				out.flush();
			}
			catch (IOException e)
			{
				// the client went away
			}
		}

		private void failure(long invokeId, int code, String text)
		{
			UCCXRawMessage conf = message(35, invokeId);
			conf.setUShort(code);
			conf.setUInt(code);
			conf.setString(7, text);
			send(conf);
		}

		private void answer(int type, long invokeId, UCCXRawMessage request)
		{
			switch (type)
			{
				case 3: // OPEN_REQ
					for (int i = 0; i < 10; i++)
					{
						request.parseUInt();
					}
					Map<Integer, String> open = tags(request);
					agentId = open.get(194);
					instrument = open.get(6);
					UCCXRawMessage conf = message(4, invokeId);
					conf.setUInt(0);
					conf.setUInt(0);
					conf.setUInt(0);
					conf.setUInt(0);
					conf.setBool(true);
					conf.setUShort(0);
					Switch.Agent agent = Switch.get().agent(agentId);
					conf.setUShort(agent == null ? 1 : new int[] {1, 2, 3, 4}[agent.state]);
					conf.setString(6, instrument);
					conf.setString(194, agentId);
					send(conf);
					break;
				case 5: // HEARTBEAT_REQ
				case 7: // CLOSE_REQ
					send(message(type + 1, invokeId));
					break;
				case 38: // SET_AGENT_STATE_REQ: 0 login, 1 logout, 2 not ready, 3 ready
					request.parseUInt();
					int state = request.parseUShort();
					request.parseUShort();
					request.parseUShort();
					request.parseUShort();
					request.parseUChar();
					request.parseUInt();
					Map<Integer, String> fields = tags(request);
					agentId = fields.get(194);
					instrument = fields.get(6);
					if (state == 0 && Switch.get().login(agentId, fields.get(49), instrument) == null)
					{
						failure(invokeId, 12, "Invalid agent ID or password");
						return;
					}
					if (state == 1)
					{
						Switch.get().logout(agentId);
					}
					else if (state > 1)
					{
						Switch.get().setState(agentId, state == 3 ? Switch.READY : Switch.NOT_READY);
					}
					send(message(39, invokeId));
					break;
				case 42: // ANSWER_CALL_REQ
				case 46: // CLEAR_CONNECTION_REQ
				case 54: // HOLD_CALL_REQ
				case 62: // RETRIEVE_CALL_REQ
					request.parseUInt();
					String callId = String.valueOf(request.parseUInt());
					boolean done = type == 42 ? Switch.get().answer(callId) : type == 46 ? Switch.get().release(callId)
						: type == 54 ? Switch.get().hold(callId) : Switch.get().retrieve(callId);
					if (done)
					{
						send(message(type + 1, invokeId));
					}
					else
					{
						failure(invokeId, 22, "Call " + callId + " is not in a state for this request");
					}
					break;
				default:
					failure(invokeId, 1, "Request " + type + " is not offered by the stand-in server");
			}
		}

		/** The switch's call events on this session's line. */
		public void event(String type, Switch.Agent agent, Switch.Call call)
		{
			if (call == null || instrument == null || !instrument.equals(call.extension) || !call.media.equals("voice"))
			{
				return;
			}
			long id = Long.parseLong(call.id);
			UCCXRawMessage event;
			switch (type)
			{
				case Switch.DELIVERED:
					event = message(23, 0);
					event.setUInt(0);
					event.setUShort(0);
					event.setUShort(0);
					event.setUShort(0);
					event.setUShort(0);
					event.setUShort(1);
					event.setUShort(0);
					event.setUInt(id);
					event.setUShort(0);
					event.setString(25, instrument);
					event.setString(8, call.ani);
					event.setString(10, call.dnis);
					send(event);
					event = callEvent(9, id);
					event.setUShort(0);
					event.setUShort(0);
					event.setString(0x19, instrument);
					event.setString(0x1A, instrument);
					event.setString(0x1B, call.ani);
					event.setString(0x1C, call.dnis);
					event.setString(0x08, call.ani);
					event.setString(0x0A, call.dnis);
					send(event);
					break;
				case Switch.ESTABLISHED:
					event = callEvent(10, id);
					event.setString(0x19, instrument);
					event.setString(0x1E, instrument);
					send(event);
					break;
				case Switch.HELD:
					event = header(11, id);
					event.setUShort(0);
					event.setUShort(0);
					event.setUShort(0);
					event.setString(25, instrument);
					event.setString(31, instrument);
					send(event);
					break;
				case Switch.RETRIEVED:
					event = header(12, id);
					event.setUShort(0);
					event.setUShort(0);
					event.setUShort(0);
					event.setString(25, instrument);
					event.setString(32, instrument);
					send(event);
					break;
				default:
					event = header(13, id);
					event.setUShort(0);
					event.setUShort(0);
					send(event);
					event = header(24, id);
					event.setString(25, instrument);
					send(event);
			}
		}

		/** Reserved, device group, connection device type and call ID, which every call event starts with. */
		private UCCXRawMessage header(int type, long callId)
		{
			UCCXRawMessage event = message(type, 0);
			event.setUInt(0);
			event.setUShort(0);
			event.setUShort(0);
			event.setUInt(callId);
			return event;
		}

		/** The fixed part of the delivered and established events, up to the event cause. */
		private UCCXRawMessage callEvent(int type, long callId)
		{
			UCCXRawMessage event = header(type, callId);
			event.setUShort(0);
			event.setUShort(0);
			for (int i = 0; i < 4; i++)
			{
				event.setUInt(0);
			}
			for (int i = 0; i < 7; i++)
			{
				event.setUShort(0);
			}
			return event;
		}
	}
}
