package standin.licence;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server, which can't be had. It always refuses. It speaks the two steps
 * of com.norlabex.j2ee.comms.V7Handler: the look-up servlet (any path, answered with a match naming
 * this stand-in's own socket as primary and secondary server) and the line protocol on that
 * socket, where it greets without a key or signature and answers every message with a refusal.
 * So every session a handler asks for is refused.
 * <p>
 * Run it with <code>java standin.licence.LicenceServer [httpPort [socketPort]]</code> and point the
 * setting licenseserver.url at <code>http://localhost:httpPort/licence</code>.
 */
public class LicenceServer
{
	private final HttpServer lookup;

	private final ServerSocket server;

	private final Thread acceptor;

	public LicenceServer(int httpPort, int socketPort) throws IOException
	{
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server = new ServerSocket(socketPort, 50, loopback);
		final String match = "match\nhost=" + loopback.getHostAddress() + "\nport=" + server.getLocalPort() + "\nhost="
				+ loopback.getHostAddress() + "\nport=" + server.getLocalPort() + "\n";
		lookup = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		lookup.createContext("/", exchange -> {
			byte[] body = match.getBytes(StandardCharsets.US_ASCII);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		lookup.start();
		acceptor = new Thread(this::accept, "licence-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void accept()
	{
		while (!server.isClosed())
		{
			try
			{
				final Socket socket = server.accept();
				Thread client = new Thread(() -> refuse(socket), "licence-stand-in-client");
				client.setDaemon(true);
				client.start();
			}
			catch (IOException e)
			{
				// closed
			}
		}
	}

	private static void refuse(Socket socket)
	{
		try (Socket s = socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
				PrintStream out = new PrintStream(s.getOutputStream(), true, "US-ASCII"))
		{
			out.print("hello::reason=refused\n");
			out.flush();
			while (in.readLine() != null)
			{
				out.print("refused::reason=refused\n");
				out.flush();
			}
		}
		catch (IOException e)
		{
			// the client went away
		}
	}

	/**
	 * @return the URL to set as licenseserver.url
	 */
	public String getUrl()
	{
		return "http://" + lookup.getAddress().getAddress().getHostAddress() + ":" + lookup.getAddress().getPort() + "/licence";
	}

	public void stop() throws IOException
	{
		lookup.stop(0);
		server.close();
	}

	public static void main(String[] args) throws Exception
	{
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		LicenceServer server = new LicenceServer(httpPort, socketPort);
		System.out.println("Licence server stand-in (refuses every session): licenseserver.url=" + server.getUrl());
		server.acceptor.join();
	}
}
