/*
 * Forwards every message arriving on the worker's own outgoing data channel to the worker's
 * readIncomingMessage, so it is parsed like remote data, and logs that channel's state changes.
 */
package ca.fenvomex.atlys.worker;

import android.util.Log;

import org.webrtc.DataChannel;

public class LocalDataChannelObserver implements DataChannel.Observer {
    private final ProgramWorker worker;

    LocalDataChannelObserver(ProgramWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onBufferedAmountChange(long l) {

    }

    @Override
    public void onStateChange() {
        Log.e(worker.TAG, "onStateChange: " + worker.localDataChannel.state());
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        worker.readIncomingMessage(buffer.data);
    }
}
