/*
 * Robolectric tests of PlaylistActivity as the video picker (ListType 0) and as the playlist
 * screen (ListType 1), of the PlaylistUtils singleton's add and remove rules, and of the VideoDB
 * cursors built from the playlist. The activity's AsyncTask loads run on real pool threads and are
 * counted in `loading`. settle() alternates idling the main looper with short real sleeps until no
 * load is running and the looper is idle. Each user-like helper (tap, click, press) calls settle()
 * so asserts see the reloaded list. setUp saves the singleton's list, index and
 * PlaylistView.mLastPlayedID, and tearDown puts them back.
 */
package com.sec.android.app.mv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.sec.android.app.mv.player.activity.PlaylistActivity;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.PlaylistUtils;
import com.sec.android.app.mv.player.db.VideoDB;
import com.sec.android.app.mv.player.playlist.PlaylistView;
import com.sec.android.app.mv.player.type.PlaylistItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Picking videos and editing the playlist on PlaylistActivity, over the media stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Holds the Movies folder; its video files are removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every PlaylistActivity a test built, closed in tearDown.
     */
    private final List<ActivityController<PlaylistActivity>> controllers = new ArrayList<>();
    /**
     * Static playlist state saved in setUp and restored in tearDown, since the singleton and
     * PlaylistView.mLastPlayedID outlive a test.
     */
    private final ArrayList<PlaylistItem> savedList = new ArrayList<>();
    private int savedIndex;
    private long savedLastPlayed;
    // The loaders' background work runs on real threads; this counts the loads still running.
    private final AtomicInteger loading = new AtomicInteger();
    /**
     * A cached pool gives each load its own thread; shutdownNow in tearDown interrupts any still
     * running.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Kept so pickerFollowsTheMediaStore can put a fourth video in the same folder.
     */
    private File movies;

    @Before
    public void setUp() throws Exception {
        savedList.addAll(pl().getList());
        savedIndex = pl().getCurPlayingIndex();
        savedLastPlayed = PlaylistView.mLastPlayedID;
        // Every AsyncTask execution goes through here. The count rises before the task is queued,
        // so settle() never reads zero while one waits.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            loading.incrementAndGet();
            pool.execute(() -> {
                try {
                    r.run();
                } finally {
                    // In finally so a load that throws still counts as done and settle() can
                    // return.
                    loading.decrementAndGet();
                }
            });
        });
        // Made in the order c, a, B; the picker's order a, B, c asserted below is therefore not
        // file order.
        movies = Host.videos(tmp.newFolder("Movies"), "c.mp4", "a.mp4", "B.mp4");
        assertEquals(3, Host.media(movies));
        Host.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        for (ActivityController<PlaylistActivity> c : controllers) {
            c.close();
        }
        // Hands AsyncTask back its default executor before the pool is shut down.
        ShadowPausedAsyncTask.overrideExecutor(null);
        pool.shutdownNow();
        pl().clear();
        // Refilled through getList() directly, because add() would apply its replace or
        // append-missing rules to the saved items.
        pl().getList().addAll(savedList);
        pl().setCurPlayingIndex(savedIndex);
        PlaylistView.mLastPlayedID = savedLastPlayed;
    }

    @Test
    public void pickerDoneStartsServerOnFirstChosen() {
        PlaylistActivity a = start(0);
        // Titles sorted without regard to case: a, B, c.
        assertEquals(Arrays.asList("a", "B", "c"), rows(a));

        press(a, "Done"); // nothing chosen yet
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // A first press checks all three rows; a second press unchecks them all.
        click(a, R.id.select_all_button);
        assertEquals(Arrays.asList("a", "B", "c"), checked(a));
        assertTrue(Host.texts(a).contains("3 selected"));
        click(a, R.id.select_all_button);
        assertEquals(List.of(), checked(a));

        tap(a, "c");
        tap(a, "B");
        ((CursorAdapter) list(a).getAdapter()).notifyDataSetChanged(); // as a thumbnail arriving redraws
        settle();
        // Tapped c then B, but the checks and the playlist follow row order, so B is first and
        // plays.
        assertEquals(Arrays.asList("B", "c"), checked(a));
        assertTrue(Host.texts(a).contains("2 selected"));

        press(a, "Done");
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareVideo.class.getName(), player.getComponent().getClassName());
        // Without data ShareVideo runs as the server, and the "uri" extra names the first chosen
        // video.
        assertNull(player.getData()); // no server address: ShareVideo serves
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + item("B").getVideoID(),
                player.getStringExtra("uri"));
        assertEquals(Arrays.asList("B", "c"), titles());
        assertEquals(0, pl().getCurPlayingIndex());
        assertTrue(a.isFinishing());
    }

    @Test
    public void playlistAddsAndRemoves() {
        // The server plays B out of [a, B].
        pl().add(new ArrayList<>(Arrays.asList(item("a"), item("B"))), 0);
        pl().setCurPlayingIndex(1);
        // ListType 1 opens the playlist screen, here showing the current [a, B].
        ActivityController<PlaylistActivity> pc = controller(1);
        PlaylistActivity p = pc.get();
        assertEquals(Arrays.asList("a", "B"), rows(p));

        press(p, "Add");
        // Paused and stopped, as the system does while the picker it started is in front.
        pc.pause().stop();
        PlaylistActivity add = start(shadowOf(p).getNextStartedActivity());
        // The picker opened from Add shows only videos the playlist lacks.
        assertEquals(List.of("c"), rows(add)); // only what the playlist lacks
        tap(add, "c");
        press(add, "Done");
        assertTrue(add.isFinishing());
        // Resuming the screen reloads it; settle() waits for that load before rows are read.
        pc.restart().start().resume();
        settle();
        assertEquals(Arrays.asList("a", "B", "c"), rows(p));

        press(p, "Remove");
        pc.pause().stop();
        PlaylistActivity remove = start(shadowOf(p).getNextStartedActivity());
        assertEquals(Arrays.asList("a", "B", "c"), rows(remove));
        click(remove, R.id.select_all_button);
        // Select all and Done leaves the screen open, since it would empty the playlist.
        press(remove, "Done"); // removing all would empty the playlist: not offered
        assertFalse(remove.isFinishing());
        click(remove, R.id.select_all_button);
        tap(remove, "a");
        press(remove, "Done");
        assertTrue(remove.isFinishing());
        assertEquals("1 video removed from the playlist.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("B", "c"), titles());
        // B moved from position 1 to 0 as a was removed, and the index followed it.
        assertEquals(0, pl().getCurPlayingIndex()); // still B

        pc.restart().start().resume();
        settle();
        assertEquals(Arrays.asList("B", "c"), rows(p));
        // A tap on a row broadcasts the video's URI to the player, sets the index to that row and
        // closes the screen.
        tap(p, "c"); // a tap plays it
        List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
        Intent play = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.START_VIDEO_FROM_MV_PLAYLIST", play.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + item("c").getVideoID(),
                play.getStringExtra("uri"));
        assertEquals(1, pl().getCurPlayingIndex());
        assertTrue(p.isFinishing());
    }

    @Test
    public void playlistRules() {
        PlaylistItem a = item("a"), b = item("B"), c = item("c");
        // Mode 2 appends; this puts c in the empty list.
        pl().add(new ArrayList<>(Arrays.asList(c)), 2);
        pl().add(new ArrayList<>(Arrays.asList(a, b)), 0); // the picker's choice replaces the list
        // Only c is missing from [a, B], so this appends just c and leaves the order a, B, c.
        pl().add(new ArrayList<>(Arrays.asList(b, c, a)), 2); // adds only c
        assertEquals(Arrays.asList("a", "B", "c"), titles());
        assertEquals(-1, pl().getIndexOf(12345));
        // 0 here: item() built every entry with 0 as its last argument.
        assertEquals(0, pl().getResumePos(3));

        pl().setCurPlayingIndex(2); // c
        // c sat at position 2. The two rows before it go, so it is now at 0.
        pl().remove(new ArrayList<>(Arrays.asList(1, 0))); // positions in any order
        assertEquals(List.of("c"), titles());
        assertEquals(0, pl().getCurPlayingIndex()); // still c

        pl().add(new ArrayList<>(Arrays.asList(a, b)), 2); // [c, a, B]
        pl().setCurPlayingIndex(1); // a
        // Both removed positions are at or after the playing index 1, so the index stays 1
        // although one item remains.
        pl().remove(new ArrayList<>(Arrays.asList(1, 2))); // the playing one and one after it
        assertEquals(List.of("c"), titles());
        assertEquals(1, pl().getCurPlayingIndex()); // where the next would have been
    }

    @Test
    public void videoDbListsByThePlaylist() {
        VideoDB db = VideoDB.createInstance(Host.app());
        pl().add(new ArrayList<>(Arrays.asList(item("c"), item("a"))), 0);
        pl().setCurPlayingIndex(1); // a
        // Except gives the store's videos not in the playlist; Includes gives the playlist's
        // videos by title, a before c.
        assertEquals(List.of("B"), titles(db.getVideoCursorExcept(pl())));
        assertEquals(Arrays.asList("a", "c"), titles(db.getVideoCursorIncludes(pl())));

        // c is deleted from the phone: the playlist drops it and still plays a.
        Host.app().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                "title = ?", new String[] {"c"});
        // Asserted after this call: c is gone from the playlist, and the index moved from 1 to 0
        // so a still plays.
        assertEquals(List.of("a"), titles(db.getVideoCursorIncludes(pl())));
        assertEquals(List.of("a"), titles());
        assertEquals(0, pl().getCurPlayingIndex());
    }

    @Test
    public void pickerFollowsTheMediaStore() throws Exception {
        PlaylistActivity a = start(0);
        Cursor before = ((CursorAdapter) list(a).getAdapter()).getCursor();
        MediaProvider.scan(Host.app(), Host.videos(movies, "d.mp4")); // the scanner finds a new video
        settle();
        assertEquals(Arrays.asList("a", "B", "c", "d"), rows(a));
        // The adapter swapped in a new cursor after the scan and closed the one it held before.
        assertTrue(before.isClosed());
    }

    // ---- helpers: the host's part and a user's hands ----

    private static List<String> titles(Cursor c) {
        List<String> out = new ArrayList<>();
        // moveToFirst is false on an empty cursor, so an empty list comes back; the cursor is
        // closed in every case.
        for (boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) {
            out.add(c.getString(c.getColumnIndexOrThrow("title")));
        }
        c.close();
        return out;
    }

    private static PlaylistUtils pl() {
        return PlaylistUtils.getInstance();
    }

    private static List<String> titles() {
        List<String> out = new ArrayList<>();
        pl().getList().forEach(i -> out.add(i.getTitle()));
        return out;
    }

    private static PlaylistItem item(String title) {
        // Fails if no media row has this exact title. The item is built with 0 for its last two
        // values.
        try (Cursor c = Host.app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "_data", "duration"}, "title = ?", new String[] {title}, null)) {
            assertTrue(c.moveToFirst());
            return new PlaylistItem(c.getLong(0), title, c.getLong(2), c.getString(1), 0, 0);
        }
    }

    private ActivityController<PlaylistActivity> controller(Intent i) {
        // Checks the intent names PlaylistActivity before building it, so a wrong start fails
        // here.
        assertEquals(PlaylistActivity.class.getName(), i.getComponent().getClassName());
        ActivityController<PlaylistActivity> c = Robolectric.buildActivity(PlaylistActivity.class, i).setup();
        controllers.add(c);
        settle();
        return c;
    }

    private ActivityController<PlaylistActivity> controller(int listType) {
        return controller(new Intent(Host.app(), PlaylistActivity.class).putExtra("ListType", listType));
    }

    private PlaylistActivity start(int listType) {
        return controller(listType).get();
    }

    private PlaylistActivity start(Intent i) {
        return controller(i).get();
    }

    /** Lets loads finish and the main looper (throttled reloads, layout) run, within 10 s. */
    private void settle() {
        // 500 rounds of a 20 ms real sleep give the "10 s" bound. Each round also advances the
        // looper by 300 ms so throttled reloads fire.
        for (int k = 0; k < 500; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // Both conditions are needed: a finished load posts its result to the main looper,
            // which then has to run it.
            if (loading.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(20); // real time for the loads' threads
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("loads still running");
    }

    private static ListView list(PlaylistActivity a) {
        return (ListView) a.findViewById(R.id.listview);
    }

    /** The titles of the rows shown, or of those checked. */
    private static List<String> rows(PlaylistActivity a, boolean checkedOnly) {
        List<String> out = new ArrayList<>();
        // Only rows the ListView has laid out are read, not every adapter item.
        for (int i = 0; i < list(a).getChildCount(); i++) {
            View row = list(a).getChildAt(i);
            if (!checkedOnly || ((CheckBox) row.findViewById(R.id.listcheckbox)).isChecked()) {
                out.add(((TextView) row.findViewById(R.id.first_row_text)).getText().toString());
            }
        }
        return out;
    }

    private static List<String> rows(PlaylistActivity a) {
        return rows(a, false);
    }

    private static List<String> checked(PlaylistActivity a) {
        return rows(a, true);
    }

    private void tap(PlaylistActivity a, String title) {
        int i = rows(a).indexOf(title);
        assertTrue("no row " + title, i >= 0);
        // i indexes visible children; adding the first visible position gives the adapter position
        // performItemClick expects.
        int pos = list(a).getFirstVisiblePosition() + i;
        list(a).performItemClick(list(a).getChildAt(i), pos, list(a).getItemIdAtPosition(pos));
        settle();
    }

    private void click(PlaylistActivity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** Presses the action bar's button that shows the text, as a finger would. */
    private void press(PlaylistActivity a, String text) {
        // Walks the window's views for a shown TextView with exactly this text; the failure lists
        // every text on screen.
        for (View v : Host.views(a.getWindow().getDecorView())) {
            if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                settle();
                return;
            }
        }
        fail("no button " + text + " in " + Host.texts(a));
    }
}
