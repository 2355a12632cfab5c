/*
 * Robolectric tests that send broadcasts through the application context and check how the app's
 * receivers respond. The checks read back the broadcasts recorded by the shadow application, the
 * player's playing state, the GateConfig flags and log lines. Every send runs the main looper
 * until it is idle, so the receivers have run before any assertion. The recorded broadcast list
 * keeps growing during a test, so several checks compare counts taken before and after a step. The
 * Chord port property is set and cleared around each test, and the two GateConfig flags captured
 * at construction are written back afterwards.
 */
package com.sec.android.app.mv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.content.Intent;
import android.os.Looper;
import android.util.GateConfig;
import android.view.KeyEvent;

import com.samsung.groupcast.ExternalActivity;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.receiver.VideoStateRequestReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Prefix of the GP_ actions; the tests append REGISTER, UPDATE, SERVICE or UNREGISTER to it.
     */
    private static final String GP = "com.samsung.groupcast.action.GP_";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read when the test instance is built, before the test body runs; tearDown restores both
     * because GateConfig holds static state that gateBroadcastsSetEachFlag changes.
     */
    private final boolean gate = GateConfig.isGateEnabled();
    private final boolean lcdText = GateConfig.isGateLcdtextEnabled();

    @Before
    public void setUp() {
        // A Chord port range that does not overlap the 37440-37447 range ShareTest sets.
        System.setProperty("chord.ports", "37460-37467");
    }

    @After
    public void tearDown() {
        System.clearProperty("chord.ports");
        GateConfig.setGateEnabled(gate);
        GateConfig.setGateLcdtextEnabled(lcdText);
    }

    @Test
    public void broadcastsActOnThePlayingPlayer() throws Exception {
        Host.media(Host.videos(tmp.newFolder("Movies"), "a.mp4", "b.mp4"));
        Host.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Host.codecs();
        Host.services();
        Intent start = new Intent(Host.app(), ShareVideo.class)
                .putExtra("uri", "content://media/external/video/media/1").putExtra("DeviceName", "Phone A");
        ActivityController<ShareVideo> c = Robolectric.buildActivity(ShareVideo.class, start).setup();
        ShareVideo a = c.get();
        Host.surfaces(a);
        // Two seconds of looper time let the player start before the playing state and the
        // REGISTER and UPDATE broadcasts are checked.
        idle(2);
        assertTrue(a.mServiceUtil.isPlaying());
        assertEquals(1, sent(GP + "REGISTER").size());
        Intent update = sent(GP + "UPDATE").get(0);
        // The SCREEN_ID in the UPDATE bundle is the package name followed by ":ShareVideo".
        assertEquals(a.getPackageName() + ":ShareVideo",
                update.getBundleExtra("com.samsung.groupcast.extra.MSG_BUNDEL").getString("com.samsung.groupcast.extra.SCREEN_ID"));

        // Each play/pause press toggles playback, and the answer to a state request follows it:
        // false after the first press, true after the second.
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(a.mServiceUtil.isPlaying());
        assertFalse(stateAnswer());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(a.mServiceUtil.isPlaying());
        assertTrue(stateAnswer());

        // A drop from CONNECTED to DISCONNECTED pauses playback; the last test shows that a drop
        // from CONNECTING sends no command.
        send(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothA2dp.EXTRA_PREVIOUS_STATE, BluetoothA2dp.STATE_CONNECTED)
                .putExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED));
        assertFalse(a.mServiceUtil.isPlaying());

        // The only visible effect of a SERVICE broadcast is a log line under bandLogTag that
        // contains "onGPservice".
        send(new Intent(GP + "SERVICE").putExtra("com.samsung.groupcast.extra.SCREEN_ID", "s1"));
        assertTrue(ShadowLog.getLogsForTag(ExternalActivity.bandLogTag).stream()
                .anyMatch(l -> l.msg.contains("onGPservice")));

        // Pausing alone sends UNREGISTER, and sends it exactly once.
        c.pause();
        assertEquals(1, sent(GP + "UNREGISTER").size());
        c.stop();
        // The answer count is taken before the request, so an unchanged count proves a stopped
        // screen does not answer.
        int answers = sent(VideoStateRequestReceiver.MEDIA_STATE_CHANGED_ACTION).size();
        send(new Intent(VideoStateRequestReceiver.MEDIA_STATE_REQUEST_ACTION)
                .putExtra(VideoStateRequestReceiver.EXTRA_MEDIA_TYPE, "video"));
        assertEquals(answers, sent(VideoStateRequestReceiver.MEDIA_STATE_CHANGED_ACTION).size());
        c.destroy();
        // Runs any looper work still pending after destroy.
        idle(1);
    }

    @Test
    public void streamingProfileAnswersDefaultsThenTheStoredRange() {
        // Before any SET, GET answers with max 65000 and min 1024.
        send(new Intent("android.intent.action.STREAMING_GET_PROFILE"));
        Intent answer = last("android.intent.action.STREAMING_PROFILE");
        assertEquals("65000", answer.getStringExtra("MaxUdpPort"));
        assertEquals("1024", answer.getStringExtra("MinUdpPort"));

        send(new Intent("android.intent.action.STREAMING_SET_PROFILE")
                .putExtra("MaxUdpPort", "50000").putExtra("MinUdpPort", "40000"));
        // SET sends no profile broadcast of its own; the one recorded broadcast is the earlier
        // GET's answer.
        assertEquals(1, sent("android.intent.action.STREAMING_PROFILE").size());
        send(new Intent("android.intent.action.STREAMING_GET_PROFILE"));
        answer = last("android.intent.action.STREAMING_PROFILE");
        assertEquals("50000", answer.getStringExtra("MaxUdpPort"));
        assertEquals("40000", answer.getStringExtra("MinUdpPort"));
    }

    @Test
    public void gateBroadcastsSetEachFlag() {
        // Each action sets only its own flag from the ENABLED extra, so GATE leaves LCDTEXT false.
        send(new Intent("com.sec.android.gate.GATE").putExtra("ENABLED", true));
        assertTrue(GateConfig.isGateEnabled());
        assertFalse(GateConfig.isGateLcdtextEnabled());
        send(new Intent("com.sec.android.gate.LCDTEXT").putExtra("ENABLED", true));
        assertTrue(GateConfig.isGateLcdtextEnabled());
        // Without an ENABLED extra the flag is cleared, so a missing extra counts as false.
        send(new Intent("com.sec.android.gate.GATE"));
        assertFalse(GateConfig.isGateEnabled());
    }

    @Test
    public void statusInfoOfMoreThanEightCharactersIsRefused() throws Exception {
        ActivityController<ExternalActivity> c = Robolectric.buildActivity(ExternalActivity.class).setup();
        ExternalActivity a = c.get();
        // Eight characters is the longest status accepted; it arrives as STATUS_INFO in the next
        // UPDATE broadcast.
        a.setStatusInfo("12345678");
        assertEquals("12345678", statusOf(last(GP + "UPDATE")));
        int updates = sent(GP + "UPDATE").size();
        try {
            // A ninth character throws InvalidLengthException before any UPDATE is sent, as the
            // unchanged count checks.
            a.setStatusInfo("123456789");
            fail("a 9-character status was taken");
        } catch (ExternalActivity.InvalidLengthException expected) {
        }
        assertEquals(updates, sent(GP + "UPDATE").size());
        // After a pause and resume, the newest UPDATE carries the eight-character status again, so
        // the accepted value outlives the pause.
        c.pause().resume();
        assertEquals("12345678", statusOf(last(GP + "UPDATE")));
        c.pause().stop().destroy();
    }

    @Test
    public void repeatedOrOtherKeysAndQuietBluetoothChangesSendNoCommand() {
        mediaButton(KeyEvent.KEYCODE_VOLUME_UP);
        // Play/pause with a repeat count of 1, a held key, must not act like a fresh press.
        send(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 1)));
        send(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothA2dp.EXTRA_PREVIOUS_STATE, BluetoothA2dp.STATE_CONNECTING)
                .putExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED));
        // The volume key, the repeated key and the drop from CONNECTING together send no
        // VIDEO_MEDIA_BTN_CMD.
        assertTrue(sent("VideoBTReceiver.VIDEO_MEDIA_BTN_CMD").isEmpty());
        // A change to CONNECTED with no previous state sends the command "updateVol".
        send(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_CONNECTED));
        assertEquals("updateVol", last("VideoBTReceiver.VIDEO_MEDIA_BTN_CMD").getStringExtra("command"));
    }

    /**
     * Asks for the video state and returns the boolean the answer carries; the hasExtra check
     * means the false default never decides the result.
     */
    private static boolean stateAnswer() {
        send(new Intent(VideoStateRequestReceiver.MEDIA_STATE_REQUEST_ACTION)
                .putExtra(VideoStateRequestReceiver.EXTRA_MEDIA_TYPE, "video"));
        Intent answer = last(VideoStateRequestReceiver.MEDIA_STATE_CHANGED_ACTION);
        assertEquals("video", answer.getStringExtra(VideoStateRequestReceiver.EXTRA_MEDIA_TYPE));
        assertTrue(answer.hasExtra(VideoStateRequestReceiver.EXTRA_MEDIA_STATE_TYPE));
        return answer.getBooleanExtra(VideoStateRequestReceiver.EXTRA_MEDIA_STATE_TYPE, false);
    }

    private static String statusOf(Intent update) {
        return update.getBundleExtra("com.samsung.groupcast.extra.MSG_BUNDEL")
                .getString("com.samsung.groupcast.extra.STATUS_INFO");
    }

    /**
     * Sends only ACTION_DOWN, then lets one more second of looper time pass so delayed work after
     * the key is done.
     */
    private static void mediaButton(int keyCode) {
        send(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        idle(1);
    }

    /**
     * Runs the main looper until nothing is due, so every receiver has finished when this returns.
     */
    private static void send(Intent intent) {
        Host.app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the looper clock, running delayed tasks that fall due within that time.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Matches the exact action against all broadcasts recorded since the test began, in the order
     * they were sent.
     */
    private static List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    /**
     * Fails with the action's name when nothing matches; otherwise returns the most recent match.
     */
    private static Intent last(String action) {
        List<Intent> found = sent(action);
        assertFalse(action + " was not sent", found.isEmpty());
        return found.get(found.size() - 1);
    }
}
