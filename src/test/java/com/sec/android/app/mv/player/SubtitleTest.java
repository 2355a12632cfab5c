/*
 * These Robolectric tests start ShareVideo on a fake video and drive its options-menu dialogs:
 * Settings, the subtitle file picker, the subtitle menu with its style rows, and the sync and
 * brightness popups. They check the activity's SubtitleUtil state, the saved SharedPreferences,
 * the system brightness setting and the window brightness. One test also joins real Chord nodes
 * and checks that the chosen .srt file reaches a peer. play() builds the files, a mounted card, a
 * brightness of 128 and the activity, then waits until it plays. close() dismisses every shown
 * dialog before destroying the activity and puts back chord.ports. Helpers find dialogs by title,
 * polling both looper time and real time, and read rows by laying out each ListView.
 */
package com.sec.android.app.mv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.sdk.chord.SchordChannel;
import com.samsung.android.sdk.chord.SchordManager;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.multivision.chord.ChordService;
import com.sec.android.app.mv.player.multivision.manager.ShareVideoManager;
import com.sec.android.app.mv.player.util.SubtitleUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Subtitles, settings and brightness, from the server's player menu. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {
    /**
     * A single cue from 1 s to 3 s. The French file swaps in "Bonjour", and the Chord test
     * compares the received file with this exact text.
     */
    private static final String SRT = "1\n00:00:01,000 --> 00:00:03,000\nHello\n\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The controller is kept so tests can pause and resume the activity and so close() can destroy
     * it.
     */
    private ActivityController<ShareVideo> c;
    private ShareVideo a;
    private File french;
    /**
     * Holds the value chord.ports had before this class set its own, or null.
     */
    private String ports;

    @Before
    public void play() throws Exception {
        // setProperty returns the previous value, which close() restores, or clears when it was
        // null.
        ports = System.setProperty("chord.ports", "37470-37477");
        File movies = Host.videos(tmp.newFolder("Movies"), "a.mp4");
        // The two .srt files sit next to a.mp4, and picksSubtitleFromSettings expects the picker
        // to list exactly these two.
        french = new File(movies, "french.srt");
        Files.writeString(new File(movies, "english.srt").toPath(), SRT);
        Files.writeString(french.toPath(), SRT.replace("Hello", "Bonjour"));
        Host.media(movies);
        // The phone's card, mounted, holding the folder; and its brightness setting.
        StorageManager sm = (StorageManager) Host.app().getSystemService(Context.STORAGE_SERVICE);
        // The card is removable, mounted and rooted at the temp root, so the Movies folder lies on
        // it.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("card", tmp.getRoot(), "Card",
                UserHandle.CURRENT, Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // 128 is the baseline that the brightness tests compare against, both as a raw setting and
        // as 128/255f on the window.
        Settings.System.putInt(Host.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Host.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Host.codecs();
        Host.services();
        Intent i = new Intent(Host.app(), ShareVideo.class)
                .putExtra("uri", "content://media/external/video/media/1").putExtra("DeviceName", "Phone A");
        c = Robolectric.buildActivity(ShareVideo.class, i).setup();
        a = c.get();
        Host.surfaces(a);
        // Two seconds of looper time, then play() insists the player is already playing before any
        // test starts.
        idle(2000);
        assertTrue(a.mServiceUtil.isPlaying());
    }

    @After
    public void close() {
        // Open dialogs are dismissed before the activity is destroyed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        c.pause().stop().destroy();
        if (ports == null) {
            System.clearProperty("chord.ports");
        } else {
            System.setProperty("chord.ports", ports);
        }
    }

    @Test
    public void picksSubtitleFromSettings() throws Exception {
        AlertDialog settings = settings();
        // Row 0 is Brightness and row 1 is Subtitles, which is why the other helpers click items 0
        // and 1.
        assertEquals(List.of("Brightness", "Subtitles"), titles(settings.getListView()));
        shadowOf(settings).clickOnItem(1);
        AlertDialog picker = waitDialog("Select subtitles");
        List<String> files = titles(picker.getListView());
        assertEquals(2, files.size());
        assertTrue(files.containsAll(List.of("english.srt", "french.srt")));

        // The index comes from the laid-out titles, so the test does not assume the files' order.
        shadowOf(picker).clickOnItem(files.indexOf("french.srt"));
        AlertDialog menu = waitDialog("Subtitles");
        assertTrue(texts(menu).contains(french.getPath()));
        // The player took the file as a timed-text track.
        assertEquals(1, a.mSubtitleUtil.getSubtitleCount());
        menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // OK closes the menu and keeps the French path as the chosen file.
        assertFalse(menu.isShowing());
        assertEquals(french.getPath(), a.mSubtitleUtil.getSubtitleFilePath());
    }

    @Test
    public void styleChangesShowAndPersist() throws Exception {
        AlertDialog menu = pickEnglish();
        // Each pick opens a popup titled like its row and chooses from its list.
        pick(menu, "Font colour", "Blue");
        pick(menu, "Font size", "Large");
        pick(menu, "Background colour", "White");
        row(menu, "Font");
        AlertDialog fonts = waitDialog("Font");
        // The Font row opens a dialog with its own font_listview rather than the alert list, so
        // the item is clicked directly.
        ListView fontList = fonts.getWindow().getDecorView().findViewById(R.id.font_listview);
        int serif = titles(fontList).indexOf("serif");
        fontList.performItemClick(fontList.getChildAt(serif), serif, serif);
        idle(100);
        // Tapping the header turns subtitles off, which later shows as subtitle_activation false.
        row(menu, "Subtitles"); // the on/off header
        idle(100);
        TextView preview = menu.getWindow().getDecorView().findViewById(R.id.subtitle_preview);
        assertEquals(SubtitleUtil.SUBTITLE_COLOR_BLUE, preview.getCurrentTextColor());
        assertTrue(texts(menu).containsAll(List.of("Blue", "Large", "White", "serif")));
        menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);

        // The saved values are read after pause; getInt defaults to 0, so a key that is missing
        // fails the check.
        c.pause();
        SharedPreferences p = Host.app().getSharedPreferences("SharedPreference", Context.MODE_PRIVATE);
        assertEquals(SubtitleUtil.SUBTITLE_COLOR_BLUE, p.getInt("subtitle_font_color", 0));
        assertEquals(SubtitleUtil.SUBTITLE_SIZE_LARGE, p.getInt("subtitle_size", 0));
        assertEquals(SubtitleUtil.SUBTITLE_COLOR_WHITE, p.getInt("subtitle_font_backgroundcolor", 0));
        assertEquals("serif", p.getString("subtitle_font", null));
        assertFalse(p.getBoolean("subtitle_activation", true));
        // Resuming returns the activity to the state that close() expects before it pauses it
        // again.
        c.resume();
    }

    /** Cancel in the subtitle menu puts back the file, style and on/off as they were when it opened. */
    @Test
    public void cancelRevertsSubtitleSettings() throws Exception {
        AlertDialog menu = pickEnglish();
        pick(menu, "Font colour", "Green");
        pick(menu, "Font size", "Small");
        row(menu, "Subtitles");
        idle(100);
        assertFalse(a.mSubtitleUtil.isSubtitleActivated());
        menu.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        // The English file picked when the menu opened is dropped too: no path and no track
        // remain.
        assertFalse(a.mSubtitleUtil.isSubtitleFilePathExist());
        assertEquals(0, a.mSubtitleUtil.getSubtitleCount());
        assertEquals(SubtitleUtil.SUBTITLE_COLOR_WHITE, a.mSubtitleUtil.getTextColor());
        assertEquals(SubtitleUtil.SUBTITLE_SIZE_MEDIUM, a.mSubtitleUtil.getTextSize());
        assertTrue(a.mSubtitleUtil.isSubtitleActivated());
    }

    /** Sync moves 200 ms a step, stops at +30 s, and its Cancel puts back the time it opened with. */
    @Test
    public void syncStepsClampAndCancel() throws Exception {
        AlertDialog menu = pickEnglish();
        row(menu, "Sync");
        AlertDialog sync = waitDialog("Sync");
        View plus = sync.findViewById(R.id.plus);
        View minus = sync.findViewById(R.id.minus);
        TextView text = sync.findViewById(R.id.synctext);
        SeekBar bar = sync.findViewById(R.id.seekbar);
        // Two steps up and one step down leave +1 step, which is 200 ms and shows as "0.2 sec".
        press(plus, 2);
        press(minus, 1);
        assertEquals(200, a.mSubtitleUtil.getSyncTime());
        assertEquals("0.2 sec", text.getText().toString());
        // 160 more steps would reach 200 + 32000 = 32200 ms, but the value stops at 30000 and the
        // bar sits at its maximum.
        press(plus, 160);
        assertEquals(30000, a.mSubtitleUtil.getSyncTime());
        assertEquals(bar.getMax(), bar.getProgress());
        sync.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        menu = waitDialog("Subtitles");
        // The menu row shows the saved offset after OK.
        assertTrue(texts(menu).contains("30.0 sec"));

        row(menu, "Sync");
        sync = waitDialog("Sync");
        // Five steps down from 30000 give 29000, and the Cancel after that brings back 30000.
        press(sync.findViewById(R.id.minus), 5);
        assertEquals(29000, a.mSubtitleUtil.getSyncTime());
        sync.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitDialog("Subtitles");
        assertEquals(30000, a.mSubtitleUtil.getSyncTime());
    }

    @Test
    public void brightnessChangesWindowAndCancelRestores() throws Exception {
        AlertDialog settings = settings();
        shadowOf(settings).clickOnItem(0);
        AlertDialog bright = waitDialog("Brightness");
        SeekBar bar = bright.findViewById(R.id.videocontroller_progress);
        float before = a.getWindow().getAttributes().screenBrightness;
        // Each DPAD_RIGHT press raises the bar's progress, and the window brightness follows at
        // once.
        for (int n = 0; n < 5; n++) {
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertTrue(a.getWindow().getAttributes().screenBrightness > 128 / 255f);
        // The system setting is checked only after the looper has run, which allows for a posted
        // write.
        idle(100);
        assertTrue(Settings.System.getInt(Host.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) > 128);
        bright.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(128, Settings.System.getInt(Host.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // The tolerance of 0.01 lets the window value be restored as a float.
        assertEquals(before, a.getWindow().getAttributes().screenBrightness, 0.01f);
    }

    /** A critically low battery closes the brightness popup, puts the brightness back and drops its row. */
    @Test
    public void criticalBatteryClosesBrightness() throws Exception {
        shadowOf(settings()).clickOnItem(0);
        AlertDialog bright = waitDialog("Brightness");
        SeekBar bar = bright.findViewById(R.id.videocontroller_progress);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Level 4 of scale 100 while discharging is the critically low battery; the idle below
        // delivers the broadcast.
        a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 4)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle(100);
        assertFalse(bright.isShowing());
        assertEquals(128, Settings.System.getInt(Host.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // Opening Settings again lists only Subtitles.
        assertEquals(List.of("Subtitles"), titles(settings().getListView()));
    }

    /** A phone that joins the share receives the subtitle file the server saves. */
    @Test
    public void chosenSubtitleReachesPeerOverChord() throws Exception {
        // Files the peer receives land in this folder.
        File inbox = tmp.newFolder("peer");
        AtomicReference<String> got = new AtomicReference<>();
        // This listener ignores its callbacks and serves both test nodes.
        SchordManager.StatusListener started = new SchordManager.StatusListener() {
            public void onStarted(String name, int reason) {
            }

            public void onStopped(int reason) {
            }
        };
        SchordManager peer = new SchordManager(Host.app());
        peer.setTempDirectory(inbox.getPath());
        peer.start(0, started);
        idle(10);
        // A phone that leaves before the server looks up its IP: the lookup ends and no later
        // background work (the subtitle list) waits behind it.
        SchordManager passer = new SchordManager(Host.app());
        passer.start(0, started);
        idle(10);
        SchordChannel passing = passer.joinChannel(ChordService.CHORD_OPEN_CHANNEL, (SchordChannel.StatusListener)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SchordChannel.StatusListener.class},
                        (p, m, args) -> null));
        // Waits up to 100 × 20 ms for the passer to list a joined node.
        for (int n = 0; n < 100 && passing.getJoinedNodeList().isEmpty(); n++) {
            Thread.sleep(20); // until it has heard of the server, which its leaving then reaches
        }
        passer.stop();
        // Gives the passer's leaving time to reach the server before the peer joins.
        Thread.sleep(200);
        // The one-slot array lets the listener lambda reach the channel that joinChannel returns
        // only after the lambda is built.
        final SchordChannel[] channel = new SchordChannel[1];
        channel[0] = peer.joinChannel(ChordService.CHORD_OPEN_CHANNEL, (SchordChannel.StatusListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {SchordChannel.StatusListener.class}, (p, m, args) -> {
                    if (m.getName().equals("onFileWillReceive")) {
                        // args[5] names the incoming transfer, which the peer accepts.
                        channel[0].acceptFile((String) args[5], 30000, 2, 300 * 1024);
                    } else if (m.getName().equals("onFileReceived")) {
                        // args[7] is the received file's path, and its whole content is stored for
                        // the assertion.
                        got.set(new String(Files.readAllBytes(new File((String) args[7]).toPath())));
                    }
                    return null;
                }));
        try {
            // Waits up to 100 rounds of 20 ms real time plus 20 ms looper time until the manager
            // lists two nodes.
            for (int n = 0; n < 100 && ShareVideoManager.getInstance().getNodeItems().size() < 2; n++) {
                Thread.sleep(20);
                idle(20);
            }
            AlertDialog menu = pickEnglish();
            // Pressing OK on the English choice saves it, and that save is what the server sends
            // to the peer.
            menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Up to 200 rounds (about 8 s) for the file to arrive.
            for (int n = 0; n < 200 && got.get() == null; n++) {
                Thread.sleep(20);
                idle(20);
            }
            assertEquals(SRT, got.get());
        } finally {
            // The peer is stopped even when an assertion fails; the passer was stopped earlier.
            peer.stop();
        }
    }

    private AlertDialog settings() throws Exception {
        a.openOptionsMenu(); // the menu key
        // Lets the options menu be created before item 107 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(a).clickMenuItem(107);
        return waitDialog("Settings");
    }

    /**
     * Goes from the Settings list through the picker and returns the subtitle menu with
     * english.srt chosen.
     */
    private AlertDialog pickEnglish() throws Exception {
        AlertDialog settings = settings();
        shadowOf(settings).clickOnItem(1);
        AlertDialog picker = waitDialog("Select subtitles");
        shadowOf(picker).clickOnItem(titles(picker.getListView()).indexOf("english.srt"));
        return waitDialog("Subtitles");
    }

    /** Taps a row of the subtitle menu (its list has the on/off header at position 0). */
    private static void row(AlertDialog menu, String title) {
        ListView list = menu.findViewById(R.id.subtitle_menu_list);
        List<String> titles = titles(list);
        int pos = titles.indexOf(title);
        // fail throws, so performItemClick never sees a negative position.
        if (pos < 0) {
            fail(title + " not in " + titles);
        }
        // The position and the id passed are both the row index.
        list.performItemClick(list.getChildAt(pos), pos, pos);
    }

    /** Opens a row's choice popup and picks the item. */
    private static void pick(AlertDialog menu, String row, String item) throws Exception {
        row(menu, row);
        AlertDialog choice = waitDialog(row);
        shadowOf(choice).clickOnItem(titles(choice.getListView()).indexOf(item));
        // Lets the choice apply before the caller taps the next row.
        idle(100);
    }

    private static void press(View button, int times) {
        for (int n = 0; n < times; n++) {
            // A DOWN then UP of ENTER counts as one click, so press(plus, 2) gives two steps.
            button.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            button.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
    }

    /** The first text of each list row as laid out. */
    private static List<String> titles(ListView list) {
        // Explicit measure and layout make the ListView create its row views. Only rows that fit
        // in 1000 × 10000 px are created and read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        List<String> out = new ArrayList<>();
        for (int n = 0; n < list.getChildCount(); n++) {
            for (View v : Host.views(list.getChildAt(n))) {
                // Only the first visible TextView of each row is taken, and hidden ones are
                // skipped.
                if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                    out.add(((TextView) v).getText().toString());
                    break;
                }
            }
        }
        return out;
    }

    private static List<String> texts(Dialog d) {
        List<String> out = new ArrayList<>();
        // Unlike titles, this collects every TextView in the dialog, whether visible or not.
        for (View v : Host.views(d.getWindow().getDecorView())) {
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    private static void idle(long ms) {
        // Only the looper clock moves here: no real sleep, unlike waitDialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the dialog (background scans run on real threads). */
    private static AlertDialog waitDialog(String title) throws Exception {
        // Up to 100 rounds of 20 ms looper time and 20 ms sleep, about 2 s real. Only the latest
        // dialog is checked, and it must be showing with exactly this title.
        for (int n = 0; n < 100; n++) {
            idle(20);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
            Thread.sleep(20);
        }
        fail("no dialog " + title + ", latest " + ShadowDialog.getLatestDialog());
        // fail always throws; this return exists only so the method compiles.
        return null;
    }
}
