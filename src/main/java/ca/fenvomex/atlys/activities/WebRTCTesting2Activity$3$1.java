package ca.fenvomex.atlys.activities;

import android.util.Log;

import org.webrtc.DataChannel;

public class WebRTCTesting2Activity$3$1 implements DataChannel.b_2 {
	public DataChannel dataChannel;
	public final WebRTCTesting2Activity activity;

	public WebRTCTesting2Activity$3$1(WebRTCTesting2Activity activity, DataChannel dataChannel) {
		this.activity = activity;
		this.dataChannel = dataChannel;
	}

	public void onBufferedAmountChange(long l) {
	}

	public void onStateChange() {
		Log.e(activity.TAG, "onStateChange: remote data channel state: " + this.dataChannel.state().toString());
	}

	public void onMessage(DataChannel.a_2 buffer) {
		Log.e(activity.TAG, "onMessage: got message");
		activity.readIncomingMessage(buffer.a);
	}
}
