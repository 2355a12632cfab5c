/*
 * Robolectric tests of sharing over TCP port 7070, with real sockets and threads running beside
 * the main looper. Messages are "id%type%args%" strings. Wire plays the remote peer:
 * Wire.client(name) joins the server, send writes a message, and await(type) returns a received
 * message of that type. Server tests start the engine held by the SUtils singleton, either through
 * ShareVideo or through startServer. The singleton and the port persist between tests, so tearDown
 * stops sharing and waits for the engine thread to exit, and servers are started only after a bind
 * check on 7070. until polls a condition while the looper clock advances.
 */
package com.sec.android.app.mv.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.chord.SchordManager;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.multivision.MVCommunicator;
import com.sec.android.app.mv.player.multivision.chord.ChordService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Sharing over TCP 7070: "id%type%args%" Strings on object streams between the server and its clients. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void ports() throws Exception {
        // A port range distinct from the 37460-37467 range ReceiversTest sets.
        System.setProperty("chord.ports", "37440-37447");
        Host.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopSharing() throws Exception {
        System.clearProperty("chord.ports");
        SUtils.getInstance().stopSharePlay(); // the server closes its socket and quits its engine thread
        // Waits at most 50 × 100 ms = 5 s for MVUtilHandlerThread to end, then gives up without
        // failing.
        for (int i = 0; i < 50 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("MVUtilHandlerThread")); i++) {
            Thread.sleep(100);
        }
    }

    private static ServerSocket bind7070() throws Exception {
        // A bind followed by close, done before a server starts or a test listens, shows the port
        // can be taken.
        return Wire.retry(() -> new ServerSocket(7070));
    }

    private static void tap(View v) {
        // A down and an up at (1, 1) make one tap; idling afterwards runs the click handler before
        // the caller checks anything.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (bounded) for a condition, running the main looper meanwhile. */
    private static boolean until(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 100 ms of looper time plus 20 ms of real sleep, about 10 s on the
        // clock; the condition is read once more after the loop, so a success in the last round
        // still counts.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    @Test
    public void serverSendsItsUrlAndCommandsAndDropsAClientThatLeaves() throws Exception {
        File folder = tmp.newFolder("Movies");
        // The HTTP read below must return exactly these bytes.
        Files.write(new File(folder, "a.mp4").toPath(), "the server's video".getBytes());
        Host.media(folder);
        Host.codecs();
        Host.services();
        bind7070().close();
        Intent i = new Intent(Host.app(), ShareVideo.class)
                .putExtra("uri", "content://media/external/video/media/1").putExtra("DeviceName", "Phone A");
        ActivityController<ShareVideo> screen = Robolectric.buildActivity(ShareVideo.class, i).setup();
        ShareVideo a = screen.get();
        Host.surfaces(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String ownIp = new SchordManager(Host.app()).getIp(); // this phone's address on the channel

        try (Wire b = Wire.client("Phone B")) {
            // The third field of the type 18 message is the URL: "id%18%url%" splits into [id, 18,
            // url].
            String url = b.await(18).split("%")[2];
            assertTrue(url, url.startsWith("sshttp://" + ownIp + ":"));
            // The sshttp scheme is swapped for http so that java.net.URL can open it.
            try (InputStream in = new URL(url.replace("sshttp://", "http://")).openStream()) {
                assertArrayEquals("the server's video".getBytes(), in.readAllBytes());
            }
            b.send(b.id + "%9%7%"); // the client is ready: the server plays and resumes it
            assertEquals(b.id + "%3%", b.await(3));
            assertTrue(a.mServiceUtil.isPlaying());
            // The count is 2: the server and one client.
            assertEquals(2, SUtils.getInstance().getDeviceSize());

            // Each pause tap sends the client type 1 or type 3, following the playing state.
            tap(a.findViewById(R.id.videoplayer_btn_pause));
            assertEquals(b.id + "%1%", b.await(1));
            assertFalse(a.mServiceUtil.isPlaying());
            tap(a.findViewById(R.id.videoplayer_btn_pause));
            assertEquals(b.id + "%3%", b.await(3));
            // A seek sends type 4 with the position in milliseconds.
            a.mServiceUtil.seekTo(30000); // as a drag of the progress bar ends
            assertEquals(b.id + "%4%30000%", b.await(4));
        }
        // Once Phone B's Wire is closed, the count falls back to 1.
        assertTrue(until(() -> SUtils.getInstance().getDeviceSize() == 1)); // the client that left is dropped
        try (Wire c = Wire.client("Phone C")) { // and the server goes on
            assertTrue(c.await(18).contains("sshttp://" + ownIp + ":"));
            screen.pause().stop().destroy(); // the server leaves: the client is told
            // A server that leaves sends 19 with 3000, the same argument dropped clients get; a
            // turned-away fifth client gets 3001.
            assertEquals(c.id + "%19%3000%", c.await(19));
        }
    }

    @Test
    public void clientPlaysTheServersUrlAndFollowsItsCommands() throws Exception {
        List<DataSource> played = new CopyOnWriteArrayList<>();
        // Records every data source the player opens, each reported as Host.DURATION_MS long.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(Host.DURATION_MS, 0);
        });
        Host.streams();
        Host.services();
        String url = "sshttp://127.0.0.1:4563/external/video/media/1";
        Wire[] server = new Wire[1];
        try (ServerSocket listen = bind7070()) {
            Thread t = new Thread(() -> { // the server phone's side of the handshake: 10, then 22, then 18
                try {
                    Wire w = new Wire(listen.accept(), null);
                    w.send("1%10%1%0%");
                    // The client's type 22 must arrive before the URL is sent.
                    assertNotNull(w.await(22));
                    w.send("1%18%" + url + "%");
                    server[0] = w;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            t.start();
            Intent i = new Intent(Host.app(), ShareVideo.class).setData(Uri.parse("rtsp://multivision"))
                    .putExtra("ServerIP", "127.0.0.1").putExtra("DeviceName", "Phone B");
            ShareVideo b = Robolectric.buildActivity(ShareVideo.class, i).setup().get();
            // The join is bounded at 5 s; if the handshake failed, server[0] stays null and the
            // test fails below.
            t.join(5000);
            Host.surfaces(b);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Wire w = server[0];
            // The first type 9 from the client carries 2, and the player has opened the http form
            // of the URL.
            assertEquals("1%9%2%", w.await(9)); // prepared
            assertTrue(played.contains(DataSource.toDataSource("http://127.0.0.1:4563/external/video/media/1")));

            // A seek to 5000 is answered in three messages: type 14 naming type 4 as done, then 9
            // with 8, then 9 with 7.
            w.send("1%4%5000%");
            assertEquals("1%14%4%", w.await(14));
            assertEquals("1%9%8%", w.await(9)); // buffering, as a streaming player does after a seek,
            assertEquals("1%9%7%", w.await(9)); // then ready again: what the server waits for to play
            assertTrue(until(() -> b.mServiceUtil.getCurrentPosition() == 5000));
            // Type 3 is answered with 9%3 and starts playback; type 1 is answered with 9%4 and
            // pauses.
            w.send("1%3%");
            assertEquals("1%9%3%", w.await(9));
            assertTrue(until(() -> b.mServiceUtil.isPlaying()));
            w.send("1%1%");
            assertEquals("1%9%4%", w.await(9));
            assertTrue(until(() -> !b.mServiceUtil.isPlaying()));
            // over Chord, the title of a video named "%" leaves no field after the type, and a
            // message without a type is skipped: the screen goes on
            b.onReceiveMessage("node", ChordService.CHORD_OPEN_CHANNEL, "301%%%");
            b.onReceiveMessage("node", ChordService.CHORD_OPEN_CHANNEL, "hello");
            w.send("1%19%3000%"); // the server ends sharing: the client hangs up
            // await(-1) returns "closed" once the client has hung up.
            assertEquals("closed", w.await(-1));
        }
    }

    /** The server's sharing engine alone, as ShareVideo starts it, without the player screen. */
    private static void startServer() throws Exception {
        // The listener, GUI handler and utils are all set to null before the share data is set and
        // sharing is started.
        SUtils.getInstance().setOnMessageListener(null);
        SUtils.getInstance().setGUIHandler(null);
        SUtils.getInstance().setUtils(null, null);
        bind7070().close();
        SUtils.getInstance().setShareVideoData(Host.app(), "Phone A", null);
        SUtils.getInstance().startSharePlay();
    }

    @Test
    public void aFifthClientIsTurnedAway() throws Exception {
        startServer();
        Wire[] four = new Wire[4];
        for (int i = 0; i < 4; i++) {
            four[i] = Wire.client("Phone " + i);
            assertNotNull(four[i].await(18));
        }
        try (Wire fifth = Wire.client("Phone 5")) {
            String end = fifth.await(19);
            assertEquals(fifth.id + "%19%3001%", end);
        }
        // The server's count is 5 after the refusal.
        assertEquals(5, SUtils.getInstance().getDeviceSize());
        for (Wire w : four) {
            // None of the four kept clients was sent an end message.
            assertFalse(w.got.toString().contains("%19%"));
            w.close();
        }
    }

    @Test
    public void clientsSilentForThreeKeepAlivesAreDropped() throws Exception {
        startServer();
        Wire a = Wire.client("A");
        a.await(18);
        Wire b = Wire.client("B");
        b.await(18);
        Wire c = Wire.client("C");
        c.await(18);
        // each join sent a keep-alive to all present, and each was answered
        for (int i = 0; i < 100 && (a.keepAlives < 3 || b.keepAlives < 2 || c.keepAlives < 1); i++) {
            Thread.sleep(20);
        }
        // The targets 3, 2 and 1 follow from join order: A was present for three joins, B for two,
        // C for one. After this, only C keeps answering.
        a.answer = false;
        b.answer = false;
        Thread.sleep(200);
        // At most 60 rounds of 500 ms is 30 s of clock, more than three 7 s keep-alive periods.
        for (int s = 0; s < 60 && !(a.got.toString().contains("%19%") && b.got.toString().contains("%19%")); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // keep-alive every 7 s
            Thread.sleep(30);
        }
        assertEquals(a.id + "%19%3000%", a.await(19));
        assertEquals(b.id + "%19%3000%", b.await(19));
        assertFalse(c.got.toString().contains("%19%"));
        // Only the server and C remain.
        assertEquals(2, SUtils.getInstance().getDeviceSize());
        a.close();
        b.close();
        c.close();
    }

    @Test
    public void aClientCutOffEndsItsReaderOnTheServer() throws Exception {
        // The threads that exist before the server starts, so only MVCommunicator threads created
        // later are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        startServer();
        Wire b = Wire.client("Phone B");
        assertNotNull(b.await(18));
        // SO_LINGER with a timeout of 0 makes close send a TCP reset instead of a normal close.
        b.socket.setSoLinger(true, 0);
        b.close(); // a reset, as when the phone's app is killed
        assertTrue(until(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof MVCommunicator && !before.contains(t))));
    }

    @Test
    public void messagesAreReadByTypeAndASeekWaitsForItsAnswer() throws Exception {
        startServer();
        try (Wire p = Wire.client("Phone B")) {
            p.send("hello"); // no type: skipped, the connection stays
            p.send("1%99%"); // unknown type: skipped
            assertNotNull(p.await(18));
            p.answer = false;
            SUtils.getInstance().shareVideoSeekTo(10000);
            SUtils.getInstance().shareVideoSeekTo(20000);
            SUtils.getInstance().shareVideoSeekTo(30000);
            assertEquals(p.id + "%4%10000%", p.await(4));
            // While the 10000 seek is unanswered, no further type 4 goes out.
            Thread.sleep(300);
            assertFalse(p.got.toString().contains("%4%"));
            p.send(p.id + "%14%4%"); // that seek is done: only the last one asked for follows
            assertEquals(p.id + "%4%30000%", p.await(4));
            Thread.sleep(300);
            assertFalse(p.got.toString().contains("%4%"));
        }
    }
}
