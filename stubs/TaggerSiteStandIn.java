/*
 * Stand-in for the project's web site (*.tagger.example): the help pages, the semantic apps and
 * the publish servlet, which cannot be had here. A small HTTP server that prints each request
 * line and answers every request with a page naming the URL it was asked for, or, for the
 * publish servlet, the uri it was given. The programs reach it through the JVM's proxy setting:
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT (see README.md).
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class TaggerSiteStandIn implements HttpHandler {

    public static void main(String[] argv) throws IOException {
	int port = (argv.length > 0) ? Integer.parseInt(argv[0]) : 8099;
	HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
	server.createContext("/", new TaggerSiteStandIn());
	server.start();
	System.out.println("Site stand-in listening on 127.0.0.1:" + port);
    }

    public void handle(HttpExchange exchange) throws IOException {
	String url = exchange.getRequestURI().toString();
	// A request through a proxy names the whole URL; a direct one only its path.
	if (!url.startsWith("http")) url = "http://" + exchange.getRequestHeaders().getFirst("Host") + url;
	System.out.println(exchange.getRequestMethod() + " " + url + " " + exchange.getProtocol());

	String query = exchange.getRequestURI().getRawQuery();
	String body;
	if (query != null && query.startsWith("uri=")) {
	    String uri = URLDecoder.decode(query.substring(4), "UTF-8");
	    body = "<h1>Published</h1><p>Publish request for <b>" + escape(uri) + "</b></p>";
	} else {
	    body = "<h1>Site stand-in</h1><p>Page asked for: <b>" + escape(url) + "</b></p>";
	}
	byte[] page = ("<html><head><title>Site stand-in</title></head><body>" + body
		       + "</body></html>").getBytes("UTF-8");
	exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
	exchange.sendResponseHeaders(200, page.length);
	OutputStream out = exchange.getResponseBody();
	out.write(page);
	out.close();
    }

    static String escape(String s) {
	return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }
}
