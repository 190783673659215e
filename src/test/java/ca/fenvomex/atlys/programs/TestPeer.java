/*
 * Plays the remote side of a WebRTC data-channel session for tests, with a Socket.IO server
 * carrying the signalling. The constructor builds a peer connection with no ICE servers and opens
 * a data channel, registers the socket listeners and then connects. On connect it asks to create
 * or join the room. When the app joins, it makes an offer, stores it as its local description and
 * sends it as a "message". An answer that comes back the same way becomes the remote description.
 * Messages on channels the app opens are collected in received on a WebRTC thread, while tests
 * poll open() and receivedFile().
 */
package ca.fenvomex.atlys.programs;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The other device of a program: creates the room on the signalling server, offers the app a
 * connection when it joins, and exchanges data-channel messages with it.
 */
class TestPeer {

    /**
     * Holds each data-channel message as its own byte array. A WebRTC callback thread appends to
     * it while the test thread reads it, so the list is synchronized.
     */
    final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    final Socket socket;
    final PeerConnection peer;
    final DataChannel channel;
    /**
     * Set on the socket's thread when the server reports "created". It is volatile so a test
     * thread that polls it sees the change.
     */
    volatile boolean created;

    TestPeer(String server, String room) throws Exception {
        peer = PeerConnectionFactory.builder().createPeerConnectionFactory().createPeerConnection(
                new PeerConnection.RTCConfiguration(new ArrayList<>()), new Observer());
        // The channel exists before any offer is made, so the offer made on "join" already
        // describes a data channel.
        channel = peer.createDataChannel("sendDataChannel", new DataChannel.Init());
        socket = IO.socket(server);
        // All listeners are registered before connect() at the end, so the connect event and the
        // first replies cannot arrive unhandled.
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("create or join", room));
        socket.on("created", args -> created = true);
        // The peer that created the room makes the offer once the app joins it.
        socket.on("join", args -> peer.createOffer(new Sdp() {
            @Override
            public void onCreateSuccess(SessionDescription offer) {
                peer.setLocalDescription(new Sdp(), offer);
                emit("offer", offer);
            }
        }, new MediaConstraints()));
        socket.on("message", args -> {
            try {
                // Only JSONObject payloads whose type is "answer" are used, and all others are
                // ignored. A payload with no "type" makes getString throw, and that is rethrown
                // unchecked on the socket thread.
                if (args[0] instanceof JSONObject && ((JSONObject) args[0]).getString("type").equals("answer")) {
                    peer.setRemoteDescription(new Sdp(), new SessionDescription(SessionDescription.Type.ANSWER,
                            ((JSONObject) args[0]).getString("sdp")));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        socket.connect();
    }

    private void emit(String type, SessionDescription description) {
        try {
            socket.emit("message", new JSONObject().put("type", type).put("sdp", description.description));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True only once the channel made in the constructor has opened, so tests poll it before
     * sending.
     */
    boolean open() {
        return channel.state() == DataChannel.State.OPEN;
    }

    void send(String text) {
        // The binary flag is false, so the app gets this as a UTF-8 text message.
        channel.send(new DataChannel.Buffer(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)), false));
    }

    /** Sends a file as the app does: "-i" + size, then the bytes. */
    void sendFile(byte[] file) {
        send("-i" + file.length);
        // The header goes as text and the whole file follows as a single binary message.
        channel.send(new DataChannel.Buffer(ByteBuffer.wrap(file), true));
    }

    /** The bytes received after a "-i" header, once as many as it announced have come. */
    byte[] receivedFile() {
        // Locks the list so the callback thread cannot append while it is being walked.
        synchronized (received) {
            for (int i = 0; i < received.size(); i++) {
                String text = new String(received.get(i), StandardCharsets.UTF_8);
                // Only the first "-i" header is looked at. If the text after "-i" is not a number,
                // parseInt throws NumberFormatException.
                if (text.startsWith("-i")) {
                    int size = Integer.parseInt(text.substring(2));
                    ByteArrayOutputStream file = new ByteArrayOutputStream();
                    // Joins the messages after the header until at least size bytes are in. With
                    // "-i5" followed by chunks of 3 and 2 bytes, the loop stops at 5 and the file
                    // is returned. Chunks of 3 and 3 give 6, which fails the size check and yields
                    // null, and so does a transfer that is still incomplete.
                    for (int j = i + 1; j < received.size() && file.size() < size; j++) {
                        file.write(received.get(j), 0, received.get(j).length);
                    }
                    return file.size() == size ? file.toByteArray() : null;
                }
            }
        }
        return null;
    }

    void close() {
        socket.disconnect();
        peer.close();
    }

    /**
     * A no-op observer used for every create and set call. Failures are dropped, so a failed
     * negotiation shows only as a channel that never opens.
     */
    static class Sdp implements SdpObserver {
        public void onCreateSuccess(SessionDescription sessionDescription) {
        }

        public void onSetSuccess() {
        }

        public void onCreateFailure(String error) {
        }

        public void onSetFailure(String error) {
        }
    }

    class Observer implements PeerConnection.Observer {
        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        }

        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        public void onIceCandidate(IceCandidate candidate) {
        }

        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        public void onAddStream(MediaStream stream) {
        }

        public void onRemoveStream(MediaStream stream) {
        }

        /**
         * Fires only for channels the app opens. Only their messages reach received, because no
         * observer is registered on channel.
         */
        public void onDataChannel(DataChannel dataChannel) {
            dataChannel.registerObserver(new DataChannel.Observer() {
                public void onBufferedAmountChange(long previousAmount) {
                }

                public void onStateChange() {
                }

                public void onMessage(DataChannel.Buffer buffer) {
                    // Copies the bytes between the buffer's position and its limit into a new
                    // array.
                    byte[] bytes = new byte[buffer.data.remaining()];
                    buffer.data.get(bytes);
                    received.add(bytes);
                }
            });
        }

        public void onRenegotiationNeeded() {
        }

        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }
}
