package com.norlabex.j2ee.comms.debugger;

import com.norlabex.common.comms.IDebugChannelWriter;
import com.norlabex.common.comms.IUniversalControllerDebugger;
import com.norlabex.common.comms.UniversalControllerRegistry;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.kdi.events.EventSet;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The debug channel by which a debugging tool reaches a session. The tool connects to the port the
 * setting kernel.debugger.port names and writes, serialised, the ID of the session it debugs and
 * then its debugger commands; it reads back, serialised, the reply to each command and the
 * session's notifications (event sets) as they come. One channel serves one tool: it becomes the
 * session's debug channel writer and tells the session that the tool is ready to run, so a session
 * waiting for a debugger connection (the test-suite acceptor's debug=true) goes on.
 */
public class DebugChannel implements IDebugChannelWriter, Runnable
{
	public static final String PORT_PROPERTY = "kernel.debugger.port";

	/** How long a tool may wait for the session it names to start, in milliseconds. */
	private static final long SESSION_WAIT = 60000;

	private static ServerSocket s_server;

	private final Socket socket;

	private ObjectOutputStream out;

	private DebugChannel(Socket socket)
	{
		this.socket = socket;
	}

	/**
	 * Accepts debugging tools on the port the setting names; without the setting there is no
	 * channel.
	 */
	public static synchronized void open()
	{
		String port = SystemProperties.getValue(PORT_PROPERTY);
		if (s_server != null || port == null || port.trim().length() == 0)
		{
			return;
		}
		final ServerSocket server;
		try
		{
			server = new ServerSocket(Integer.parseInt(port.trim()));
		}
		catch (IOException e)
		{
			ShipsLog.out.asError("Cannot open the debug channel on port " + port);
			ShipsLog.out.asError(e);
			return;
		}
		s_server = server;
		Thread acceptor = new Thread("GT-X DebugChannel")
		{
			@Override
			public void run()
			{
				while (!server.isClosed())
				{
					try
					{
						Socket tool = server.accept();
						Thread channel = new Thread(new DebugChannel(tool), "GT-X DebugChannel " + tool.getRemoteSocketAddress());
						channel.setDaemon(true);
						channel.start();
					}
					catch (IOException closed)
					{
						// the channel was closed
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		ShipsLog.out.asInfo("Debug channel open on port " + server.getLocalPort());
	}

	/**
	 * Stops accepting debugging tools.
	 */
	public static synchronized void close()
	{
		if (s_server != null)
		{
			try
			{
				s_server.close();
			}
			catch (IOException e)
			{
				ShipsLog.out.asError(e);
			}
			s_server = null;
		}
	}

	@Override
	public void run()
	{
		try
		{
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			// the tool sends debugger commands, holding strings, primitive values and other commands; no other class is read
			in.setObjectInputFilter(info -> info.serialClass() == null || IDebuggerCommand.class.isAssignableFrom(info.serialClass())
					? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED);
			String sessionID = in.readUTF();
			// the tool may connect while the session it names is starting
			IUniversalControllerDebugger controller = UniversalControllerRegistry.get(sessionID);
			for (long waited = 0; controller == null && waited < SESSION_WAIT; waited += 100)
			{
				Thread.sleep(100);
				controller = UniversalControllerRegistry.get(sessionID);
			}
			if (controller == null)
			{
				ShipsLog.out.asWarning("A debugging tool named no running session: " + sessionID);
				return;
			}
			controller.setDebugChannelWriter(this);
			controller.debugToolReadyToRun();
			while (true)
			{
				IDebuggerCommand command = (IDebuggerCommand) in.readObject();
				send(controller.getDebuggerController().handleDebuggerCommand(command));
			}
		}
		catch (Exception e)
		{
			// the tool went away
			ShipsLog.out.asDebug("Debug channel closed: " + e);
		}
		finally
		{
			stop();
		}
	}

	private synchronized void send(Object message)
	{
		try
		{
			out.writeObject(message);
			out.reset();
			out.flush();
		}
		catch (IOException e)
		{
			ShipsLog.out.asWarning("Cannot write to the debugging tool: " + e);
		}
	}

	@Override
	public void write(EventSet eventSet)
	{
		send(eventSet);
	}

	@Override
	public void stop()
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			ShipsLog.out.asError(e);
		}
	}
}
