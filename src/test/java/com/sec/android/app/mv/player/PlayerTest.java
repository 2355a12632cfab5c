package com.sec.android.app.mv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.PlaylistUtils;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.multivision.MVUtil;
import com.sec.android.app.mv.player.type.PlaylistItem;
import com.sec.android.app.mv.player.view.VideoLockCtrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

/** ShareVideo plays a playlist of two videos from the media store as the server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final int port = MVUtil.PORT;
    private final String chordPorts = System.getProperty("chord.ports");
    private ActivityController<ShareVideo> controller;
    private ShareVideo a;
    private ArrayList<PlaylistItem> items;

    @Before
    public void isolate() {
        System.setProperty("chord.ports", "37410-37417");
        MVUtil.PORT = 37418; // no other run's client finds this server
    }

    @After
    public void restore() {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle(100);
        }
        PlaylistUtils.getInstance().clear();
        VideoLockCtrl.setLockState(false);
        MVUtil.PORT = port;
        if (chordPorts == null) {
            System.clearProperty("chord.ports");
        } else {
            System.setProperty("chord.ports", chordPorts);
        }
    }

    /** As PlaylistActivity does on Done: the picked rows become the playlist, the first plays. */
    private void start(int firstResumePos) throws Exception {
        Host.media(Host.videos(tmp.newFolder("Movies"), "a.mp4", "b.mp4"));
        Host.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Host.codecs();
        Host.services();
        if (firstResumePos > 0) {
            ContentValues v = new ContentValues();
            v.put("resumePos", firstResumePos);
            Host.app().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v, "_id = ?",
                    new String[] {"1"});
        }
        items = new ArrayList<>();
        try (Cursor c = Host.app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "title", "duration", "_data", "isPlayed", "resumePos"}, null, null, "_id")) {
            while (c.moveToNext()) {
                items.add(new PlaylistItem(c.getLong(0), c.getString(1), c.getLong(2), c.getString(3), c.getInt(4),
                        c.getInt(5)));
            }
        }
        PlaylistUtils.getInstance().add(items, 0);
        PlaylistUtils.getInstance().setCurPlayingIndex(0);
        Intent i = new Intent(Host.app(), ShareVideo.class).putExtra("DeviceName", "Phone A")
                .putExtra("uri", "content://media/external/video/media/" + items.get(0).getVideoID());
        controller = Robolectric.buildActivity(ShareVideo.class, i).setup();
        a = controller.get();
        Host.surfaces(a);
        // share play starts on a thread of its own; the server seeks in share mode
        for (int n = 0; n < 100 && !SUtils.getInstance().isShareVideoMode(); n++) {
            Thread.sleep(20);
        }
        idle(2000);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void tap(int id) {
        if (!a.mMainVideoView.isControlsShowing()) {
            tapScreen();
        }
        touch(a.findViewById(id), MotionEvent.ACTION_DOWN, 1, 1);
        touch(a.findViewById(id), MotionEvent.ACTION_UP, 1, 1);
        idle(300);
    }

    private void tapScreen() {
        touch(a.mMainVideoView, MotionEvent.ACTION_DOWN, 100, 200);
        touch(a.mMainVideoView, MotionEvent.ACTION_UP, 100, 200);
        idle(100);
    }

    private void key(int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(100);
    }

    /** A long press on the screen at x, then a drag 100 px up, still held. */
    private void longPressDrag(float x) {
        touch(a.mMainVideoView, MotionEvent.ACTION_DOWN, x, 250);
        idle(600);
        touch(a.mMainVideoView, MotionEvent.ACTION_MOVE, x, 150);
    }

    private long resumePos(long id) {
        try (Cursor c = Host.app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {"resumePos"}, "_id = ?", new String[] {String.valueOf(id)}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private int position() {
        return a.mServiceUtil.getCurrentPosition();
    }

    private String playing() {
        return a.mServiceUtil.getCurPlayingPath().replaceAll(".*/", "");
    }

    @Test
    public void playsPausesSeeksAndMovesThroughThePlaylist() throws Exception {
        start(0);
        assertTrue(a.mServiceUtil.isPlaying());
        assertEquals("a.mp4", playing());

        View pause = a.findViewById(R.id.videoplayer_btn_pause);
        tap(R.id.videoplayer_btn_pause);
        assertFalse(a.mServiceUtil.isPlaying());
        assertEquals(a.getString(R.string.tts_play_button), pause.getContentDescription());
        tap(R.id.videoplayer_btn_pause);
        assertTrue(a.mServiceUtil.isPlaying());
        assertEquals(a.getString(R.string.tts_pause_button), pause.getContentDescription());
        // a press that slides off the button before it lifts changes nothing
        touch(pause, MotionEvent.ACTION_DOWN, 1, 1);
        touch(pause, MotionEvent.ACTION_UP, pause.getWidth() + 50, 1);
        idle(300);
        assertTrue(a.mServiceUtil.isPlaying());

        // drag the seek bar to its middle: about half of the 60 s video
        SeekBar bar = a.findViewById(R.id.videocontroller_progress);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, 5);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, 5);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 5);
        idle(100);
        int seeked = position();
        assertTrue("position " + seeked, seeked > 20000 && seeked < 40000);

        // next: b plays; a's resume point, 5 s before where it was left, is in the media store
        tap(R.id.videoplayer_btn_ff);
        idle(1000);
        assertEquals("b.mp4", playing());
        assertTrue(a.mServiceUtil.isPlaying());
        assertTrue(Host.texts(a).contains("b"));
        long saved = resumePos(items.get(0).getVideoID());
        assertTrue("resume " + saved, saved >= seeked - 5000 && saved < seeked - 4500);

        // next past the end wraps to a, which goes on from its resume point
        tap(R.id.videoplayer_btn_ff);
        idle(1000);
        assertEquals("a.mp4", playing());
        assertTrue("position " + position(), position() >= saved);

        // previous more than 3 s in restarts the video; within 3 s, it wraps back to b
        tap(R.id.videoplayer_btn_rew);
        assertEquals("a.mp4", playing());
        assertTrue("position " + position(), position() < 3000);
        tap(R.id.videoplayer_btn_rew);
        idle(1000);
        assertEquals("b.mp4", playing());

        // leaving the screen writes the resume point of the video on screen
        idle(5000);
        tap(R.id.videoplayer_btn_pause);
        int left = position();
        assertTrue("position " + left, left > 5000);
        controller.pause();
        assertEquals(left, resumePos(items.get(1).getVideoID()));
    }

    @Test
    public void lockScreenModesAndGestures() throws Exception {
        start(0);
        View lock = a.findViewById(R.id.lock_btn);
        View pause = a.findViewById(R.id.videoplayer_btn_pause);
        tapScreen();
        assertTrue(pause.isShown());

        // a short power key press locks: the controls go, the lock icon shows, keys and taps do nothing
        key(KeyEvent.KEYCODE_POWER);
        assertTrue(VideoLockCtrl.getLockState());
        assertFalse(pause.isShown());
        assertTrue(lock.isShown());
        tapScreen();
        assertFalse(pause.isShown());
        key(KeyEvent.KEYCODE_N);
        idle(1000);
        assertEquals("a.mp4", playing());
        // a tap on the lock icon unlocks and brings the controls back
        touch(lock, MotionEvent.ACTION_DOWN, 1, 1);
        touch(lock, MotionEvent.ACTION_UP, 1, 1);
        idle(100);
        assertFalse(VideoLockCtrl.getLockState());
        assertTrue(pause.isShown());
        assertFalse(lock.isShown());

        // the screen-mode button cycles the four modes and shows each one's icon
        View fit = a.findViewById(R.id.fit_to_src_btn);
        HashSet<Integer> icons = new HashSet<>();
        for (int mode : new int[] {1, 2, 3, 0}) {
            tap(R.id.fit_to_src_btn);
            assertEquals(mode, a.mMainVideoView.getFitToScnMode());
            assertTrue(icons.add(shadowOf(fit.getBackground()).getCreatedFromResId()));
        }

        // a long press on the right half, then a drag up, raises the volume with the overlay showing it
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        float right = a.mMainVideoView.getWidth() * 0.75f;
        longPressDrag(right);
        int raised = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue("volume " + raised, raised > volume);
        assertTrue(Host.texts(a).contains(String.valueOf(raised)));
        touch(a.mMainVideoView, MotionEvent.ACTION_UP, right, 150);
        assertFalse(Host.texts(a).contains(String.valueOf(raised)));

        // on the left half it sets the brightness, kept as the system's when the finger lifts
        float left = a.mMainVideoView.getWidth() * 0.25f;
        longPressDrag(left);
        float window = a.getWindow().getAttributes().screenBrightness;
        assertTrue("brightness " + window, window > 0);
        touch(a.mMainVideoView, MotionEvent.ACTION_UP, left, 150);
        assertEquals(Math.round(window * 255),
                Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void resumesFromTheSavedPointAndFromThePlaylistAfterAStaleIndex() throws Exception {
        start(20000);
        assertTrue("position " + position(), position() >= 20000 && position() < 25000);

        // the playlist screen sends the video to play; the playing index went stale meanwhile
        PlaylistUtils.getInstance().setCurPlayingIndex(5);
        a.sendBroadcast(new Intent("android.intent.action.START_VIDEO_FROM_MV_PLAYLIST")
                .putExtra("uri", "content://media/external/video/media/" + items.get(0).getVideoID()));
        idle(100);
        assertEquals(0, PlaylistUtils.getInstance().getCurPlayingIndex());
        assertEquals(20000, a.mServiceUtil.getResumePosition());

        // a video left within 5 s of its end has no resume point
        a.mServiceUtil.seekTo(56000);
        idle(100);
        tap(R.id.videoplayer_btn_ff);
        assertEquals("b.mp4", playing());
        assertEquals(0, resumePos(items.get(0).getVideoID()));
    }
}
