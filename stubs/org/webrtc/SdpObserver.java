/*
 * Stand-in for WebRTC (org.webrtc; its native library is built for Android only). A small working
 * replacement: offers, answers and ICE candidates carry a loopback endpoint, and data-channel
 * bytes travel between the two peers over a TCP socket on this machine.
 */
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
