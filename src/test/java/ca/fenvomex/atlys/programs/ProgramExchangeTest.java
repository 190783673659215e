/*
 * Exercises the peer exchange end to end against a local SignallingServer. setUp picks a free
 * port, stores the server URL in preferences, starts the database and opens ProgramStartActivity
 * so that metadata for PROGRAM exists; the tests then use its room ID. A TestPeer joins that room
 * and trades text ("-s" prefix), size announcements ("-i" prefix) and files with either
 * ProgramWorker or the test screen. waitFor polls while idling the main looper, which lets
 * callbacks posted to the main thread run. tearDown closes any peer and stops the server.
 */
package ca.fenvomex.atlys.programs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.activities.DashboardActivity;
import ca.fenvomex.atlys.activities.ProgramStartActivity;
import ca.fenvomex.atlys.activities.WebRTCTesting2Activity;
import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmBackupRestore;
import ca.fenvomex.atlys.data.dao.RealmProgramMetaData;
import ca.fenvomex.atlys.data.model.DomainFitnessChallenge;
import ca.fenvomex.atlys.data.model.DomainProgramMetaData;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.worker.ProgramWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.socket.client.Socket;
import standin.signalling.SignallingServer;

/** The program's peer exchange (text and file) over the signalling server and a data channel. */
@RunWith(RobolectricTestRunner.class)
public class ProgramExchangeTest {

    /**
     * Passed as the "name" extra to the start screen and then used to look up that program's
     * metadata.
     */
    private static final String PROGRAM = "Group Fitness Challenge";
    private SignallingServer server;
    private TestPeer peer;
    private Context context;
    private DomainProgramMetaData program;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed again before the
        // server binds that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new SignallingServer(port);
        // Set before any activity or worker is built, so anything reading this key sees the local
        // server's URL.
        PreferenceMethods.setStringPref(context, ProgramWorker.SIGNALLING_SERVER, server.url());
        // The screens before this one (dashboard, program setup) have started the database.
        RealmBackupRestore.startRealm(context, PreferenceMethods.getEncryptedSharedPreferences(context));
        // setup() drives the start screen through create, start and resume. The get(0) below
        // relies on that having stored metadata for PROGRAM and throws if none exists.
        Robolectric.buildActivity(ProgramStartActivity.class, new Intent().putExtra("name", PROGRAM)).setup();
        program = new RealmProgramMetaData(context).getProgramAll(PROGRAM).get(0);
    }

    @After
    public void tearDown() {
        // Some tests never create a peer, so it can still be null here.
        if (peer != null) {
            peer.close();
        }
        server.stop();
    }

    private static DomainFitnessChallenge day(String nickname, double steps) {
        DomainFitnessChallenge row = new DomainFitnessChallenge();
        // A random UUID id keeps rows from different calls from ever replacing each other on
        // copyToRealmOrUpdate.
        row.setId(UUID.randomUUID().toString());
        row.setNickname(nickname);
        row.setDateDay(new Date());
        row.setSumSteps(steps);
        return row;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries up to 600 times at 100 ms each, roughly 60 seconds, and idles the main looper on
        // every pass. If the condition is still false at the end, the assertion fails.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A realm file encrypted with the room ID, as a peer's packaged program is. */
    private File packaged(String name, DomainFitnessChallenge row) {
        // Uses the same key (the room ID's bytes) and schema version 29 that the test later uses
        // to open the file the app sends.
        RealmConfiguration config = new RealmConfiguration.Builder().name(name)
                .encryptionKey(program.getRoomID().getBytes()).schemaVersion(29).build();
        Realm realm = Realm.getInstance(config);
        realm.beginTransaction();
        // A null row produces an empty but valid realm file.
        if (row != null) {
            realm.copyToRealmOrUpdate(row);
        }
        realm.commitTransaction();
        // The path is read before close, and the file stays on disk after the realm is closed.
        String path = realm.getPath();
        realm.close();
        return new File(path);
    }

    private static long count(String nickname) {
        // Counts rows in the app's default database, where imported rows end up.
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.where(DomainFitnessChallenge.class).equalTo("nickname", nickname).findAll().size();
        } finally {
            realm.close();
        }
    }

    @Test
    public void workerExchangesPackagedDataWithThePeer() throws Exception {
        BasicRealm.basicInsertSync(day("you", 4321));
        byte[] peerPackage = Files.readAllBytes(packaged("peer.realm", day("Friend", 1234)).toPath());
        peer = new TestPeer(server.url(), program.getRoomID());
        // The peer has to have created the room before the worker joins it.
        waitFor(() -> peer.created);

        // Built as WorkManager builds a worker for the SYNC button's request, and run on a
        // background executor as WorkManager runs it.
        ExecutorService background = Executors.newSingleThreadExecutor();
        Data input = new Data.Builder().putString("roomID", program.getRoomID()).build();
        // The single background executor serves as both the work executor and the task executor.
        // The progress and foreground updaters are stubs that return null.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), input,
                Collections.singletonList("ProgramWorker" + program.getRoomID()), new WorkerParameters.RuntimeExtras(),
                0, background, new WorkManagerTaskExecutor(background), WorkerFactory.getDefaultWorkerFactory(),
                (c, id, data) -> null, (c, id, info) -> null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(context, ProgramWorker.class.getName(), parameters);
        // doWork is called directly on the background thread, and its Result is checked at the
        // end.
        Future<ListenableWorker.Result> result = background.submit(((ProgramWorker) worker)::doWork);

        // Sending only starts once the data channel is open.
        waitFor(peer::open);
        peer.sendFile(peerPackage);
        // The peer's "Friend" row showing up locally shows that the sent package was decrypted and
        // imported.
        waitFor(() -> count("Friend") == 1);
        waitFor(() -> peer.receivedFile() != null);

        // What the app sent is its own rows under its nickname, encrypted with the room ID.
        File received = new File(context.getFilesDir(), "received.realm");
        // The bytes are written into the files directory, where a Realm named "received.realm" is
        // then opened.
        Files.write(received.toPath(), peer.receivedFile());
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("received.realm")
                .encryptionKey(program.getRoomID().getBytes()).schemaVersion(29).build());
        // copyFromRealm detaches the rows so they can still be read after close.
        List<DomainFitnessChallenge> rows = realm.copyFromRealm(realm.where(DomainFitnessChallenge.class).findAll());
        realm.close();
        // Exactly one row, with 4321 steps, means the package held the app's own row and not the
        // imported Friend row.
        assertEquals(1, rows.size());
        assertEquals(program.getUser(), rows.get(0).getNickname());
        assertEquals(4321, rows.get(0).getSumSteps(), 0);
        // The worker has to finish successfully within 60 seconds.
        assertEquals(ListenableWorker.Result.success(), result.get(60, TimeUnit.SECONDS));
        background.shutdownNow();
    }

    @Test
    public void longPressOnTheDashboardToolbarOpensTheTestScreen() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The long press is expected to start the test screen, which shows up as the next started
        // activity.
        dashboard.findViewById(R.id.toolbarDash).performLongClick();
        assertEquals(WebRTCTesting2Activity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void testScreenExchangesTextWithThePeer() throws Exception {
        peer = new TestPeer(server.url(), program.getRoomID());
        waitFor(() -> peer.created);
        WebRTCTesting2Activity screen = Robolectric.buildActivity(WebRTCTesting2Activity.class).setup().get();
        waitFor(peer::open);

        // The "-s" prefix marks text; the screen shows it with the prefix removed.
        peer.send("-shello from the peer");
        TextView remote = screen.findViewById(R.id.remote_text);
        waitFor(() -> remote.getText().toString().equals("hello from the peer"));

        ((EditText) screen.findViewById(R.id.text_input)).setText("hi");
        // sendMessage takes the clicked view, which it does not need here, so null is passed; the
        // text "hi" should reach the peer as "-shi".
        screen.sendMessage(null);
        waitFor(() -> peer.received.stream().anyMatch(b -> new String(b).equals("-shi")));
        assertNotNull(screen.localDataChannel);

        // Send File: the announced size, then the packaged program's bytes
        screen.findViewById(R.id.Send_File).performClick();
        waitFor(() -> peer.receivedFile() != null);
        assertTrue(peer.receivedFile().length > 0);

        // a size no buffer can hold is refused; text after a received file shows again
        peer.send("-i" + Integer.MAX_VALUE);
        peer.sendFile("abc".getBytes());
        peer.send("-safter the file");
        waitFor(() -> remote.getText().toString().equals("after the file"));
    }

    @Test
    public void testScreenLeavesTheRoomWhenStoppedAndJoinsAgainWhenStarted() throws Exception {
        ActivityController<WebRTCTesting2Activity> controller = Robolectric.buildActivity(WebRTCTesting2Activity.class).setup();
        // The first socket is kept so it can be checked after stop. After start, the controller's
        // current socket is checked instead, since it may be a different object.
        Socket first = controller.get().socket;
        waitFor(first::connected);
        controller.pause().stop();
        waitFor(() -> !first.connected());
        controller.start();
        waitFor(() -> controller.get().socket.connected());
    }

    @Test
    public void testScreenWithoutAProgramCloses() {
        Realm realm = Realm.getDefaultInstance();
        // Deleting all program metadata leaves the screen with no program; create() alone is
        // enough for it to begin finishing.
        realm.executeTransaction(r -> r.delete(DomainProgramMetaData.class));
        realm.close();
        assertTrue(Robolectric.buildActivity(WebRTCTesting2Activity.class).create().get().isFinishing());
    }
}
