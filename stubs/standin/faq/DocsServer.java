// Stand-in for the FAQ docs service (Help Scout Docs API v1) that SupportActivity calls: a small HTTP
// server on this machine answering GET collections/{id}/categories, categories/{id}/articles and
// articles/{id} under /v1 with the JSON data files next to this class (read through the class loader),
// after checking the basic auth the app sends (Const.helpscoutToken / helpscoutPassword; 401 otherwise).
// The app reads its base URL from the setting docs_api_url (see README); start alone with main().
package standin.faq;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import eu.zensarel.ticketeasy.types.Const;

public final class DocsServer {
    /** The key of the app's setting (SharedPreferences <package>_prefs) naming the docs API base URL. */
    public static final String SETTING = "docs_api_url";
    private static final String AUTH = "Basic " + Base64.getEncoder()
            .encodeToString((Const.helpscoutToken + ":" + Const.helpscoutPassword).getBytes(StandardCharsets.UTF_8));
    private final HttpServer server;

    /** Starts the server on the loopback interface; port 0 takes a free port. */
    public DocsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", this::answer);
        server.start();
    }

    /** The base URL to put in the app's docs_api_url setting. */
    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort() + "/v1";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/v1/".length());
        byte[] body = null;
        int status;
        if (!AUTH.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"docs\"");
        } else if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (!path.matches("collections/\\w+/categories|categories/\\w+/articles|articles/\\w+")) {
            status = 404;
        } else {
            try (InputStream in = DocsServer.class.getClassLoader().getResourceAsStream("standin/faq/" + path + ".json")) {
                body = in == null ? null : in.readAllBytes();
            }
            status = body == null ? 404 : 200;
        }
        if (body == null) body = ("{\"code\":" + status + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server alone: java -cp target/classes standin.faq.DocsServer [port] (default 8085). */
    public static void main(String[] args) throws IOException {
        DocsServer docs = new DocsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("FAQ docs service at " + docs.baseUrl());
    }
}
