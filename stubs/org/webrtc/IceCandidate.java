/*
 * Stand-in for WebRTC (org.webrtc; its native library is built for Android only). A small working
 * replacement: offers, answers and ICE candidates carry a loopback endpoint, and data-channel
 * bytes travel between the two peers over a TCP socket on this machine.
 */
package org.webrtc;

public class IceCandidate {

    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
