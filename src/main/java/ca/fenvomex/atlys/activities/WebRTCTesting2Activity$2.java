package ca.fenvomex.atlys.activities;

import android.util.Log;

import org.webrtc.DataChannel;

public class WebRTCTesting2Activity$2 implements DataChannel.b_2 {
	public final WebRTCTesting2Activity activity;

	public WebRTCTesting2Activity$2(WebRTCTesting2Activity activity) {
		this.activity = activity;
	}

	public void onBufferedAmountChange(long l) {
	}

	public void onMessage(DataChannel.a_2 buffer) {
		activity.readIncomingMessage(buffer.a);
	}

	public void onStateChange() {
		Log.e(activity.TAG, "onStateChange: " + activity.localDataChannel.state().toString());
	}
}
