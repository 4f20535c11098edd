/*
 * Runs a JDK HttpServer on a free loopback port, with one root context that serves every path. For
 * each request it looks up the answer by path, sends it with its status, and then queues the
 * request for nextRequest. Tests set answers with answer() and build addresses from url().
 */
package com.privera;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A game or graph server on loopback for the tests and the start example: it answers each path
 * with the body given to it ("{}" otherwise, an "error" body with status 400) and keeps every
 * request it sees as "METHOD uri body".
 */
public final class LoopbackServer implements AutoCloseable
{
	private final HttpServer server;
	private final Map<String, String> answers = new ConcurrentHashMap<>();
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

	public LoopbackServer() throws IOException
	{
		// Port 0 lets the system pick a free port, which url() reads back; backlog 0 means the
		// system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Only the path is used for the lookup, so "/register?id=7" finds the answer set for
			// "/register".
			String answer = answers.getOrDefault(exchange.getRequestURI().getPath(), "{}");
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			// Only a body starting exactly with {"error" gets 400; anything else, including the
			// "{}" default, gets 200.
			exchange.sendResponseHeaders(answer.startsWith("{\"error\"") ? 400 : 200, bytes.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(bytes);
			}
			// Queued after the response is written, so a client may hold its answer before this
			// appears; trim drops the trailing space left by an empty body.
			requests.add((exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body).trim());
		});
		server.start();
	}

	public String url()
	{
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
	}

	public void answer(String path, String body)
	{
		answers.put(path, body);
	}

	/** The next request seen, waiting up to five seconds; null when none came. */
	public String nextRequest() throws InterruptedException
	{
		return requests.poll(5, TimeUnit.SECONDS);
	}

	@Override
	public void close()
	{
		server.stop(0);
	}
}
