/*
 * Stand-in for the program signalling server (an outside socket.io server, not reachable here),
 * built on netty-socketio. Rooms hold two peers: "create or join" answers "created" to the first,
 * "join" to the room and "joined" to the second, and "full" after that; "message" is relayed to
 * the other peers of the sender's room. Started on loopback by the tests or by hand:
 *   java -cp <test class path> standin.signalling.SignallingServer <port>
 * and the app is pointed at it with the "Signalling Server" setting.
 */
package standin.signalling;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

public class SignallingServer {

    private final SocketIOServer server;

    public SignallingServer(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addEventListener("create or join", String.class, (client, room, ack) -> {
            int clients = server.getRoomOperations(room).getClients().size();
            if (clients == 0) {
                client.joinRoom(room);
                client.sendEvent("created", room, client.getSessionId().toString());
            } else if (clients == 1) {
                server.getRoomOperations(room).sendEvent("join", room);
                client.joinRoom(room);
                client.sendEvent("joined", room, client.getSessionId().toString());
            } else {
                client.sendEvent("full", room);
            }
        });
        server.addEventListener("message", Object.class, (client, message, ack) -> {
            for (String room : client.getAllRooms()) {
                if (room.isEmpty()) {
                    continue;
                }
                for (SocketIOClient other : server.getRoomOperations(room).getClients()) {
                    if (!other.getSessionId().equals(client.getSessionId())) {
                        other.sendEvent("message", message);
                    }
                }
            }
        });
        server.start();
    }

    /** The address the app's "Signalling Server" setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getConfiguration().getPort();
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) {
        System.out.println("Signalling server at " + new SignallingServer(Integer.parseInt(args[0])).url());
    }
}
