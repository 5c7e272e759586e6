package standin.cti;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.ControlPort;

/**
 * Stand-in for an outbound dialler's agent server, which can't be had: it speaks the dialler's
 * text protocol that the dialler channel provider writes (a 55-byte header of fixed-width fields:
 * keyword 20, type 1, client 20, process id 6, invoke id 4, segment count 4; segments led by 0x1E;
 * 0x03 at the end) on a port of this machine. It greets each connection with AGTSTART and answers
 * every command with an R message echoing its keyword and invoke id: "M00000" when done, D
 * messages ("M00001") for lists, or an error code. Agents log on against the stand-in switch
 * ({@link Switch}), so an unknown agent or a wrong password gets E28926. Jobs are added with
 * {@link #addJob}; an agent attached to a job who asks for the next item (AGTReadyNextItem) gets
 * the job's next record as an AGTPreviewRecord (managed jobs) or AGTCallNotify (outbound jobs)
 * event, and AGTJobEnd when the job has no records left: the first message names the notify key
 * field (AGTSetNotifyKeyField; else the record's first field) and the next one the data fields
 * set (AGTSetDataField; else all of them). AGTUpdateField changes a field of the agent's record
 * and AGTListDataFields lists its fields (name, length, type, value). The switch's control port
 * takes "job TYPE NAME FIELD=VALUE,FIELD=VALUE ..." (each further word a record) to add a job or
 * records to it; {@link #main} starts the server on a port.
 */
public class DiallerServer
{
	private static final char SEPARATOR = 0x1E, END = 0x03;

	private final ServerSocket serverSocket;
	private final Map<String, Job> jobs = new LinkedHashMap<String, Job>();

	private static class Job
	{
		final String type, name;
		final List<Map<String, String>> records = new ArrayList<Map<String, String>>();

		Job(String type, String name)
		{
			this.type = type;
			this.name = name;
		}
	}

	public DiallerServer(int port) throws IOException
	{
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		ControlPort.accept(serverSocket, "DiallerServer", socket -> new Session(socket).serve());
		Switch.get().addCommand("job", words -> {
			List<Map<String, String>> records = new ArrayList<Map<String, String>>();
			for (String word : Arrays.asList(words).subList(3, words.length))
			{
				Map<String, String> record = new LinkedHashMap<String, String>();
				for (String field : word.split(","))
				{
					record.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
				}
				records.add(record);
			}
			addJob(words[1], words[2], records.toArray(new Map[0]));
			return "ok";
		});
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException
	{
		serverSocket.close();
	}

	/**
	 * Adds a running job, or the records to the job of that name.
	 *
	 * @param type "M" managed (preview), "O" outbound or "I" inbound
	 * @param records each a customer record: field name to value; "PHONE" is the number dialled
	 */
	@SafeVarargs
	public final synchronized void addJob(String type, String name, Map<String, String>... records)
	{
		jobs.computeIfAbsent(name, n -> new Job(type, n)).records.addAll(Arrays.asList(records));
	}

	/** PORT: starts the dialler on the port, with the switch's control port the settings name. */
	public static void main(String[] args) throws Exception
	{
		System.out.println("Dialler stand-in listening on port " + new DiallerServer(Integer.parseInt(args[0])).getPort());
		Thread.currentThread().join();
	}

	private class Session
	{
		private final Socket socket;
		private OutputStream out;
		private String agent, headset;
		private Job job;
		private Map<String, String> record;
		private String notifyKey;
		private final List<String> dataFields = new ArrayList<String>();

		Session(Socket socket)
		{
			this.socket = socket;
		}

		void serve()
		{
			try
			{
				out = socket.getOutputStream();
				send("AGTSTART", "N", "0", "0", "M00000");
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream message = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) >= 0)
				{
					if (b != END)
					{
						message.write(b);
						continue;
					}
					String text = message.toString();
					message.reset();
					List<String> segments = new ArrayList<String>(Arrays.asList(text.split(String.valueOf(SEPARATOR), -1)));
					String header = segments.remove(0);
					answer(header.substring(0, 20).trim(), header.substring(47, 51).trim(), segments);
				}
			}
			catch (IOException e)
			{
				// the client went away
			}
			finally
			{
				if (agent != null)
				{
					Switch.get().logout(agent);
				}
			}
		}

		/** Writes one message: the header, then "0" and the return code or data as its segments. */
		private synchronized void send(String keyword, String type, String invokeId, String... segments) throws IOException
		{
			StringBuilder text = new StringBuilder();
			text.append(String.format("%-20s%-1s%-20s%-6s%-4s%-4s", keyword, type, "Agent server", "0", invokeId, segments.length));
			for (String segment : segments)
			{
				text.append(SEPARATOR).append(segment);
			}
			text.append(END);
			out.write(text.toString().getBytes());
			out.flush();
		}

		private void answer(String keyword, String invokeId, List<String> args) throws IOException
		{
			String code = "M00000";
			synchronized (DiallerServer.this)
			{
				switch (keyword)
				{
					case "AGTLogon":
						if (Switch.get().login(args.get(0), args.get(1), null) == null)
						{
							code = "E28926";
						}
						else
						{
							agent = args.get(0);
						}
						break;
					case "AGTLogoff":
						Switch.get().logout(agent);
						agent = null;
						break;
					case "AGTReserveHeadset":
						headset = args.get(0);
						break;
					case "AGTListJobs":
						List<String> list = new ArrayList<String>(Arrays.asList("0", "M00001"));
						for (Job each : jobs.values())
						{
							list.add(each.type + "," + each.name + ",A");
						}
						send(keyword, "D", invokeId, list.toArray(new String[0]));
						break;
					case "AGTAttachJob":
						job = jobs.get(args.get(0));
						code = job == null ? "E28804," + args.get(0) : code;
						break;
					case "AGTDetachJob":
						job = null;
						break;
					case "AGTAvailWork":
						code = job == null ? "E28885" : code;
						break;
					case "AGTReadyNextItem":
						if (job == null)
						{
							code = "E28885";
							break;
						}
						send(keyword, "R", invokeId, "0", "S28833");
						nextRecord();
						return;
					case "AGTReleaseLine":
					case "AGTFinishedItem":
						record = null;
						break;
					case "AGTSetNotifyKeyField":
						notifyKey = args.get(1);
						send(keyword, "D", invokeId, "0", "M00001");
						break;
					case "AGTSetDataField":
						dataFields.add(args.get(1));
						send(keyword, "D", invokeId, "0", "M00001");
						break;
					case "AGTUpdateField":
						if (record == null)
						{
							code = "E28908";
							break;
						}
						record.put(args.get(1), args.get(2));
						send(keyword, "D", invokeId, "0", "M00001");
						break;
					case "AGTListDataFields":
						if (record == null)
						{
							code = "E28893";
							break;
						}
						List<String> fields = new ArrayList<String>(Arrays.asList("0", "M00001"));
						for (Map.Entry<String, String> field : record.entrySet())
						{
							fields.add(field.getKey() + "," + field.getValue().length() + ",C," + field.getValue());
						}
						send(keyword, "D", invokeId, fields.toArray(new String[0]));
						break;
					case "AGTHoldCall":
					case "AGTUnholdCall":
					case "AGTHangupCall":
					case "AGTManagedCall":
						code = record == null ? "E28866" : code;
						break;
					case "AGTSetWorkClass":
					case "AGTConnHeadset":
					case "AGTDisconnHeadset":
					case "AGTFreeHeadset":
					case "AGTLogonAcd":
					case "AGTLogoffAcd":
					case "AGTNoFurtherWork":
					case "AGTListCallbackFmt":
						break;
					default:
						code = "E28865," + keyword;
				}
			}
			send(keyword, "R", invokeId, "0", code);
		}

		/** Sends the attached job's next record to the agent: the first message names the call, the next one its fields. */
		private void nextRecord() throws IOException
		{
			if (job.records.isEmpty())
			{
				send("AGTJobEnd", "N", "0", "0", "M00000");
				return;
			}
			record = job.records.remove(0);
			boolean managed = job.type.equals("M");
			String keyword = managed ? "AGTPreviewRecord" : "AGTCallNotify";
			String key = notifyKey == null ? record.keySet().iterator().next() : notifyKey;
			send(keyword, "N", "0", "0", "M00001", job.name + "-" + record.get("PHONE"), managed ? "MANAGED" : "OUTBOUND",
				key + "," + record.get(key));
			List<String> fields = new ArrayList<String>(Arrays.asList("0", "M00001"));
			for (Map.Entry<String, String> field : record.entrySet())
			{
				if (dataFields.isEmpty() || dataFields.contains(field.getKey()))
				{
					fields.add(field.getKey() + "," + field.getValue());
				}
			}
			send(keyword, "N", "0", fields.toArray(new String[0]));
		}
	}
}
