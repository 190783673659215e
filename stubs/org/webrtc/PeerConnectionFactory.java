/*
 * Stand-in for WebRTC (org.webrtc; its native library is built for Android only). A small working
 * replacement: offers, answers and ICE candidates carry a loopback endpoint, and data-channel
 * bytes travel between the two peers over a TCP socket on this machine.
 */
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {

    public static class InitializationOptions {
        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {
            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static class Builder {
        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    /**
     * Loads nothing, unlike WebRTC, which loads its native library here.
     */
    public static void initialize(InitializationOptions options) {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The configuration, ICE servers included, is ignored.
     */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    /** The peers hold their own sockets, so the factory has nothing to release. */
    public void dispose() {
    }
}
