/*
 * Stand-in for the ad server that AdComponent's NetworkThread asks for ads (an ad service is not
 * rebuilt here). Run it with Java's single-file launch:
 *
 *     java stubs/AdServer.java PORT FILE
 *
 * It listens on 127.0.0.1:PORT (0 picks a free port; the port is printed) and answers
 * /adv/adv.do with the ads of FILE whose id is above the request's aid, in the binary form that
 * NetworkThread reads. FILE is tab-separated, one ad a line: id, app id, text, times, delay in
 * minutes, operation code, operation data, icon PNG (a path beside FILE, or - for none).
 * Lines starting with # are skipped. Every request is logged on standard output.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class AdServer {
	public static void main(String[] args) throws IOException {
		Path file = Path.of(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/adv/adv.do", exchange -> answer(exchange, file));
		server.start();
		System.out.println("AdServer listening on " + server.getAddress().getPort());
		System.out.flush();
	}

	private static void answer(HttpExchange exchange, Path file) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		System.out.println("GET " + query);
		System.out.flush();
		int aid = 0;
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("aid=")) {
				aid = Integer.parseInt(URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8));
			}
		}
		List<String[]> ads = new ArrayList<>();
		int maxID = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] ad = line.split("\t");
			int id = Integer.parseInt(ad[0]);
			maxID = Math.max(maxID, id);
			if (id > aid) {
				ads.add(ad);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(maxID);
		out.writeInt(ads.size());
		for (String[] ad : ads) {
			byte[] icon = ad[7].equals("-") ? new byte[0] : Files.readAllBytes(file.resolveSibling(ad[7]));
			out.writeUTF("1");                       // version
			out.writeInt(Integer.parseInt(ad[0]));   // id
			out.writeUTF(ad[1]);                     // app id
			out.writeUTF("0");                       // app type
			out.writeInt(icon.length);
			out.write(icon);
			out.writeUTF(ad[2]);                     // text
			out.writeInt(Integer.parseInt(ad[3]));   // times
			out.writeInt(Integer.parseInt(ad[4]));   // delay in minutes
			out.writeInt(Integer.parseInt(ad[5]));   // operation code
			out.writeInt(0);                         // show count
			out.writeUTF(ad[6]);                     // operation data
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, bytes.size());
		try (OutputStream body = exchange.getResponseBody()) {
			bytes.writeTo(body);
		}
	}
}
