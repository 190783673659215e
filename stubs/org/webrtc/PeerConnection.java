/*
 * Stand-in for WebRTC (org.webrtc; its native library is built for Android only). A small working
 * replacement: offers, answers and ICE candidates carry a loopback endpoint, and data-channel
 * bytes travel between the two peers over a TCP socket on this machine.
 */
package org.webrtc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PeerConnection {

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }
    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }
    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }
    public enum TcpCandidatePolicy { ENABLED, DISABLED }
    public enum CandidateNetworkPolicy { ALL, LOW_COST }
    public enum KeyType { RSA, ECDSA }
    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }
    public enum PortPrunePolicy { NO_PRUNE, PRUNE_BASED_ON_PRIORITY, KEEP_FIRST_READY }
    public enum AdapterType { UNKNOWN, ETHERNET, WIFI, CELLULAR, VPN, LOOPBACK }
    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public static class IceServer {
        public final String uri;

        IceServer(String uri) {
            this.uri = uri;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;

            Builder(String uri) {
                this.uri = uri;
            }

            public IceServer createIceServer() {
                return new IceServer(uri);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    // Frames on the link: kind, channel label, binary flag, length, bytes.
    private static final int OPEN = 0, TO_MIRROR = 1, TO_LOCAL = 2;

    private final Observer observer;
    private final Map<String, DataChannel> localChannels = new ConcurrentHashMap<>();
    private final Map<String, DataChannel> remoteChannels = new ConcurrentHashMap<>();
    private ServerSocket server;
    private Socket link;
    private DataOutputStream out;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /**
     * The init options are ignored here, and a channel turns OPEN only when the loopback link
     * carries its announcement.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(this, label, true);
        localChannels.put(label, channel);
        synchronized (this) {
            if (out != null) {
                announce(channel);
            }
        }
        return channel;
    }

    /**
     * Reports at once on the calling thread with a loopback endpoint in place of SDP, and ignores
     * the constraints, as createAnswer does too; WebRTC reports asynchronously with real SDP.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, endpoint()));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, endpoint()));
    }

    /**
     * Always succeeds at once and emits exactly one candidate carrying the endpoint; WebRTC
     * gathers candidates asynchronously and can call onSetFailure.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        sdpObserver.onSetSuccess();
        observer.onIceCandidate(new IceCandidate("data", 0, endpoint()));
    }

    /** The offerer dials the answerer's endpoint once the answer is set. */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        sdpObserver.onSetSuccess();
        if (sdp.type == SessionDescription.Type.ANSWER) {
            String[] parts = sdp.description.trim().split(" ");
            try {
                // Dialing the answer's endpoint is particular to this stub, and a failed dial is
                // reported as FAILED ICE state rather than through onSetFailure.
                attach(new Socket(InetAddress.getByName(parts[1]), Integer.parseInt(parts[2])));
            } catch (IOException | RuntimeException e) {
                observer.onIceConnectionChange(IceConnectionState.FAILED);
            }
        }
    }

    /**
     * Only checks the prefix and otherwise ignores the candidate, whereas WebRTC applies it to the
     * connection.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        return candidate.sdp.startsWith("loopback ");
    }

    public void close() {
        try {
            if (link != null) {
                link.close();
            }
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
    }

    public void dispose() {
        close();
    }

    /** Opens this side's listening socket on loopback and returns "loopback <host> <port>". */
    private synchronized String endpoint() {
        if (server == null) {
            try {
                server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Thread accept = new Thread(() -> {
                try {
                    attach(server.accept());
                } catch (IOException ignored) {
                }
            }, "webrtc-accept");
            accept.setDaemon(true);
            accept.start();
        }
        return "loopback " + server.getInetAddress().getHostAddress() + " " + server.getLocalPort();
    }

    private void attach(Socket socket) throws IOException {
        synchronized (this) {
            if (link != null) {
                socket.close();
                return;
            }
            link = socket;
            out = new DataOutputStream(socket.getOutputStream());
        }
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        Thread reader = new Thread(() -> read(in), "webrtc-link");
        reader.setDaemon(true);
        reader.start();
        synchronized (this) {
            for (DataChannel channel : localChannels.values()) {
                announce(channel);
            }
        }
    }

    private void announce(DataChannel channel) {
        write(OPEN, channel.label(), false, new byte[0]);
        channel.setState(DataChannel.State.OPEN);
    }

    boolean sendData(DataChannel channel, boolean binary, byte[] bytes) {
        return write(channel.local ? TO_MIRROR : TO_LOCAL, channel.label(), binary, bytes);
    }

    private synchronized boolean write(int kind, String label, boolean binary, byte[] bytes) {
        try {
            out.writeByte(kind);
            out.writeUTF(label);
            out.writeBoolean(binary);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void read(DataInputStream in) {
        try {
            while (true) {
                int kind = in.readByte();
                String label = in.readUTF();
                boolean binary = in.readBoolean();
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                if (kind == OPEN) {
                    DataChannel mirror = new DataChannel(this, label, false);
                    remoteChannels.put(label, mirror);
                    mirror.setState(DataChannel.State.OPEN);
                    observer.onDataChannel(mirror);
                } else {
                    DataChannel target = kind == TO_MIRROR ? remoteChannels.get(label) : localChannels.get(label);
                    if (target != null) {
                        target.deliver(new DataChannel.Buffer(ByteBuffer.wrap(bytes), binary));
                    }
                }
            }
        } catch (IOException e) {
            for (DataChannel channel : localChannels.values()) {
                channel.setState(DataChannel.State.CLOSED);
            }
            for (DataChannel channel : remoteChannels.values()) {
                channel.setState(DataChannel.State.CLOSED);
            }
        }
    }
}
