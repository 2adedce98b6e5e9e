// Stand-in for the Pandorabots talk-xml service, which cannot be reached here.
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class PandorabotsServer {

	public static HttpServer start(int port) throws IOException {
		Map<String, Integer> conversations = new HashMap<String, Integer>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/pandora/talk-xml", exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			for(String field : new String(exchange.getRequestBody().readAllBytes()).split("&")) {
				String[] pair = field.split("=", 2);
				form.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
			}
			int count = conversations.merge(form.get("custid"), 1, Integer::sum);
			// Unlike the real service, the reply is not a bot's answer but an echo of the bot id,
			// a count of requests per custid and the input.
			String that = "Bot " + form.get("botid") + ", message " + count + ": you said " + form.get("input") + "<br>";
			byte[] body = ("<result status=\"0\"><input>" + escape(form.get("input")) + "</input><that>" + escape(that) + "</that></result>").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

}
