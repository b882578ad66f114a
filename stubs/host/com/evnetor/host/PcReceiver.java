// Stand-in for the PC-side receiver that the app uploads to, which can't be had here. It listens
// on this machine's loopback address only. Runs on its own:
//   java stubs/host/com/evnetor/host/PcReceiver.java PORT FOLDER
// A POST stores the multipart form's file part in FOLDER and answers with what it stored;
// a GET of /NAME serves FOLDER/NAME, or answers 404.
package com.evnetor.host;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PcReceiver {

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			int status = 200;
			byte[] answer;
			if ("POST".equals(exchange.getRequestMethod())) {
				String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				answer = store(contentType, exchange.getRequestBody().readAllBytes(), folder).getBytes(UTF_8);
			} else {
				File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
				answer = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				if (!file.isFile()) status = 404;
			}
			exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Stores the first part of a multipart body under its file name, without the name's folders. */
	static String store(String contentType, byte[] body, File folder) throws IOException {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String text = new String(body, ISO_8859_1);
		int start = text.indexOf("\r\n\r\n") + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		Matcher fileName = Pattern.compile("filename=\"([^\"]*)").matcher(text.substring(0, start));
		String name = fileName.find() ? new File(fileName.group(1).trim()).getName() : "";
		if (name.isEmpty() || end <= start) return "nothing stored";
		Files.write(new File(folder, name).toPath(), Arrays.copyOfRange(body, start, end));
		return "stored " + name + " " + (end - start) + " bytes";
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}
}
