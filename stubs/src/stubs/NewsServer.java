/*
 * STAND-IN for the servers the app talks to, which can't be had here: the section feeds
 * (www.newsfeed.example, feeds.example), the pictures (www.news.example), the mobile story pages
 * (m.news.example) and the error-report callback (log.example). stubs/hosts maps those names to
 * 127.0.0.1, where this listens on port 80. JDK only.
 *
 * A GET is answered with the file at the same path under stubs/data (rss/, images/, story/), or
 * 404. A POST to /callback.aspx is recorded in target/stub-reports.txt, one line a form field:
 * its name, a tab, its text.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class NewsServer
{
	public static final File DATA = new File("stubs/data");
	public static final File RECORD = new File("target/stub-reports.txt");

	private static HttpServer gl_server;

	public static void main(String[] p_args) throws IOException
	{
		start();
		System.out.println("stand-in serving " + DATA + " on 127.0.0.1:80, reports in " + RECORD);
	}

	/**
	 * Starts the stand-in unless it already listens (one started by another class loader or by
	 * hand).
	 */
	public static synchronized void start() throws IOException
	{
		if(gl_server != null)
			return;
		try
		{
			gl_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		}
		catch(BindException e)
		{
			return;
		}
		gl_server.createContext("/", NewsServer::answer);
		gl_server.start();
	}

	private static void answer(HttpExchange p_exchange) throws IOException
	{
		String l_path = p_exchange.getRequestURI().getPath();
		byte[] l_body;
		int l_status = 200;
		if(p_exchange.getRequestMethod().equals("POST") && l_path.equals("/callback.aspx"))
		{
			record(new String(p_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			l_body = "OK".getBytes(StandardCharsets.UTF_8);
		}
		else
		{
			File l_file = new File(DATA, l_path);
			if(l_file.isFile())
			{
				l_body = Files.readAllBytes(l_file.toPath());
				p_exchange.getResponseHeaders().set("Content-Type", type(l_file.getName()));
			}
			else
			{
				l_status = 404;
				l_body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		}
		p_exchange.sendResponseHeaders(l_status, l_body.length);
		OutputStream l_out = p_exchange.getResponseBody();
		l_out.write(l_body);
		l_out.close();
	}

	private static String type(String p_name)
	{
		if(p_name.endsWith(".xml"))
			return "application/rss+xml; charset=UTF-8";
		if(p_name.endsWith(".png"))
			return "image/png";
		return "text/html; charset=UTF-8";
	}

	// one line a field of the posted form: name, tab, text
	private static synchronized void record(String p_form) throws IOException
	{
		RECORD.getParentFile().mkdirs();
		FileWriter l_writer = new FileWriter(RECORD, StandardCharsets.UTF_8, true);
		for(String l_pair : p_form.split("&"))
		{
			String[] l_field = l_pair.split("=", 2);
			String l_text = l_field.length > 1 ? URLDecoder.decode(l_field[1], StandardCharsets.UTF_8) : "";
			l_writer.write(URLDecoder.decode(l_field[0], StandardCharsets.UTF_8) + "\t" + l_text.replace('\n', ' ') + "\n");
		}
		l_writer.close();
	}
}
