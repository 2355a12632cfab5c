package com.sec.android.app.mv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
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

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Phone A runs the app as server; the other phones are sockets speaking the share play wire
 * protocol ("id%type%args%" strings over object streams) as the app's clients do. A's screen is
 * 320 px wide at 160 dpi (2.0 in); the video is 1280 x 720. In the client test the app runs as
 * phone B and the socket is the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiVisionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<Wire> phones = new ArrayList<>();
    private ActivityController<ShareVideo> screen; // phone A's, or B's in the client test

    @Before
    public void setUp() throws Exception {
        System.setProperty("chord.ports", "37480-37487");
        SUtils.getInstance().stopSharePlay(); // a server an earlier test left running in this process
        Wire.retry(() -> new ServerSocket(MVUtil.PORT)).close(); // waits while another run holds the fixed port
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("chord.ports");
        if (screen != null) {
            screen.pause().stop().destroy(); // stops sharing
        }
        for (int i = 0; i < 50 && serverSocket() != null && !serverSocket().isClosed(); i++) {
            Thread.sleep(100);
        }
        for (Wire p : phones) {
            p.close();
        }
    }

    @Test
    public void switchToMultiVisionSplitsThePictureAcrossBothPhones() throws Exception {
        ShareVideo a = startServer();
        Wire b = phone("Phone B", 1080, 1920, 480); // 2.25 in wide

        touch(a.getMainVideoView(), 100, 100, 100); // shows the controllers and the action bar
        shadowOf((View) a.mVideoActionBar.findViewById(R.id.setting_playing_switch)).checkedPerformClick();

        // A left (1), B right (2): 2.0 / 4.25 of 1280 is 602. B's picture height shrinks to A's:
        // 2250 / 2529 thousandths of an inch.
        assertEquals("1%11%602%0%1280%720%2%889%2%", b.await(11));
        assertTrue(b.all.contains("1%25%2%")); // B plays the right channel
        assertTrue(count("setWindowCrop l:0 t:0 r:602 b:720") > 0);
        assertEquals(List.of("1"), texts(a.mNumberingView));

        a.onOptionsItemSelected(new RoboMenuItem(108)); // "View participants"
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Phone A", "Screen 1", "Phone B", "Screen 2"),
                texts(shadowOf(Host.app()).getLatestPopupWindow().getContentView()));

        touch(a.getMainVideoView(), 100, 100, 100);
        shadowOf((View) a.mTitleController.findViewById(R.id.volume_btn)).checkedPerformClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(List.of("Master volume ", "Phone A Left", "Phone B Right"), texts(dialog));
        List<SeekBar> bars = find(dialog, SeekBar.class);
        SeekBar left = bars.get(1);
        SeekBar right = bars.get(2);
        touch(right, right.getWidth() * 0.75f, right.getHeight() / 2f, right.getWidth() * 0.75f);
        assertEquals("1%28%" + right.getProgress() + "%", b.await(28));
        touch(left, left.getWidth() * 0.5f, left.getHeight() / 2f, left.getWidth() * 0.5f); // A's own
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        for (int i = 0; i < 50 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) != left.getProgress(); i++) {
            Thread.sleep(20);
        }
        assertEquals(left.getProgress(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void threePhonesGetSlicesByWidthAndTheShortestSetsTheHeight() throws Exception {
        ShareVideo a = startServer();
        Wire b = phone("Phone B", 1080, 1920, 480); // 2.25 in wide
        Wire c = phone("Phone C", 720, 1280, 480); // 1.5 in wide, shortest picture
        touch(a.getMainVideoView(), 100, 100, 100);
        shadowOf((View) a.mVideoActionBar.findViewById(R.id.setting_playing_switch)).checkedPerformClick();

        // C (1) | A (2) | B (3) over 5.75 in: edges at 1.5 and 3.5 in, 333 and 779 of 1280 px.
        assertEquals("2%11%0%0%333%720%3%1000%1%", c.await(11));
        assertEquals("1%11%779%0%1280%720%3%667%3%", b.await(11));
        assertTrue(count("setWindowCrop l:333 t:0 r:779 b:720") > 0);
        assertEquals(861, SUtils.getInstance().getMeasuredHeightRatio());
        assertTrue(b.all.contains("1%25%2%") && c.all.contains("2%25%1%")); // right and left

        c.send("2%16%"); // C leaves (its shake): C gets the whole picture, A and B split it again
        assertEquals("2%12%", c.await(12));
        assertEquals("1%11%602%0%1280%720%2%889%2%", b.await(11));
    }

    @Test
    public void swipeAcrossJoinsOnlyWithin50To500MsAndAShakeLeaves() throws Exception {
        SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ShareVideo a = startServer();
        Wire b = phone("Phone B", 1080, 1920, 480);

        for (int gapMs : new int[] {30, 600}) {
            swipeLeftFromBOntoA(b, a, gapMs);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // unmatched swipes expire
        }
        Thread.sleep(300);
        assertFalse("joined outside the window", b.all.toString().contains("%11%"));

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

    @Test
    public void aClientShowsTheCropItIsSentAndAShakeLeaves() throws Exception {
        SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Host.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        Host.codecs();
        Host.streams();
        Host.services();
        Wire[] a = new Wire[1];
        try (ServerSocket listen = Wire.retry(() -> new ServerSocket(MVUtil.PORT))) {
            Thread t = new Thread(() -> { // phone A, the server: 10, then 22, then 18
                try {
                    a[0] = new Wire(listen.accept(), null);
                    a[0].send("1%10%1%1%");
                    a[0].await(22);
                    a[0].send("1%18%sshttp://127.0.0.1:4563/external/video/media/1%");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            t.start();
            Intent i = new Intent(Host.app(), ShareVideo.class).setData(Uri.parse("rtsp://multivision"))
                    .putExtra("ServerIP", "127.0.0.1").putExtra("DeviceName", "Phone B");
            screen = Robolectric.buildActivity(ShareVideo.class, i).setup();
            ShareVideo b = screen.get();
            t.join(5000);
            phones.add(a[0]);
            Host.surfaces(b);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("1%9%2%", a[0].await(9)); // prepared
            Host.videoSize(1280, 720);

            a[0].send("1%25%2%"); // what the server sends B (see the first test)
            a[0].send("1%11%602%0%1280%720%2%889%2%");
            assertEquals("1%14%11%", a[0].await(14)); // B has taken both
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, count("setWindowCrop l:602 t:0 r:1280 b:720")); // B's player shows its crop
            assertEquals(1, count("TouchPlayer_setAudioChannel(), audioChannel is2")); // and plays the right
            // B's 320 px wide screen: the picture of two screens is 360 px high, and 889 thousandths of it
            assertEquals(320, b.mVideoSurfaceView.getMeasuredHeight());
            assertEquals(List.of("2"), texts(b.mNumberingView));

            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0, 0, 9}).build());
            Thread.sleep(200); // the shake rule samples by wall clock
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {60, 40, 9}).build());
            assertEquals("1%16%", a[0].await(16)); // B asks to leave the group
        }
    }

    /** B's swipe to the left reaches the server (in the server's time), then the finger crosses A. */
    private void swipeLeftFromBOntoA(Wire b, ShareVideo a, int gapMs) throws Exception {
        MVUtil mv = ReflectionHelpers.getField(SUtils.getInstance(), "mMVUtil");
        long seen = count("MSG_REQUEST_MV_JOIN TouchInfo id : 1");
        b.send(b.id + "%17%0%" + (SystemClock.elapsedRealtime() - mv.getSystemTimeBase()) + "%");
        for (int i = 0; i < 100 && count("MSG_REQUEST_MV_JOIN TouchInfo id : 1") == seen; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(gapMs));
        touch(a.getMainVideoView(), 300, 200, 20);
    }

    private ShareVideo startServer() throws Exception {
        Host.media(Host.videos(tmp.newFolder("Movies"), "a.mp4"));
        Host.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Host.codecs();
        Host.services();
        Intent i = new Intent(Host.app(), ShareVideo.class)
                .putExtra("uri", "content://media/external/video/media/1").putExtra("DeviceName", "Phone A");
        screen = Robolectric.buildActivity(ShareVideo.class, i).setup();
        Host.surfaces(screen.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.videoSize(1280, 720);
        for (int n = 0; n < 50 && serverSocket() == null; n++) {
            Thread.sleep(100);
        }
        assertTrue("port " + MVUtil.PORT + " is held by another process", serverSocket() != null);
        return screen.get();
    }

    private Wire phone(String name, int width, int height, int dpi) throws Exception {
        Wire p = Wire.client(name, width, height, dpi);
        phones.add(p);
        p.await(18); // the content URL: the server has taken the phone in
        p.await(21);
        p.await(31); // sent after the server told its screen of the new phone
        return p;
    }

    private static ServerSocket serverSocket() {
        return ReflectionHelpers.getStaticField(MVUtil.class, "mServerSocket");
    }

    /** A finger goes down at (x, y) and up at (toX, y). */
    private static void touch(View v, float x, float y, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(View root) {
        return find(root, TextView.class).stream().filter(v -> v.isShown() && v.getText().length() > 0)
                .map(v -> v.getText().toString()).collect(Collectors.toList());
    }

    private static <T> List<T> find(View root, Class<T> type) {
        return Host.views(root).stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    /** How often the app logged this line; its player's log is where it states its crop and channel. */
    private static long count(String line) {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith(line)).count();
    }
}
