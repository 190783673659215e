/*
 * Stand-in for the email-breach lookup service (an outside server, not reachable here). It
 * serves GET <prefix><address> on loopback from the breach records it holds: a JSON object whose
 * keys are addresses and whose values are arrays of breach records. An address with no records
 * gets 404, as the real service answers. Started by the tests or by hand:
 *   java -cp target/classes standin.breach.BreachService <port> <records.json>
 * and the app is pointed at it with the "Breach Service" setting.
 */
package standin.breach;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BreachService {

    public static final String PATH = "/api/v3/breachedaccount/";

    private final HttpServer server;

    public BreachService(int port, String recordsJson) throws IOException {
        final JsonObject records = JsonParser.parseString(recordsJson).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Request headers are never read, so no API key is checked, whereas the real v3 service
        // refuses such calls with 401.
        server.createContext(PATH, exchange -> {
            String address = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(PATH.length()), "UTF-8");
            JsonArray found = null;
            for (String key : records.keySet()) {
                if (key.equalsIgnoreCase(address)) {
                    found = records.getAsJsonArray(key);
                }
            }
            if (found == null || found.size() == 0) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = found.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** The address the app's "Breach Service" setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BreachService service = new BreachService(Integer.parseInt(args[0]),
                new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        System.out.println("Breach service at " + service.url());
    }
}
