package standin.debugger;

import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.kdi.IKdiSession;
import com.norlabex.common.kdi.events.EventSet;
import com.norlabex.common.kdi.events.InterruptedEvent;
import com.norlabex.common.kdi.locations.LineLocation;
import com.norlabex.common.kdi.requests.BreakpointRequest;
import com.norlabex.debug.command.EvaluateExpressionCommand;
import com.norlabex.debug.command.NavigationCommand;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.concurrent.FutureTask;

/**
 * Stands in for the debugging tool (an IDE's script debugger), which is outside code: a short
 * example of a client of the host's debug channel (kernel.debugger.port). It runs a unit-test
 * process through the test-suite acceptor with debug=true in an HTTP session of its own, whose ID
 * is the ID of the session the acceptor starts, attaches to that session, sets a breakpoint on a
 * line of a procedure, steps once from there, prints the value of a variable and lets the process
 * run to its end.
 * <p>
 * Usage: <code>DebugTool host httpPort debugPort process procedureURL line variable</code>
 */
public class DebugTool
{
	private final ObjectOutputStream out;

	private final ObjectInputStream in;

	/** Notifications that came while the tool waited for a reply. */
	private final LinkedList<EventSet> notifications = new LinkedList<EventSet>();

	private DebugTool(Socket channel, String sessionID) throws Exception
	{
		out = new ObjectOutputStream(channel.getOutputStream());
		out.writeUTF(sessionID);
		out.flush();
		in = new ObjectInputStream(channel.getInputStream());
	}

	public static void main(String[] args) throws Exception
	{
		final String acceptor = "http://" + args[0] + ":" + args[1] + "/GTConnect/TestSuiteAcceptor";
		// an HTTP session of the tool's own: the acceptor names the session it runs after it
		HttpURLConnection info = (HttpURLConnection) new URL(acceptor).openConnection();
		final String cookie = info.getHeaderField("Set-Cookie").split(";")[0];
		info.getInputStream().close();
		// the run waits for the debugger to join; its answer comes once the run has ended
		FutureTask<String> run = new FutureTask<String>(() -> {
			HttpURLConnection c = (HttpURLConnection) new URL(acceptor + "?debug=true&output=junit&gtxInitialProcess=" + args[3]).openConnection();
			c.setRequestProperty("Cookie", cookie);
			try (InputStream answer = c.getInputStream())
			{
				return new String(answer.readAllBytes(), StandardCharsets.UTF_8);
			}
		});
		new Thread(run).start();
		try (Socket channel = new Socket(args[0], Integer.parseInt(args[2])))
		{
			DebugTool tool = new DebugTool(channel, cookie.substring(cookie.indexOf('=') + 1));
			System.out.println("attached, stopped at " + tool.awaitStop());
			tool.call(new SetBreakpoint(args[4], Integer.parseInt(args[5])));
			tool.call(new Go(false));
			System.out.println("breakpoint at " + tool.awaitStop());
			tool.call(new Go(true));
			System.out.println("stepped to " + tool.awaitStop());
			EvaluateExpressionCommand value = (EvaluateExpressionCommand) tool.call(new EvaluateExpressionCommand(args[6]));
			System.out.println(args[6] + " = " + value.getResult());
			tool.call(new Go(false));
		}
		System.out.println(run.get());
	}

	/** Sends a command and returns its reply, keeping the notifications that come first. */
	private Object call(IDebuggerCommand command) throws Exception
	{
		out.writeObject(command);
		out.flush();
		Object message = in.readObject();
		while (message instanceof EventSet)
		{
			notifications.add((EventSet) message);
			message = in.readObject();
		}
		return message;
	}

	/** Waits until the session stops, and returns where. */
	private Object awaitStop() throws Exception
	{
		while (true)
		{
			EventSet events = notifications.isEmpty() ? (EventSet) in.readObject() : notifications.removeFirst();
			for (Object event : events.getEvents())
			{
				if (event instanceof InterruptedEvent)
				{
					return ((InterruptedEvent) event).getLocation();
				}
			}
		}
	}

	/** Stops the session at a line of a procedure (procedure URL, a dot and its name). */
	static class SetBreakpoint implements IDebuggerCommand
	{
		private static final long serialVersionUID = 1L;

		private final String procedure;

		private final int line;

		SetBreakpoint(String procedure, int line)
		{
			this.procedure = procedure;
			this.line = line;
		}

		@Override
		public IDebuggerCommandReply processDebugRequest(IKdiSession session)
		{
			session.addBreakpointRequest(new BreakpointRequest(new LineLocation(procedure, line)));
			return null;
		}
	}

	/** Lets the session run on: to its next stop, or one statement when stepping. */
	static class Go extends NavigationCommand
	{
		private static final long serialVersionUID = 1L;

		private final boolean step;

		Go(boolean step)
		{
			this.step = step;
		}

		@Override
		public IDebuggerCommandReply processDebugRequest(IKdiSession session)
		{
			if (step)
			{
				session.stepInto();
			}
			else
			{
				session.resume();
			}
			return null;
		}
	}
}
