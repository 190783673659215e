/*
 * Runs as a background job that swaps a packaged program database with one other device in the
 * same room. The constructor loads the program's metadata by room ID and packages it into a file.
 * doWork then joins the room through a socket.io signalling server, builds the WebRTC peer
 * connection and local data channel, and starts a timer task that repeatedly asks the room to
 * start and sends the file. Offers, answers and ICE candidates travel over the socket's "message"
 * event, while file bytes arrive over the data channel in readIncomingMessage, which imports them
 * and replies with this side's file. doWork polls sendFlag and receiveFlag, returning success once
 * both are set or failure after 30 minutes, and releases the connection in its finally block.
 */
package ca.fenvomex.atlys.worker;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ca.fenvomex.atlys.common.SimpleSdpObserver;
import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmBackupRestore;
import ca.fenvomex.atlys.data.dao.RealmProgramMetaData;
import ca.fenvomex.atlys.data.model.DomainProgramMetaData;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;

import io.realm.Realm;
import io.socket.client.IO;
import io.socket.client.Socket;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;

/**
 * Exchanges the packaged program with the peer of the same room over a WebRTC data channel.
 * Gets the room ID from the input data and joins that room through the signalling server.
 * A {@link TimerTask} retries every 30 seconds, for up to 30 minutes.
 */
public class ProgramWorker extends Worker {
    public static final int RC_CALL = 111;

    /**
     * Size in bytes of each file message; sendFile splits a file into whole chunks of this size
     * plus one shorter remainder.
     */
    public static final int CHUNK_SIZE = 64000;
    // The largest file a peer may announce; a larger announcement is refused before any buffer is made.
    public static final int MAX_FILE_SIZE = 64 * 1024 * 1024;
    /**
     * Preference key under which a custom signalling server address is stored.
     */
    public static final String SIGNALLING_SERVER = "Signalling Server";
    public String TAG = "Program Worker";
    /**
     * Write position in imageFileBytes for the file being received; each accepted "-i" header
     * resets it to 0.
     */
    public int currentIndexPointer;
    /**
     * Size from the last accepted "-i" header; reception completes when currentIndexPointer
     * reaches it.
     */
    public int incomingFileSize;
    /**
     * Buffer for the incoming file, allocated at exactly the announced size.
     */
    public byte[] imageFileBytes;
    /**
     * True between an accepted "-i" header and the last byte or an overflow, so
     * readIncomingMessage treats messages as file bytes rather than headers.
     */
    public boolean receivingFile;
    /**
     * sendFlag is set by send once sendFile returns, and receiveFlag after a received file is
     * imported and answered; doWork succeeds only when both are true. They are written from timer,
     * socket and data channel callbacks and read by the doWork loop.
     */
    public boolean sendFlag = false, receiveFlag = false;
    /**
     * Set when the signalling server reports "join" or "joined"; maybeStart does nothing until it
     * is true.
     */
    public boolean isChannelReady;
    /**
     * Set by the "created" event, then flipped on every ScheduledTask run, so the offering role
     * alternates between rounds.
     */
    public boolean isInitiator;
    /**
     * Set once by maybeStart; answers and candidates from the peer are ignored until it is true.
     */
    public boolean isStarted;
    public Context context;

    //bridge of all peers
    public Socket socket;
    //peer connection factory
    public PeerConnectionFactory factory;
    //A PeerConnection represents the connection to a remote peer.
    public PeerConnection peerConnection;
    //local data channel
    public DataChannel localDataChannel;

    //random unique id
    public String id = UUID.randomUUID().toString();
    //room id of pair (sent by params)
    public String roomID;
    /**
     * Package produced by packageProgram; send packages again before every transfer.
     */
    public File realmFile;
    public RealmProgramMetaData realmProgramMetaData;
    /**
     * Metadata for roomID loaded in the constructor; stays null if the lookup throws, which send
     * checks before updating its dates.
     */
    public DomainProgramMetaData domainProgramMetaData;

    /**
     * The signalling server's address: the app preference "Signalling Server", else the default.
     */
    public static String signallingServer(Context context) {
        // An empty stored value selects the built-in default address.
        String address = PreferenceMethods.getString(context, SIGNALLING_SERVER);
        return address.isEmpty() ? "http://203.0.113.10:8080" : address;
    }

    /**
     * Any exception while loading or packaging is printed and leaves the fields unset, and the
     * Realm instance is closed in every case.
     */
    public ProgramWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        realmProgramMetaData = new RealmProgramMetaData(context);

        // The room ID from the input data is both the signalling room to join and the key for the
        // program metadata.
        roomID = getInputData().getString("roomID");

        Realm instance = Realm.getDefaultInstance();
        try {
            instance.beginTransaction();
            domainProgramMetaData = realmProgramMetaData.getProgramByRoomID(instance, roomID);
            instance.commitTransaction();
            realmFile = realmProgramMetaData.packageProgram(domainProgramMetaData);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            instance.close();
        }
    }

    /**
     * creating a peer connection to connect the other peer through p2p
     *
     * @return peerConnection
     */
    private PeerConnection createPeerConnection(PeerConnectionFactory factory) {
        //Ice server (using google sever)
        ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
        // The only ICE server is this STUN address.
        String URL = "stun:stun1.l.google.com:19302";
        iceServers.add(PeerConnection.IceServer.builder(URL).createIceServer());

        //basic rtc configuration
        PeerConnection.IceTransportsType iceTransportsType = PeerConnection.IceTransportsType.ALL;
        PeerConnection.BundlePolicy bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
        PeerConnection.RtcpMuxPolicy rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        PeerConnection.TcpCandidatePolicy tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        PeerConnection.CandidateNetworkPolicy candidateNetworkPolicy = PeerConnection.CandidateNetworkPolicy.ALL;
        PeerConnection.KeyType keyType = PeerConnection.KeyType.ECDSA;
        PeerConnection.ContinualGatheringPolicy continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
        PeerConnection.PortPrunePolicy pruningPolicy = PeerConnection.PortPrunePolicy.NO_PRUNE;
        PeerConnection.AdapterType candidateFilter = PeerConnection.AdapterType.UNKNOWN;
        PeerConnection.SdpSemantics SdpSemantics = PeerConnection.SdpSemantics.PLAN_B;

        ArrayList<String> tlsAlpnProtocols = new ArrayList<>();
        ArrayList<String> tlsEllipticCurves = new ArrayList<>();
        PeerConnection.Observer peerConnectionObserver = new PeerConnection.Observer() {
            @Override
            public void onSignalingChange(PeerConnection.SignalingState signalingState) {
                Log.e(TAG, "onSignalingChange: ");
            }

            @Override
            public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
                Log.e(TAG, "onIceConnectionChange: ");
            }

            @Override
            public void onIceConnectionReceivingChange(boolean b) {
                Log.e(TAG, "onIceConnectionReceivingChange: ");
            }

            @Override
            public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
                Log.e(TAG, "onIceGatheringChange: ");
            }

            // Each local candidate is forwarded over the socket under the keys "label", "id" and
            // "candidate", which the "message" handler reads back into an IceCandidate on the
            // other side.
            @Override
            public void onIceCandidate(IceCandidate iceCandidate) {
                Log.e(TAG, "onIceCandidate: ");
                JSONObject message = new JSONObject();
                try {
                    message.put("type", "candidate");
                    message.put("label", iceCandidate.sdpMLineIndex);
                    message.put("id", iceCandidate.sdpMid);
                    message.put("candidate", iceCandidate.sdp);

                    Log.e(TAG, "onIceCandidate: sending candidate " + message);
                    sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
                Log.e(TAG, "onIceCandidatesRemoved: ");
            }

            @Override
            public void onAddStream(MediaStream mediaStream) {
                Log.e(TAG, "onAddStream: ");
            }

            @Override
            public void onRemoveStream(MediaStream mediaStream) {
                Log.e(TAG, "onRemoveStream: ");
            }

            // The channel the other peer opened arrives here and gets an observer bound to this
            // worker, so incoming data reaches this instance.
            @Override
            public void onDataChannel(DataChannel dataChannel) {
                Log.e(TAG, "onDataChannel: " + dataChannel.label());
                dataChannel.registerObserver(new RemoteDataChannelObserver(ProgramWorker.this, dataChannel));
            }

            @Override
            public void onRenegotiationNeeded() {
                Log.e(TAG, "onRenegotiationNeeded: ");
            }

            @Override
            public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {

            }
        };

        // Only the ICE server list goes into the configuration.
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        return factory.createPeerConnection(rtcConfig, peerConnectionObserver);
    }

    /**
     * init peer connection factory
     */
    private void initializePeerConnectionFactory() {
        // initialize must run before the builder creates the factory, and
        // initializePeerConnections needs the factory, so doWork calls them in this order.
        PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions());
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
    }

    /**
     * Each run resends "startCon", flips isInitiator and sends the whole file over the local
     * channel. Exceptions are caught, since an uncaught one would end the java.util.Timer thread
     * and stop later runs.
     */
    public class ScheduledTask extends TimerTask {
        private ScheduledTask() {
        }

        @Override
        public void run() {

            try {
                startCon();
                isInitiator = !isInitiator;
                send();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The socket connects first so its "connect" event can join the room while the factory, peer
     * connection and data channel are built.
     */
    @Override
    public ListenableWorker.Result doWork() {
        Timer time = new Timer();
        try {
            connectToSignallingServer();
            initializePeerConnectionFactory();
            initializePeerConnections();
            startCon();

            // This thread only sleeps 1,800,000 ms (30 × 60 × 1000 ms, 30 minutes); its liveness
            // serves as the deadline for the wait loop below.
            Thread ht = new Thread() {
                public void run() {
                    try {
                        Thread.sleep(1800000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            ht.start();

            ScheduledTask scheduledTask = new ScheduledTask();
            // Delay 0 and period 30000 ms: the first attempt runs at once, then every 30 seconds,
            // about 60 runs before the deadline.
            time.schedule(scheduledTask, 0, 30000);

            // wait until both sides have exchanged their files or the 30 minutes are over
            while (ht.isAlive()) {
                if (sendFlag && receiveFlag) {
                    try {
                        time.cancel();
                        time.purge();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The finally block still runs after this return, so the connection is
                    // released on success as well.
                    return ListenableWorker.Result.success();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            time.cancel();
            releaseConnection();
        }
        // Reached when the deadline thread ends before both flags are set, or when setup throws.
        return ListenableWorker.Result.failure();
    }

    /**
     * Each resource is checked for null because setup may have failed partway. The channel and
     * connection are disposed before the factory that created them.
     */
    private void releaseConnection() {
        if (socket != null) {
            socket.disconnect();
        }
        if (localDataChannel != null) {
            localDataChannel.dispose();
        }
        if (peerConnection != null) {
            peerConnection.dispose();
        }
        if (factory != null) {
            factory.dispose();
        }
    }

    /**
     * Creates an SDP offer; on success it becomes the local description and is sent as an "offer"
     * message, which the other peer's handler answers.
     */
    private void doCall() {
        MediaConstraints mediaConstraints = new MediaConstraints();
        SimpleSdpObserver sdpObsever = new SimpleSdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                Log.e(TAG, "onCreateSuccess doCall: ");
                peerConnection.setLocalDescription(new SimpleSdpObserver(), sessionDescription);
                JSONObject message = new JSONObject();

                try {
                    message.put("type", "offer");
                    message.put("sdp", sessionDescription.description);
                    sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        peerConnection.createOffer(sdpObsever, mediaConstraints);
    }

    /**
     * Called only right after a remote offer is set, since an answer needs that remote
     * description.
     */
    private void doAnswer() {
        SimpleSdpObserver sdpObsever = new SimpleSdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                Log.e(TAG, "onCreateSuccess doAnswer: ");
                peerConnection.setLocalDescription(new SimpleSdpObserver(), sessionDescription);
                JSONObject message = new JSONObject();

                try {
                    message.put("type", "answer");
                    message.put("sdp", sessionDescription.description);
                    sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        MediaConstraints mediaConstraints = new MediaConstraints();

        peerConnection.createAnswer(sdpObsever, mediaConstraints);
    }

    /**
     * creating signalling server as bridge of all peers to allocate a room id
     */
    private void connectToSignallingServer() {
        try {
            socket = IO.socket(signallingServer(context));

            socket.on("connect", args -> {
                Log.e(TAG, "connectToSignallingServer: connect");
                // Sent on every connect, so a reconnect joins the same room again.
                socket.emit("create or join", roomID);
            }).on("ipaddr", args -> Log.e(TAG, "connectToSignallingServer: ipaddr")).on("created", args -> {
                Log.e(TAG, "connectToSignallingServer: created");

                // "created" means this socket opened the room, so it starts as the initiator that
                // makes offers.
                isInitiator = true;
            }).on("full", args -> Log.e(TAG, "connectToSignallingServer: full")).on("join", args -> {
                Log.e(TAG, "connectToSignallingServer: join");
                Log.e(TAG, "connectToSignallingServer: Another peer made a request to join room");
                Log.e(TAG, "connectToSignallingServer: This peer is the initiator of room");
                isChannelReady = true;
            }).on("joined", args -> {
                Log.e(TAG, "connectToSignallingServer: joined");
                isChannelReady = true;
            }).on("log", args -> {
                for (Object arg : args) {
                    Log.e(TAG, "connectToSignallingServer: " + arg);
                }
            }).on("message", args -> Log.e(TAG, "connectToSignallingServer: got a message")).on("message", args -> {
                try {
                    if (args[0] instanceof String) {
                        // A plain string containing "startCon" starts the call; any other string,
                        // such as "bye", is ignored.
                        if (((String) args[0]).contains("startCon")) {
                            maybeStart();
                        }
                        return;
                    }

                    JSONObject message = (JSONObject) args[0];
                    Log.e(TAG, "connectToSignallingServer: got message " + message);
                    if (message.getString("type").equals("offer")) {
                        Log.e(TAG, "connectToSignallingServer: received an offer " + isInitiator + " " + isStarted);
                        // A peer that has not started marks itself started before taking the
                        // offer; maybeStart flips isStarted only if the channel is ready, and
                        // makes no offer because this peer is not the initiator.
                        if (!isInitiator && !isStarted) {
                            maybeStart();
                        }

                        peerConnection.setRemoteDescription(new SimpleSdpObserver(),
                                new SessionDescription(SessionDescription.Type.OFFER, message.getString("sdp")));
                        doAnswer();
                    } else if (message.getString("type").equals("answer") && isStarted) {
                        peerConnection.setRemoteDescription(new SimpleSdpObserver(),
                                new SessionDescription(SessionDescription.Type.ANSWER, message.getString("sdp")));
                    } else if (message.getString("type").equals("candidate") && isStarted) {
                        Log.e(TAG, "connectToSignallingServer: receiving candidates");
                        IceCandidate iceCandidate = new IceCandidate(message.getString("id"), message.getInt(
                                "label"), message.getString("candidate"));
                        peerConnection.addIceCandidate(iceCandidate);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }).on("disconnect", args -> Log.e(TAG, "connectToSignallingServer: disconnect"));
            // Connecting last makes sure every handler above is in place before events arrive.
            socket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * The local "sendDataChannel" is created before any offer, so doCall's offer includes it; its
     * observer is bound to this worker.
     */
    private void initializePeerConnections() {
        peerConnection = createPeerConnection(factory);

        localDataChannel = peerConnection.createDataChannel("sendDataChannel", new DataChannel.Init());
        LocalDataChannelObserver localDataChannelObserver = new LocalDataChannelObserver(this);
        localDataChannel.registerObserver(localDataChannelObserver);
    }

    /**
     * sending start request to server
     */
    private void startCon() {
        // The peer that receives this string calls maybeStart, as the "message" handler shows.
        sendMessage("startCon");
    }

    /**
     * starts the call once the channel is ready, if this peer is the initiator
     */
    private void maybeStart() {
        Log.e(TAG, "maybeStart: " + isStarted + " " + isChannelReady);
        if (!isStarted && isChannelReady) {
            isStarted = true;
            if (isInitiator) {
                doCall();
            }
        }
    }

    /**
     * @param message : message received on a data channel
     * @back : reads either the "-i" size header or the bytes of the incoming file
     */
    final void readIncomingMessage(ByteBuffer message) {
        Log.e(TAG, "readIncomingMessage: reading message" + incomingFileSize);
        byte[] bytes;
        // A heap buffer's backing array is used directly; otherwise the remaining bytes are copied
        // out.
        if (message.hasArray()) {
            bytes = message.array();
        } else {
            bytes = new byte[message.remaining()];
            message.get(bytes);
        }
        if (!receivingFile) {
            // Decoded with the default charset, the same one sendFile uses to encode the header.
            String messageStr = new String(bytes, Charset.defaultCharset());

            String handshake = messageStr.substring(0, 2);

            if (handshake.equals("-i")) {
                int announcedSize = Integer.parseInt(messageStr.substring(2, messageStr.length()));
                // The size is checked before allocating, so a negative value or one above
                // 67,108,864 bytes (64 MiB) never creates a buffer.
                if (announcedSize < 0 || announcedSize > MAX_FILE_SIZE) {
                    Log.e(TAG, "readIncomingMessage: invalid file size " + announcedSize);
                    return;
                }
                incomingFileSize = announcedSize;
                imageFileBytes = new byte[incomingFileSize];
                Log.e(TAG, "readIncomingMessage: incoming file size " + incomingFileSize);
                currentIndexPointer = 0;
                receivingFile = true;
            } else if (handshake.equals("-s")) {
            }
        } else {
            // A chunk that would run past the announced size ends reception, so the next message
            // is read as a header again.
            if (imageFileBytes == null || currentIndexPointer < 0
                    || bytes.length > imageFileBytes.length - currentIndexPointer) {
                Log.e(TAG, "readIncomingMessage: received more bytes than announced");
                receivingFile = false;
                return;
            }
            for (byte aByte : bytes) {
                imageFileBytes[currentIndexPointer++] = aByte;
            }
            if (currentIndexPointer == incomingFileSize) {
                Log.e(TAG, "readIncomingMessage: received all bytes");
                receivingFile = false;
                try {
                    // The complete byte array is handed to importDB together with the room ID.
                    boolean isImported = RealmBackupRestore.importDB(context, false, null, domainProgramMetaData.getRoomID(), imageFileBytes);
                    if (isImported) {
                        Log.e(TAG, "Data successfully imported");

                        if (domainProgramMetaData != null) {
                            domainProgramMetaData.setReceiveDate(new Date());
                            domainProgramMetaData.setEdit(new Date());

                            BasicRealm.basicInsertAsync(domainProgramMetaData);
                        }
                        // Replies with this side's file after a successful import, so a peer that
                        // only received still sends its own program back.
                        send();
                        // Set once the reply has been sent, as doWork releases the connection
                        // when both flags are set.
                        receiveFlag = true;
                    } else {
                        Log.e(TAG, "Error importing data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns an array of size bytes filled by one read call; an IOException is printed and the
     * array is returned as it stands.
     */
    private byte[] readPickedFileAsBytes(File file, int size) {
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));

            bis.read(bytes, 0, bytes.length);
            bis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * sends the "-i" size header and then the file in chunks
     */
    public static void sendFile(DataChannel localDataChannel, int fileSize, byte[] byteBuffer) {
        int parts = fileSize / CHUNK_SIZE;

        ByteBuffer sendSize = stringToByteBuffer("-i" + fileSize, Charset.defaultCharset());
        localDataChannel.send(new DataChannel.Buffer(sendSize, false));

        for (int i = 0; i < parts; i++) {
            int shift = (i * CHUNK_SIZE);

            localDataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(byteBuffer, shift, CHUNK_SIZE), true));
        }
        int lastFileIndex = fileSize - CHUNK_SIZE * parts;
        int shift = (parts * CHUNK_SIZE);

        if (lastFileIndex > 0) {
            localDataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(byteBuffer, shift, lastFileIndex), true));
        }
    }

    /**
     * @param message : message both peers want to send
     * @return the message encoded with the given charset
     */
    static public ByteBuffer stringToByteBuffer(String message, Charset charset) {
        // The charset must match the one the receiver decodes with, which readIncomingMessage
        // takes as the default charset.
        return ByteBuffer.wrap(message.getBytes(charset));
    }


    @Override
    public void onStopped() {
        if (socket != null) {
            sendMessage("bye");
            socket.disconnect();
        }
        super.onStopped();
    }

    /**
     * Any exception while packaging, reading or sending is printed and leaves sendFlag unchanged,
     * so the next timer run tries again.
     */
    public void send() {
        try {
            // Packaged anew: an import in between reuses files/temp.realm for the received file.
            realmFile = realmProgramMetaData.packageProgram(domainProgramMetaData);
            byte[] file = Files.readAllBytes(realmFile.toPath());

            sendFile(localDataChannel, file.length, file);
            sendFlag = true;

            // Send and edit dates are saved asynchronously only when metadata was loaded.
            if (domainProgramMetaData != null) {
                domainProgramMetaData.setSendDate(new Date());
                domainProgramMetaData.setEdit(new Date());

                BasicRealm.basicInsertAsync(domainProgramMetaData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sends a message through the signalling server
     */
    public void sendMessage(Object message) {
        // Payloads are either a plain string or a JSONObject, matching the two branches of the
        // "message" handler.
        socket.emit("message", message);
    }
}
