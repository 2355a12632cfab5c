package com.sec.android.app.mv.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.SUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The server phone shares its video: clients on TCP 7070 get the URL and every command. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void ports() throws Exception {
        // TCP 7070 is fixed in the app: wait while another run on this machine holds it
        for (int i = 0; i < 600 && !bindable(); i++) {
            Thread.sleep(100);
        }
        System.setProperty("chord.ports", "37440-37447");
    }

    @After
    public void stopSharing() throws Exception {
        SUtils.getInstance().stopSharePlay(); // closes the server socket and quits the engine's thread
        for (int i = 0; i < 50 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("MVUtilHandlerThread")); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean bindable() {
        try (java.net.ServerSocket s = new java.net.ServerSocket(7070)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A client phone as the wire sees it: "id%type%args%" Strings over object streams. */
    static class Peer implements AutoCloseable {
        final Socket socket;
        final ObjectOutputStream out;
        final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();
        volatile boolean answer = true;
        volatile int id = -1;
        volatile int keepAlives = 0;

        Peer(String name) throws Exception {
            Socket s = null;
            for (int i = 0; s == null; i++) {
                try {
                    s = new Socket("127.0.0.1", 7070);
                } catch (IOException e) {
                    if (i > 50) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
            socket = s;
            out = new ObjectOutputStream(s.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        Object o = in.readObject();
                        if (!(o instanceof String)) {
                            continue; // the device list after a 21
                        }
                        String[] u = ((String) o).split("%");
                        int type = Integer.parseInt(u[1]);
                        if (type == 10) { // the server's initial info: our id; answer with our display
                            id = Integer.parseInt(u[2]);
                            send(id + "%22%720%1280%320%320%0%" + name + "%");
                        } else if (answer && (type <= 4 || type == 31)) { // handled, as a client answers
                            send(id + "%14%" + type + "%");
                        }
                        if (type == 31) {
                            keepAlives++;
                        }
                        if (type != 8) { // the master clock comes every second
                            got.add((String) o);
                        }
                    }
                } catch (Exception e) {
                    got.add("closed");
                }
            });
            t.setDaemon(true);
            t.start();
        }

        synchronized void send(String m) throws IOException {
            out.writeObject(m);
            out.flush();
        }

        /** The next message of the type (skipping others), idling the main looper while waiting. */
        String await(int type) throws Exception {
            for (int i = 0; i < 100; i++) {
                String m = got.poll(50, TimeUnit.MILLISECONDS);
                if (m != null && (m.equals("closed") || m.split("%")[1].equals(String.valueOf(type)))) {
                    return m;
                }
                idle();
            }
            return null;
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    @Test
    public void clientGetsTheUrlAndFollowsTheServer() throws Exception {
        File folder = tmp.newFolder("Movies");
        Files.write(new File(folder, "a.mp4").toPath(), "the server's video".getBytes());
        Host.media(folder);
        Host.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Host.codecs();
        Host.services();
        Intent i = new Intent(Host.app(), ShareVideo.class)
                .putExtra("uri", "content://media/external/video/media/1").putExtra("DeviceName", "Phone A");
        ShareVideo a = Robolectric.buildActivity(ShareVideo.class, i).setup().get();
        Host.surfaces(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        try (Peer b = new Peer("Phone B")) {
            String url = b.await(18).split("%")[2];
            assertTrue(url, url.startsWith("sshttp://127.0.0.1:"));
            try (InputStream in = new URL(url.replace("sshttp://", "http://")).openStream()) {
                assertArrayEquals("the server's video".getBytes(), in.readAllBytes());
            }
            b.send(b.id + "%9%7%"); // ready: the server starts both
            assertEquals(b.id + "%3%", b.await(3));
            assertTrue(a.mServiceUtil.isPlaying());
            assertEquals(2, SUtils.getInstance().getDeviceSize());

            a.mServiceUtil.pause();
            assertEquals(b.id + "%1%", b.await(1));
            a.mServiceUtil.start();
            assertEquals(b.id + "%3%", b.await(3));
            a.mServiceUtil.seekTo(30000);
            assertEquals(b.id + "%4%30000%", b.await(4));
        }
        for (int n = 0; n < 50 && SUtils.getInstance().getDeviceSize() > 1; n++) {
            Thread.sleep(50);
        }
        assertEquals(1, SUtils.getInstance().getDeviceSize()); // the client that left is dropped
        try (Peer c = new Peer("Phone C")) { // and the server goes on
            assertTrue(c.await(18).contains("sshttp://127.0.0.1:"));
        }
    }

    /** The server without its screen: the sharing engine alone, as ShareVideo starts it. */
    private static void startServer() {
        SUtils.getInstance().setOnMessageListener(null);
        SUtils.getInstance().setGUIHandler(null);
        SUtils.getInstance().setUtils(null, null);
        SUtils.getInstance().setShareVideoData(Host.app(), "Phone A", null);
        SUtils.getInstance().startSharePlay();
    }

    @Test
    public void aFifthClientIsTurnedAway() throws Exception {
        startServer();
        Peer[] peers = new Peer[4];
        for (int i = 0; i < 4; i++) {
            peers[i] = new Peer("Phone " + i);
            assertTrue(peers[i].await(18) != null);
        }
        try (Peer fifth = new Peer("Phone 5")) {
            String end = fifth.await(19);
            assertEquals(fifth.id + "%19%3001%", end);
        }
        assertEquals(5, SUtils.getInstance().getDeviceSize());
        for (Peer p : peers) {
            assertFalse(p.got.toString().contains("%19%"));
            p.close();
        }
    }

    @Test
    public void clientsSilentForThreeKeepAlivesAreDropped() throws Exception {
        startServer();
        Peer a = new Peer("A");
        a.await(18);
        Peer b = new Peer("B");
        b.await(18);
        Peer c = new Peer("C");
        c.await(18);
        // each join sends a keep-alive to all; all three have been answered
        for (int i = 0; i < 100 && (a.keepAlives < 3 || b.keepAlives < 2 || c.keepAlives < 1); i++) {
            Thread.sleep(20);
        }
        a.answer = false;
        b.answer = false;
        Thread.sleep(200);
        for (int s = 0; s < 60 && !(a.got.toString().contains("%19%") && b.got.toString().contains("%19%")); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(30);
        }
        assertEquals(a.id + "%19%3000%", a.await(19));
        assertEquals(b.id + "%19%3000%", b.await(19));
        assertFalse(c.got.toString().contains("%19%"));
        assertEquals(2, SUtils.getInstance().getDeviceSize());
        a.close();
        b.close();
        c.close();
    }

    @Test
    public void messagesAreParsedByTypeAndSeeksWaitForTheAnswer() throws Exception {
        startServer();
        try (Peer p = new Peer("Phone B")) {
            p.send("hello"); // no type: skipped, the connection stays
            p.send("1%99%"); // unknown type: skipped
            assertTrue(p.await(18) != null);
            p.answer = false;
            SUtils.getInstance().shareVideoSeekTo(10000);
            SUtils.getInstance().shareVideoSeekTo(20000);
            SUtils.getInstance().shareVideoSeekTo(30000);
            assertEquals(p.id + "%4%10000%", p.await(4));
            Thread.sleep(300);
            assertFalse(p.got.toString().contains("%4%"));
            p.send(p.id + "%14%4%"); // the seek is done: only the last queued one follows
            assertEquals(p.id + "%4%30000%", p.await(4));
            Thread.sleep(300);
            assertFalse(p.got.toString().contains("%4%"));
        }
    }
}
