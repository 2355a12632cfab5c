package com.sec.android.app.mv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.multivision.MVUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Phone A runs the app as share play server; the other phones are plain sockets speaking the
 * share play wire protocol ("id%type%args%" strings over object streams), as the app's clients do.
 * Phone A's screen is 320 px wide at 160 dpi (2.0 in), its video 1280 x 720.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiVisionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<Phone> phones = new ArrayList<>();
    private ActivityController<ShareVideo> server;

    @Before
    public void setUp() throws Exception {
        System.setProperty("chord.ports", "37480-37487");
        for (int i = 0; i < 600; i++) { // the port is fixed; wait while another run holds it
            try (ServerSocket free = new ServerSocket(MVUtil.PORT)) {
                break;
            } catch (IOException busy) {
                Thread.sleep(200);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.pause().stop().destroy(); // stops sharing
        }
        for (int i = 0; i < 50 && serverSocket() != null && !serverSocket().isClosed(); i++) {
            Thread.sleep(100);
        }
        for (Phone p : phones) {
            p.close();
        }
    }

    @Test
    public void switchToMultiVisionSplitsThePictureAcrossBothPhones() throws Exception {
        ShareVideo a = startServer();
        Phone b = phone("Phone B", 1080, 1920, 480); // 2.25 in wide

        tap(a.getMainVideoView()); // shows the controllers and the action bar
        shadowOf((View) a.mVideoActionBar.findViewById(R.id.setting_playing_switch)).checkedPerformClick();

        // A left (1), B right (2): 2.0 / 4.25 of 1280 is 602. B's picture height shrinks to A's:
        // 2250 / 2529 thousandths of an inch.
        assertEquals("1%11%602%0%1280%720%2%889%2%", b.await(11));
        assertTrue(b.all.contains("1%25%2%")); // B plays the right channel
        assertTrue(logged("setWindowCrop l:0 t:0 r:602 b:720"));
        assertEquals(Arrays.asList("1"), texts(a.mNumberingView));

        a.onOptionsItemSelected(new RoboMenuItem(108)); // "View participants"
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Phone A", "Screen 1", "Phone B", "Screen 2"),
                texts(shadowOf(Host.app()).getLatestPopupWindow().getContentView()));

        tap(a.getMainVideoView());
        shadowOf((View) a.mTitleController.findViewById(R.id.volume_btn)).checkedPerformClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(Arrays.asList("Master volume ", "Phone A Left", "Phone B Right"), texts(dialog));
        List<SeekBar> bars = new ArrayList<>();
        for (View v : Host.views(dialog)) {
            if (v instanceof SeekBar) {
                bars.add((SeekBar) v);
            }
        }
        drag(bars.get(2), 0.75f);
        assertEquals("1%28%" + bars.get(2).getProgress() + "%", b.await(28));
        drag(bars.get(1), 0.5f);
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        for (int i = 0; i < 50 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) != bars.get(1).getProgress(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(bars.get(1).getProgress(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void threePhonesGetSlicesByWidthAndTheShortestSetsTheHeight() throws Exception {
        ShareVideo a = startServer();
        Phone b = phone("Phone B", 1080, 1920, 480); // 2.25 in wide
        Phone c = phone("Phone C", 720, 1280, 480); // 1.5 in wide, shortest picture
        tap(a.getMainVideoView());
        shadowOf((View) a.mVideoActionBar.findViewById(R.id.setting_playing_switch)).checkedPerformClick();

        // C (1) | A (2) | B (3) over 5.75 in: edges at 1.5 and 3.5 in, 333 and 779 of 1280 px.
        assertEquals("2%11%0%0%333%720%3%1000%1%", c.await(11));
        assertEquals("1%11%779%0%1280%720%3%667%3%", b.await(11));
        assertTrue(logged("setWindowCrop l:333 t:0 r:779 b:720"));
        assertEquals(861, SUtils.getInstance().getMeasuredHeightRatio());
        assertTrue(b.all.contains("1%25%2%") && c.all.contains("2%25%1%")); // right and left
    }

    @Test
    public void swipeAcrossJoinsOnlyWithin50To500MsAndAShakeLeaves() throws Exception {
        SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ShareVideo a = startServer();
        Phone b = phone("Phone B", 1080, 1920, 480);

        for (int gapMs : new int[] {30, 600}) {
            swipeLeftFromBOntoA(b, a, gapMs);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // unmatched swipes expire
        }
        Thread.sleep(300);
        assertTrue(SUtils.getInstance().isSingleVisionMode());
        assertFalse(b.all.toString().contains("%11%"));

        swipeLeftFromBOntoA(b, a, 200);
        assertEquals("1%11%602%0%1280%720%2%889%2%", b.await(11)); // B joins on A's right

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0, 0, 9}).build());
        Thread.sleep(200); // the shake rule samples by wall clock
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {60, 40, 9}).build());
        assertEquals("1%12%", b.await(12)); // back to the whole picture
        for (int i = 0; i < 50 && !SUtils.getInstance().isSingleVisionMode(); i++) {
            Thread.sleep(20);
        }
        assertTrue(SUtils.getInstance().isSingleVisionMode());
    }

    /** B's finger leaves B's screen going left (B's swipe reaches the server first), then crosses A. */
    private void swipeLeftFromBOntoA(Phone b, ShareVideo a, int gapMs) throws Exception {
        MVUtil mv = ReflectionHelpers.getField(SUtils.getInstance(), "mMVUtil");
        int seen = count("MSG_REQUEST_MV_JOIN TouchInfo id : 1");
        b.send(b.id + "%17%0%" + (SystemClock.elapsedRealtime() - mv.getSystemTimeBase()) + "%");
        for (int i = 0; i < 100 && count("MSG_REQUEST_MV_JOIN TouchInfo id : 1") == seen; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(gapMs));
        View v = a.getMainVideoView();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShareVideo startServer() throws Exception {
        Host.media(Host.videos(tmp.newFolder("Movies"), "a.mp4"));
        Host.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Host.codecs();
        Host.services();
        Intent i = new Intent(Host.app(), ShareVideo.class)
                .putExtra("uri", "content://media/external/video/media/1").putExtra("DeviceName", "Phone A");
        server = Robolectric.buildActivity(ShareVideo.class, i).setup();
        ShareVideo a = server.get();
        Host.surfaces(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.videoSize(1280, 720);
        for (int n = 0; n < 50 && serverSocket() == null; n++) {
            Thread.sleep(100);
        }
        assertTrue("port " + MVUtil.PORT + " is held by another process", serverSocket() != null);
        return a;
    }

    private Phone phone(String name, int width, int height, int dpi) throws Exception {
        Phone p = new Phone(name, width, height, dpi);
        phones.add(p);
        p.await(18); // the content URL: the server has taken the phone in
        p.await(21);
        p.await(31); // sent after the server told its screen of the new phone
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    private static ServerSocket serverSocket() {
        return ReflectionHelpers.getStaticField(MVUtil.class, "mServerSocket");
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : Host.views(root)) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    private static int count(String message) {
        int n = 0;
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            n += l.msg.startsWith(message) ? 1 : 0;
        }
        return n;
    }

    private static boolean logged(String message) {
        return count(message) > 0;
    }

    /** A client phone: takes its id, answers keep-alives and collects what the server sends. */
    static class Phone implements AutoCloseable {
        final BlockingQueue<String> got = new LinkedBlockingQueue<>();
        final List<String> all = new CopyOnWriteArrayList<>();
        volatile String id = "-1";
        private final Socket socket;
        private final ObjectOutputStream out;

        Phone(String name, int width, int height, int dpi) throws Exception {
            socket = new Socket("127.0.0.1", MVUtil.PORT);
            out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        String m = (String) in.readObject();
                        String type = m.split("%")[1];
                        if (type.equals("21")) {
                            in.readObject(); // the device list follows its header
                        } else if (type.equals("10")) {
                            id = m.split("%")[2];
                            send(id + "%22%" + width + "%" + height + "%" + dpi + "%" + dpi + "%1%" + name + "%");
                        } else if (type.equals("31")) {
                            send(id + "%14%31%");
                        }
                        if (!type.equals("8")) {
                            all.add(m);
                            got.add(m);
                        }
                    }
                } catch (Exception closed) {
                    // the server or the test closed the socket
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        synchronized void send(String message) throws IOException {
            out.writeObject(message);
            out.flush();
        }

        /** The next message of this type, while the server's main thread runs. */
        String await(int type) throws InterruptedException {
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                String m = got.poll(50, TimeUnit.MILLISECONDS);
                if (m != null && m.split("%")[1].equals(String.valueOf(type))) {
                    return m;
                }
            }
            throw new AssertionError("no message of type " + type + " in " + all);
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
