/*
 * Links this device with one peer over WebRTC to exchange text and a packaged program file over a
 * data channel, using a Socket.IO signalling server to trade offers, answers and ICE candidates
 * for a room. onCreate takes the room from the first stored program of the type named there.
 * onStart connects the socket, builds the factory and a peer connection with a local data channel,
 * and emits "startCon". A "startCon" arriving on the socket calls maybeStart, which makes the
 * offer only on the initiator once the room has two members; the other side answers in the message
 * handler. Every data-channel buffer goes through readIncomingMessage, which switches between text
 * mode and file mode. onStop releases everything and resets the flags so the next onStart
 * negotiates from scratch.
 */
package ca.fenvomex.atlys.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.AppCompatActivity;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.common.SimpleSdpObserver;
import ca.fenvomex.atlys.data.dao.RealmBackupRestore;
import ca.fenvomex.atlys.data.dao.RealmProgramMetaData;
import ca.fenvomex.atlys.data.model.DomainProgramMetaData;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.overlays.NavView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;

public class WebRTCTesting2Activity extends AppCompatActivity implements View.OnClickListener {

	public static final int CHUNK_SIZE = 64 * 1000;
	public String TAG = "WebRTCTestingActivity";
	public PeerConnectionFactory factory;
	public Toolbar mTopToolbar;
	public androidx.appcompat.app.ActionBarDrawerToggle toggle;
	public NavigationView navigationView;
	public DataChannel localDataChannel;
	/**
	 * Receive state for an announced file: imageFileBytes is sized to incomingFileSize,
	 * currentIndexPointer is the next write position, and receivingFile decides whether a buffer
	 * is raw file bytes or prefixed text.
	 */
	public byte[] imageFileBytes;
	public int incomingFileSize;
	public boolean receivingFile;
	public int currentIndexPointer;
	public DrawerLayout drawerLayout;
	public Socket socket;
	public String roomID;
	public RealmProgramMetaData realmProgramMetaData;
	public DomainProgramMetaData domainProgramMetaData;
	/**
	 * Negotiation flags set by socket events: maybeStart needs isChannelReady and not isStarted,
	 * and only the initiator sends the offer; onStop clears all three.
	 */
	public boolean isInitiator;
	public boolean isChannelReady;
	public boolean isStarted;
	public PeerConnection peerConnection;

	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;

	public static final int RC_CALL = 111;

	/**
	 * Uses a single public STUN server, and its observer forwards each locally gathered ICE
	 * candidate to the signalling server so the peer can add it.
	 */
	private PeerConnection createPeerConnection(PeerConnectionFactory factory) {
		ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
		String URL = "stun:stun1.l.google.com:19302";
		iceServers.add(PeerConnection.IceServer.builder(URL).createIceServer());

		PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);

		PeerConnection peerConnection = factory.createPeerConnection(rtcConfig, new PeerConnection.Observer() {
			@Override
			public void onSignalingChange(PeerConnection.SignalingState signalingState) {
				Log.e(TAG, "onSignalingChange: ");
			}

			@Override
			public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
				Log.e(TAG, "onIceConnectionChange: ");
			}

			@Override
			public void onIceConnectionReceivingChange(boolean receiving) {
				Log.e(TAG, "onIceConnectionReceivingChange: ");
			}

			@Override
			public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
				Log.e(TAG, "onIceGatheringChange: ");
			}

			@Override
			public void onIceCandidate(IceCandidate iceCandidate) {
				Log.e(TAG, "onIceCandidate: ");
				JSONObject message = new JSONObject();
				try {
					// The keys label, id and candidate are exactly the ones the message handler
					// reads back when it rebuilds an IceCandidate, so they must change together.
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

			@Override
			public void onDataChannel(DataChannel dataChannel) {
				// The channel opened by the remote peer arrives here, and its messages are parsed
				// by readIncomingMessage just like those on the local channel.
				Log.e(TAG, "onDataChannel: " + dataChannel.label());

				dataChannel.registerObserver(new DataChannel.Observer() {
					@Override
					public void onBufferedAmountChange(long l) {

					}

					@Override
					public void onStateChange() {
						Log.e(TAG, "onStateChange: remote data channel state: " + dataChannel.state().toString());
					}

					@Override
					public void onMessage(DataChannel.Buffer buffer) {
						Log.e(TAG, "onMessage: got message");
						readIncomingMessage(buffer.data);
					}
				});
			}

			@Override
			public void onRenegotiationNeeded() {
				Log.e(TAG, "onRenegotiationNeeded: ");
			}

			@Override
			public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {

			}
		});

		return peerConnection;
	}

	private void initializePeerConnectionFactory() {
		// The static initialize must run before the builder creates the factory, and the factory
		// must exist before initializePeerConnections uses it.
		PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this).createInitializationOptions());
		factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
	}

	private void initializePeerConnections() {
		peerConnection = createPeerConnection(factory);
		// The data channel is created before any offer, so the offer this side makes carries the
		// data-channel section the peer answers.
		localDataChannel = peerConnection.createDataChannel("sendDataChannel", new DataChannel.Init());
		localDataChannel.registerObserver(new LocalDataChannelObserver(this));
	}

	private void connectToSignallingServer() {
		try {
			// The server address comes from ProgramWorker.signallingServer; a malformed URI lands
			// in the URISyntaxException catch and leaves socket null.
			socket = IO.socket(ca.fenvomex.atlys.worker.ProgramWorker.signallingServer(this));


			// Every handler is registered before connect is called, so no event from the server is
			// missed.
			Emitter client = socket;
			client.on("connect", args -> {
				Log.e(TAG, "connectToSignallingServer: connect");
				// On each connection the client asks the server to create or join the room named
				// by roomID, which onCreate set.
				client.emit("create or join", roomID);
			});
			client.on("ipaddr", args -> {
				Log.e(TAG, "connectToSignallingServer: ipaddr");
			});
			client.on("created", args -> {
				Log.e(TAG, "connectToSignallingServer: created");
				// "created" is taken to mean this client opened the room first, which makes it the
				// side that sends the offer.
				isInitiator = true;
			});
			client.on("full", args -> {
				Log.e(TAG, "connectToSignallingServer: full");
			});
			client.on("join", args -> {
				Log.e(TAG, "connectToSignallingServer: join");
				Log.e(TAG, "connectToSignallingServer: Another peer made a request to join room");
				Log.e(TAG, "connectToSignallingServer: This peer is the initiator of room");
				// Both "join" (another peer arrived) and "joined" (this peer entered an existing
				// room) mean two members are present, so either marks the channel ready.
				isChannelReady = true;
			});
			client.on("joined", args -> {
				Log.e(TAG, "connectToSignallingServer: joined");
				isChannelReady = true;
			});
			client.on("log", args -> {
				for (Object aa : args) {
					Log.e(TAG, "connectToSignallingServer: " + String.valueOf(aa));
				}
			});
			// Two listeners are registered for "message" and both run for each message; this first
			// one only logs.
			client.on("message", args -> {
				Log.e(TAG, "connectToSignallingServer: got a message");
			});
			client.on("message", args -> {
				try {
					// Plain strings are control words, and only "startCon" acts; others, such as
					// the "bye" sent in onStop and onDestroy, fall through.
					if (args[0] instanceof String) {
						String message = (String) args[0];
						if (message.equals("startCon")) {
							maybeStart();
						}
					} else {
						JSONObject message = (JSONObject) args[0];
						Log.e(TAG, "connectToSignallingServer: got message " + message);

						if (message.getString("type").equals("offer")) {
							Log.e(TAG, "connectToSignallingServer: received an offer " + isInitiator + " " + isStarted);
							// The answering side may get an offer before its own startCon
							// handling, so it calls maybeStart to set isStarted; without the
							// initiator flag no offer of its own is made.
							if (!isInitiator && !isStarted) {
								maybeStart();
							}
							peerConnection.setRemoteDescription(new SimpleSdpObserver(), new SessionDescription(SessionDescription.Type.OFFER, message.getString("sdp")));
							doAnswer();
						} else if (message.getString("type").equals("answer") && isStarted) {
							peerConnection.setRemoteDescription(new SimpleSdpObserver(), new SessionDescription(SessionDescription.Type.ANSWER, message.getString("sdp")));
						} else if (message.getString("type").equals("candidate") && isStarted) {
							Log.e(TAG, "connectToSignallingServer: receiving candidates");
							// The constructor takes mid, m-line index and sdp in that order, which
							// matches the id, label and candidate keys sent from onIceCandidate.
							IceCandidate candidate = new IceCandidate(message.getString("id"), message.getInt("label"), message.getString("candidate"));
							peerConnection.addIceCandidate(candidate);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			});
			client.on("disconnect", args -> {
				Log.e(TAG, "connectToSignallingServer: disconnect");
			});
			socket.connect();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: the initiator gets "created" then "join", so isChannelReady is true; a later
	 * "startCon" sets isStarted and calls doCall, and any further call does nothing.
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
	 * Overloaded with the button handler sendMessage(View) below; this one emits a String or
	 * JSONObject on the socket's "message" event.
	 */
	private void sendMessage(Object message) {
		socket.emit("message", message);
	}

	private void startCon() {
		sendMessage("startCon");
	}

	private void doCall() {
		MediaConstraints sdpMediaConstraints = new MediaConstraints();
		// On success the offer becomes the local description and is sent as JSON with type
		// "offer", which the peer's handler turns into its remote description before answering.
		peerConnection.createOffer(new SimpleSdpObserver() {
			@Override
			public void onCreateSuccess(SessionDescription sessionDescription) {
				Log.e(TAG, "onCreateSuccess: ");
				peerConnection.setLocalDescription(new SimpleSdpObserver(), sessionDescription);
				JSONObject json = new JSONObject();
				try {
					json.put("type", "offer");
					json.put("sdp", sessionDescription.description);
					sendMessage(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, sdpMediaConstraints);
	}

	private void doAnswer() {
		// Mirrors doCall: the answer is set locally and sent with type "answer", which the
		// initiator applies only once isStarted is true.
		peerConnection.createAnswer(new SimpleSdpObserver() {
			@Override
			public void onCreateSuccess(SessionDescription sessionDescription) {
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
		}, new MediaConstraints());
	}

	/**
	 * Read incoming message, and check for file or string
	 * if file, '-i' followed by the file size
	 * if string, '-s string'
	 * @param inputBuffer the message buffer
	 */
	final void readIncomingMessage(ByteBuffer inputBuffer) {
		byte[] buffer;
		// An array-backed buffer gives its backing array directly; otherwise the remaining bytes
		// are copied out.
		if (inputBuffer.hasArray()) {
			buffer = inputBuffer.array();
		} else {
			buffer = new byte[inputBuffer.remaining()];
			inputBuffer.get(buffer);
		}

		// -i file size, "file size" : file incoming
		// -s message string: message string incoming

		if (!receivingFile) {
			// Decoded with the platform default charset, the same one sendMessage(View) uses to
			// encode, so both ends match on the same platform.
			final String text = new String(buffer, Charset.defaultCharset());
			// Two characters are needed for the prefix; anything shorter is dropped and leaves the
			// mode unchanged.
			if (text.length() < 2) {
				Log.e(TAG, "readIncomingMessage: message too short");
				return;
			}
			//check here if receiving a file, or a string message
			CharSequence charSequence = text.subSequence(0, 2);
			if (charSequence.equals("-i")) {
				//get file size from file message
				int announcedSize;
				try {
					// "-i150000" gives 150000, while "-i" alone or "-iabc" fails to parse and the
					// message is ignored.
					announcedSize = Integer.parseInt(text.substring(2, text.length()));
				} catch (NumberFormatException e) {
					Log.e(TAG, "readIncomingMessage: invalid file size");
					return;
				}
				// Sizes below zero or above ProgramWorker.MAX_FILE_SIZE are rejected, so no buffer
				// is allocated and text mode stays on.
				if (announcedSize < 0 || announcedSize > ca.fenvomex.atlys.worker.ProgramWorker.MAX_FILE_SIZE) {
					Log.e(TAG, "readIncomingMessage: invalid file size " + announcedSize);
					return;
				}
				incomingFileSize = announcedSize;
				// A size of zero is accepted; the next buffer then has zero room, so only an empty
				// buffer completes it and triggers the import.
				imageFileBytes = new byte[incomingFileSize];
				Log.e(TAG, "readIncomingMessage: incoming file size " + incomingFileSize);
				currentIndexPointer = 0;
				receivingFile = true;
			} else if (charSequence.equals("-s")) {
				//it is a string message, so show the string
				runOnUiThread(() -> {
					TextView remote_text = findViewById(R.id.remote_text);
					remote_text.setText(text.substring(2, text.length()));
				});
			}
		} else {
			//we are receiving a file, so keep on adding incoming bytes until we are equal to image file bytes
			int remainingBytes = incomingFileSize - currentIndexPointer;
			// A buffer larger than what is left is dropped whole, and the pointer stays put, so
			// file mode continues waiting for fitting chunks.
			if (buffer.length > remainingBytes) {
				Log.e(TAG, "readIncomingMessage: received more bytes than announced");
				return;
			}
			for (byte b : buffer) {
				imageFileBytes[currentIndexPointer++] = b;
			}

			// Example: size 150000 sent in chunks of 64000, 64000 and 22000 moves the pointer to
			// 64000, 128000 and 150000, and only the last one reaches this branch.
			if (currentIndexPointer == incomingFileSize) {
				//save to local storage
				Log.e(TAG, "readIncomingMessage: received all bytes");
				// Cleared before the import so the next buffer is parsed as text even if the
				// import throws.
				receivingFile = false;
				try {
					// The received bytes are imported under the room ID of the program chosen in
					// onCreate, and the result is reported to the user.
					boolean result = RealmBackupRestore.importDB(this, false, null, domainProgramMetaData.getRoomID(), imageFileBytes);

					String message;
					if (result){
						message = "Data successfully imported";
					} else {
						message = "Error importing data";
					}

					Message.message(this, message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * just a function to read our file into a byte array
	 */
	private byte[] readPickedFileAsBytes(File file, int sizeOfFile) {
		byte[] bytes = new byte[sizeOfFile];

		try {
			//read our file into a byte array
			BufferedInputStream reader = new BufferedInputStream(new FileInputStream(file));
			reader.read(bytes, 0, bytes.length);
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bytes;
	}

	/***
	 * Announce the file by sending its size, then send its bytes, as the program's worker does
	 */
	private void sendFile(int fileSize, byte[] fileBytes) {
		// Announcing the size and chunking the bytes are done by ProgramWorker.sendFile on this
		// activity's local channel.
		ca.fenvomex.atlys.worker.ProgramWorker.sendFile(localDataChannel, fileSize, fileBytes);
	}

	/**
	 * Encodes with the given charset and wraps the bytes without copying them again.
	 */
	public static ByteBuffer stringToByteBuffer(String msg, Charset charset){
		return ByteBuffer.wrap(msg.getBytes(charset)); };

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void sendMessage(View view) {
		Log.e(TAG, "Sending message");
		EditText editText = findViewById(R.id.text_input);
		String text = editText.getText().toString();
		if (!text.isEmpty()) {
			editText.setText("");
			// The "-s" prefix makes the receiver show this as text, and false marks the buffer as
			// non-binary.
			localDataChannel.send(new DataChannel.Buffer(stringToByteBuffer("-s" + text, Charset.defaultCharset()), false));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Send_File) {
			try {
				RealmProgramMetaData realmProgramMetaData = new RealmProgramMetaData(this);
				// The current program is packaged into a zip file whose full contents are read
				// into memory and sent through sendFile.
				File zipFile = realmProgramMetaData.packageProgram(domainProgramMetaData);

				byte[] fileBytes = Files.readAllBytes(zipFile.toPath());
				int fileSize = fileBytes.length;

				sendFile(fileSize, fileBytes);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences come from encrypted storage, and the editor is kept for later writes.
		preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
		editor = preferences.edit();
		String selectedTheme = preferences.getString(Constants.APP_THEME, "Light");
		selectedTheme.equals("Dark");

		setContentView(R.layout.activity_web_rtctesting);
		//BOTTOM NAV
		BottomNavigationView  botNav = findViewById(R.id.nav_view_bot_WebRTCTesting);
		NavView.populateBottomNav(getApplicationContext(),this,botNav);

		//TOP BAR 
		mTopToolbar = findViewById(R.id.toolbarWebRTCTesting);
		//NAVIGATION DRAWER
		drawerLayout = findViewById(R.id.activity_web_rtctesting);
		toggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
		drawerLayout.addDrawerListener(toggle);
		toggle.syncState();
		setSupportActionBar(mTopToolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);

			// The back arrow icon follows the saved theme, defaulting to the light one when no
			// theme is stored.
			if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
				getSupportActionBar().setHomeAsUpIndicator( androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_back_dark));
			} else {
				getSupportActionBar().setHomeAsUpIndicator( androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_back));
			}

			getSupportActionBar().setTitle("Testing");
		}

		//back button
		mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//NAV VIEW
		navigationView = findViewById(R.id.nav_view_WebRTCTesting);
		NavView.populateNav(getApplicationContext(),this,navigationView);


		//CHECK PREFERENCES FOR CRASH REPORT
		if (preferences.getBoolean(Constants.CRASH_REPORT, false) == true) {
			FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
		} else {
			FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
		}

		realmProgramMetaData = new RealmProgramMetaData(this);

		//just grab the first item we have; without one there is no room to join
		List<DomainProgramMetaData> programMetaDataList = realmProgramMetaData.getProgramAll("Group Fitness Challenge");
		// With no stored program there is no room to join; calling finish inside onCreate makes
		// Android skip onStart, so the connection code never runs with a null roomID.
		if (programMetaDataList.isEmpty()) {
			finish();
			return;
		}
		domainProgramMetaData = programMetaDataList.get(0);
		roomID = domainProgramMetaData.getRoomID();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
			getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback_dark, menu);
		} else {
			getMenuInflater().inflate(R.menu.top_nav_menu_with_feedback, menu);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected( MenuItem item) {
		int id = item.getItemId();

		// The drawer toggle gets the first chance at the item, so the home button opens the drawer
		// before feedback or default handling.
		if (toggle.onOptionsItemSelected(item)) {
			return true;
		}
		else if (id == R.id.navigation_feedback) {
			startActivity(new Intent(getApplicationContext(),HelpCenterActivity.class));
			return true;
		}


		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	@Override
	public void onStart() {
		// The socket connects first, then the factory and peer connection are built, and startCon
		// is emitted last, once peerConnection exists for the handlers that use it.
		connectToSignallingServer();
		initializePeerConnectionFactory();
		initializePeerConnections();

		startCon();
		super.onStart();
	}
	
	/**
	 * Leaves the room and releases the connection; onStart makes them anew.
	 */
	@Override
	public void onStop() {
		// socket is nulled here so onDestroy does not send a second "bye" or disconnect again.
		if (socket != null) {
			sendMessage("bye");
			socket.disconnect();
			socket = null;
		}
		// The channel, connection and factory are released in that order, and onStart builds all
		// three anew.
		localDataChannel.dispose();
		peerConnection.dispose();
		factory.dispose();
		// The flags are reset so the next onStart negotiates as if freshly started, even after a
		// failed or partial exchange.
		isInitiator = isChannelReady = isStarted = false;
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// socket is still non-null here only if onStop did not clear it.
		if (socket != null) {
			sendMessage("bye");
			socket.disconnect();
		}
		super.onDestroy();
	}

	/**
	 * Does the same as the Send_File branch of onClick: packages the current program and sends its
	 * bytes over the local channel.
	 */
	public void send() {
		try {
			RealmProgramMetaData realmProgramMetaData = new RealmProgramMetaData(this);
			File zipFile = realmProgramMetaData.packageProgram(domainProgramMetaData);

			byte[] fileBytes = Files.readAllBytes(zipFile.toPath());
			int fileSize = fileBytes.length;

			sendFile(fileSize, fileBytes);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Observer of the local data channel: messages on it are read like those of the remote one.
	 */
	public static class LocalDataChannelObserver implements DataChannel.Observer {
		public final WebRTCTesting2Activity activity;

		public LocalDataChannelObserver(WebRTCTesting2Activity activity) {
			this.activity = activity;
		}

		public void onBufferedAmountChange(long l) {
		}

		public void onMessage(DataChannel.Buffer buffer) {
			activity.readIncomingMessage(buffer.data);
		}

		public void onStateChange() {
			// Reports the state of the activity's local channel, which can change as the
			// connection opens or closes.
			Log.e(activity.TAG, "onStateChange: " + activity.localDataChannel.state().toString());
		}
	}
}
