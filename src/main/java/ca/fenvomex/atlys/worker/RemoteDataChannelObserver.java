/*
 * Observes the data channel that the remote peer opened, registered by the worker's
 * peer-connection callback; each message goes to readIncomingMessage, the one place that parses
 * size headers and file chunks, and state changes are logged.
 */
package ca.fenvomex.atlys.worker;

import android.util.Log;

import org.webrtc.DataChannel;

class RemoteDataChannelObserver implements DataChannel.Observer {
    private final ProgramWorker worker;
    private DataChannel dataChannel;

    RemoteDataChannelObserver(ProgramWorker worker, DataChannel dataChannel) {
        this.worker = worker;
        this.dataChannel = dataChannel;
    }

    @Override
    public void onBufferedAmountChange(long l) {

    }

    @Override
    public void onStateChange() {
        Log.e(worker.TAG, "onStateChange: remote data channel state: " + dataChannel.state());
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        Log.e(worker.TAG, "onMessage: got message");
        worker.readIncomingMessage(buffer.data);
    }
}
