package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The control port of a stand-in server, by which a user plays the server's other side (the
 * customer, the switch) from outside the program: a port of this machine that takes commands, one
 * a line, its words separated by spaces, and answers each with one line ("error ..." when it can't
 * be done). {@link #main} sends one command and prints the answer.
 */
public class ControlPort
{
	private final ServerSocket serverSocket;

	/**
	 * @param commands answers a command given as its words
	 */
	public ControlPort(int port, Function<String[], String> commands) throws IOException
	{
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		accept(serverSocket, "ControlPort", socket -> serve(socket, commands));
	}

	/** Serves each connection the server socket accepts on a thread of its own, until the socket is closed. */
	public static void accept(ServerSocket serverSocket, String name, Consumer<Socket> session)
	{
		Thread acceptor = new Thread(() -> {
			try
			{
				while (true)
				{
					Socket socket = serverSocket.accept();
					Thread t = new Thread(() -> session.accept(socket), name + "-session");
					t.setDaemon(true);
					t.start();
				}
			}
			catch (IOException e)
			{
				// closed
			}
		}, name + "-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException
	{
		serverSocket.close();
	}

	private static void serve(Socket socket, Function<String[], String> commands)
	{
		try (Socket s = socket; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)))
		{
			OutputStream out = s.getOutputStream();
			String line;
			while ((line = in.readLine()) != null)
			{
				if (line.trim().isEmpty())
				{
					continue;
				}
				String answer;
				try
				{
					answer = commands.apply(line.trim().split("\\s+"));
				}
				catch (RuntimeException e)
				{
					answer = "error " + e;
				}
				out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		}
		catch (IOException e)
		{
			// the user went away
		}
	}

	/** Sends a command to the control port on this machine and returns the answer. */
	public static String send(int port, String command) throws IOException
	{
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port))
		{
			socket.getOutputStream().write((command + "\n").getBytes(StandardCharsets.UTF_8));
			return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
		}
	}

	/** PORT COMMAND...: sends the command to the control port on this machine and prints the answer. */
	public static void main(String[] args) throws IOException
	{
		System.out.println(send(Integer.parseInt(args[0]), String.join(" ", Arrays.asList(args).subList(1, args.length))));
	}
}
