/*
 * Every callback is empty, so errors from creating or setting a session description are dropped
 * unless a subclass overrides the failure methods.
 */
package ca.fenvomex.atlys.common;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * An SdpObserver that does nothing; callers override the callbacks they need.
 */
public class SimpleSdpObserver implements SdpObserver {

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
    }

    @Override
    public void onSetFailure(String error) {
    }
}
