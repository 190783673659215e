/*
 * Stand-in for WebRTC (org.webrtc; its native library is built for Android only). A small working
 * replacement: offers, answers and ICE candidates carry a loopback endpoint, and data-channel
 * bytes travel between the two peers over a TCP socket on this machine.
 */
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    private final PeerConnection connection;
    private final String label;
    /** True for a channel this side created, false for the peer's channel seen here. */
    final boolean local;
    private volatile State state = State.CONNECTING;
    private Observer observer;

    DataChannel(PeerConnection connection, String label, boolean local) {
        this.connection = connection;
        this.label = label;
        this.local = local;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    /** Returns false, as WebRTC does, when the channel isn't open. */
    public boolean send(Buffer buffer) {
        if (state != State.OPEN) {
            return false;
        }
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        return connection.sendData(this, buffer.binary, bytes);
    }

    public void close() {
        setState(State.CLOSED);
    }

    public void dispose() {
        close();
    }

    void setState(State state) {
        this.state = state;
        Observer o = observer;
        if (o != null) {
            o.onStateChange();
        }
    }

    void deliver(Buffer buffer) {
        Observer o = observer;
        if (o != null) {
            o.onMessage(buffer);
        }
    }
}
