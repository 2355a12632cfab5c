/*
 * These Robolectric tests start the launcher activity ShareVideoMainActivity from the package's
 * launch intent and check which screen it starts next. With no peer it opens the playlist picker
 * after about five seconds; with a shared video it starts the player as server; when a Chord node
 * on the app's channel sends an IP, it starts the player as a client. setUp prepares the Chord
 * ports, two fake videos, permissions and services for each test. tearDown shuts down every
 * controller kept in started and puts back the process-wide playlist that was captured when the
 * test instance was built. Time passes in 100 ms steps of real sleep plus main-looper time,
 * because Chord and the loaders run on real threads.
 */
package com.sec.android.app.mv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;

import com.samsung.android.sdk.chord.SchordChannel;
import com.samsung.android.sdk.chord.SchordManager;
import com.sec.android.app.mv.player.activity.PlaylistActivity;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.activity.ShareVideoMainActivity;
import com.sec.android.app.mv.player.common.PlaylistUtils;
import com.sec.android.app.mv.player.multivision.chord.ChordService;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The launcher joins Chord and picks the client or the server role. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Each test gets a new folder for the fake Movies files, and the folder is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds controllers that the test built itself (through launch or directly). Activities that
     * the app starts are only read as intents by next and never built.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Only serverOnTheChannelMakesAClient sets this, so tearDown skips it while it is null.
     */
    private SchordManager serverNode;
    // The picker clears the process-wide playlist; other tests find it as it was.
    private final List<PlaylistItem> playlist = new ArrayList<>(PlaylistUtils.getInstance().getList());
    /**
     * JUnit builds a new instance for each test method, so this index and the list above are
     * captured freshly before every test.
     */
    private final int playing = PlaylistUtils.getInstance().getCurPlayingIndex();

    @Before
    public void setUp() throws Exception {
        // This Chord port range differs from the 37470-37477 range that SubtitleTest uses;
        // tearDown clears it.
        System.setProperty("chord.ports", "37420-37427");
        // The picker test later waits for the rows "a" and "b" from these two files.
        Host.media(Host.videos(tmp.newFolder("Movies"), "a.mp4", "b.mp4"));
        Host.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Host.services();
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy follow the lifecycle order from the resumed state that setup()
        // left.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        if (serverNode != null) {
            serverNode.stop();
        }
        System.clearProperty("chord.ports");
        System.clearProperty("chord.interfaces");
        // The list is refilled in place rather than replaced, so holders of the singleton's list
        // see the old items again; the playing index is set last.
        PlaylistUtils.getInstance().clear();
        PlaylistUtils.getInstance().getList().addAll(playlist);
        PlaylistUtils.getInstance().setCurPlayingIndex(playing);
    }

    private <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Advances the clock by up to ms while Chord's and the loaders' threads run; stops once a screen starts. */
    private static Intent next(Activity a, int ms) throws InterruptedException {
        // peek does not consume the intent, so the loop ends as soon as a start is recorded. For
        // example, ms = 4500 gives at most 45 steps of 100 ms. getNextStartedActivity then
        // consumes the intent, so a later call sees only newer starts, and it returns null if
        // nothing started.
        for (int t = 0; t < ms && shadowOf(a).peekNextStartedActivity() == null; t += 100) {
            idle();
        }
        return shadowOf(a).getNextStartedActivity();
    }

    private static void idle() throws InterruptedException {
        // The real sleep lets background threads progress, and idleFor moves the looper clock by
        // the same 100 ms so delayed posts come due.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Intent launcher() {
        return Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
    }

    @Test
    public void launcherAloneOpensThePlaylistPickerAfterFiveSeconds() throws Exception {
        ShareVideoMainActivity main = launch(ShareVideoMainActivity.class, launcher());
        // The first window of 4.5 s must pass with no start. The second window adds up to 3 s,
        // which places the role choice between 4.5 s and 7.5 s.
        assertNull("no role before 5 s", next(main, 4500));
        Intent picker = next(main, 3000);
        assertEquals(PlaylistActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(0, picker.getIntExtra("ListType", -1));
        assertTrue(main.isFinishing());

        PlaylistActivity list = launch(PlaylistActivity.class, picker);
        // Waits up to 50 steps (about 5 s) for the loader to fill the list.
        for (int i = 0; i < 50 && !Host.texts(list).contains("b"); i++) {
            idle();
        }
        List<String> texts = Host.texts(list);
        assertTrue(texts.toString(), texts.contains("a") && texts.contains("b"));
    }

    @Test
    public void sharedVideoPlaysAsServer() throws Exception {
        Uri video = Uri.parse("content://media/external/video/media/2");
        ShareVideoMainActivity main = launch(ShareVideoMainActivity.class,
                launcher().putExtra("From", true).putExtra(Intent.EXTRA_STREAM, video));
        // There is no fixed delay here: an 8 s window is given, and the first started screen is
        // checked.
        Intent player = next(main, 8000);
        assertEquals(ShareVideo.class.getName(), player.getComponent().getClassName());
        assertEquals(video.toString(), player.getStringExtra("uri"));
        assertTrue(player.getBooleanExtra("From", false));
        // The "From" extra is passed through and no ServerIP is set, which marks the server role.
        assertNull("a server is told no server IP", player.getStringExtra("ServerIP"));
    }

    @Test
    public void serverOnTheChannelMakesAClient() throws Exception {
        serverNode = new SchordManager(Host.app());
        // Callbacks of the test node run on the main looper, so they fire during idle().
        serverNode.setLooper(Looper.getMainLooper());
        serverNode.start(0, new SchordManager.StatusListener() {
            public void onStarted(String node, int reason) {
            }

            public void onStopped(int reason) {
            }
        });
        // A playing server answers each node that joins with its IP (ShareVideo.sendMessageServerIP).
        serverNode.joinChannel("com.samsung.mv.player.Channel", (SchordChannel.StatusListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {SchordChannel.StatusListener.class}, (p, m, args) -> {
                    // Only onNodeJoined is answered: args[1] names the channel and args[0] the
                    // joining node, which gets the payload carrying 127.0.0.1. Every other
                    // callback returns null, as the listener's methods are void.
                    if (m.getName().equals("onNodeJoined")) {
                        serverNode.getJoinedChannel((String) args[1]).sendData((String) args[0],
                                "CHORD_APITEST_MESSAGE_TYPE", new byte[][] {"300%127.0.0.1%".getBytes()});
                    }
                    return null;
                }));

        ShareVideoMainActivity main = launch(ShareVideoMainActivity.class, launcher());
        // The 4.5 s window ends before the five-second fallback, so the client start has to come
        // from the IP message.
        Intent player = next(main, 4500);
        assertEquals(ShareVideo.class.getName(), player.getComponent().getClassName());
        assertEquals("127.0.0.1", player.getStringExtra("ServerIP"));
        assertEquals(Uri.parse("rtsp://multivision"), player.getData());
        // A further 6 s shows that the fallback does not start a second screen after the client
        // one.
        assertNull("no server fallback as well", next(main, 6000));
    }

    @Test
    public void launcherTurnedBeforeItsRoleStopsItsChord() throws Exception {
        // The controller is built here instead of through launch because the test needs it for
        // configurationChange; it is still added for teardown.
        ActivityController<ShareVideoMainActivity> c = Robolectric.buildActivity(ShareVideoMainActivity.class,
                launcher()).setup();
        started.add(c);
        // One idle step lets the launcher start its Chord work before the turn.
        idle();
        Configuration land = new Configuration(c.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(land); // the screen is made anew
        Intent stopped = shadowOf(Host.app()).getNextStoppedService();
        // A null stopped intent is mapped to null so the assertion reports it instead of throwing.
        assertEquals(ChordService.class.getName(), stopped == null ? null : stopped.getComponent().getClassName());
    }

    @Test
    public void noChordInterfaceShowsTheToastAndStillServes() throws Exception {
        // tearDown clears this property so later tests see the default interfaces.
        System.setProperty("chord.interfaces", "none");
        ShareVideoMainActivity main = launch(ShareVideoMainActivity.class, launcher());
        idle();
        assertEquals(Host.app().getString(R.string.error_network_error_occurred), ShadowToast.getTextOfLatestToast());
        Intent picker = next(main, 8000);
        assertEquals(PlaylistActivity.class.getName(), picker.getComponent().getClassName());
        // The fallback still opens the picker, without any server IP.
        assertFalse(picker.hasExtra("ServerIP"));
    }
}
