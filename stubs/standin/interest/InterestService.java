/*
 * Stand-in for the app's "I'm Interested" server (an outside server; the code names no address).
 * It takes POST <path> with the form field widget=<name> on loopback and keeps every name it was
 * sent, in order; GET <path> answers them as a JSON array. Started by the tests or by hand:
 *   java -cp target/classes standin.interest.InterestService <port>
 * and the app is pointed at it with the system property atlys.interest.service.
 */
package standin.interest;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class InterestService {

    public static final String PATH = "/interest";

    private final HttpServer server;
    private final List<String> widgets = new ArrayList<>();

    public InterestService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 400;
        byte[] answer = new byte[0];
        if ("POST".equals(exchange.getRequestMethod())) {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            for (String field : body.split("&")) {
                if (field.startsWith("widget=")) {
                    synchronized (widgets) {
                        widgets.add(URLDecoder.decode(field.substring(7), "UTF-8"));
                    }
                    code = 200;
                }
            }
        } else if ("GET".equals(exchange.getRequestMethod())) {
            answer = new Gson().toJson(widgets()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            code = 200;
        }
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    /** The names received so far. */
    public List<String> widgets() {
        synchronized (widgets) {
            return new ArrayList<>(widgets);
        }
    }

    /** The address the app's atlys.interest.service setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        InterestService service = new InterestService(Integer.parseInt(args[0]));
        System.out.println("Interest service at " + service.url());
    }
}
