package com.sec.android.app.mv.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.multivision.chord.ChordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.stream.Collectors;

/**
 * The program's start, with the host's part a phone would do. Run it with
 * mvn -B -q test -Dtest=Start -Dvideos=FOLDER [-Dfrom=VIDEO_FILE] [-Dstay=SECONDS]
 * A second run started while a first one plays as server joins it over Chord as a client; it skips
 * the build, which would rewrite target/ under the first: mvn -B -q surefire:test -Dtest=Start -Dstay=30
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static int toasts;
    private static ServiceController<ChordService> chord;

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("videos", "videos")).getAbsoluteFile();
        System.out.println("START media: " + Host.media(folder) + " videos in " + folder);
        // The user grants what the app asks for.
        Host.grant(Host.app().getPackageManager().getPackageInfo(Host.app().getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Host.codecs();
        Host.streams();
        Host.services();

        Intent intent = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        String from = System.getProperty("from");
        if (from != null) {
            // As the gallery would: share one video into the app.
            intent.putExtra("From", true).putExtra(Intent.EXTRA_STREAM, uriOf(new File(from).getAbsoluteFile()));
        }
        ActivityController<? extends Activity> c = build(intent);
        show(c.get());
        // The role is picked within 5 s, or at once when a server's IP arrives over Chord.
        for (int i = 0; i < 100 && !c.get().isFinishing(); i++) {
            idle(100);
        }
        Intent next;
        while ((next = shadowOf(c.get()).getNextStartedActivity()) != null) {
            if (c.get().isFinishing()) {
                // The system ends a finished screen and the Chord service it stopped and unbound.
                c.pause().stop().destroy();
                chord();
            }
            c = build(next);
            if (c.get() instanceof ShareVideo) {
                Host.surfaces(c.get());
            }
            idle(3000);
            show(c.get());
        }
        int stay = Integer.getInteger("stay", 0);
        if (stay > 0) {
            // Stays up, so that a second run joins this one as a client over Chord.
            System.out.println("START staying up " + stay + " s");
            for (long end = System.currentTimeMillis() + 1000L * stay; System.currentTimeMillis() < end; ) {
                idle(200);
            }
            show(c.get());
        }
        c.pause().stop().destroy();
    }

    private static ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** The system's part: a new Chord service for the next screen that binds it. */
    private static void chord() {
        if (chord != null) {
            chord.destroy();
        }
        chord = Robolectric.buildService(ChordService.class).create();
        shadowOf(Host.app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(Host.app(), ChordService.class),
                new ComponentName(Host.app(), ChordService.class), chord.get().onBind(new Intent()));
    }

    private static Uri uriOf(File video) {
        try (Cursor cur = Host.app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                new String[] {video.getPath()}, null)) {
            if (cur == null || !cur.moveToFirst()) {
                throw new IllegalArgumentException(video + " is not among the scanned videos");
            }
            return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cur.getLong(0));
        }
    }

    /** Lets real threads (loaders, Chord, sockets) run while the clock advances. */
    private static void idle(int ms) throws InterruptedException {
        for (int t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void show(Activity a) {
        System.out.println("START screen " + a.getClass().getSimpleName() + " " + a.getIntent().getExtras()
                + (a.isFinishing() ? " (finishing)" : ""));
        if (a instanceof ShareVideo) {
            ShareVideo v = (ShareVideo) a;
            System.out.println("START   role " + (SUtils.getInstance().isServer() ? "server"
                    : SUtils.getInstance().isClient() ? "client" : "none") + ", plays "
                    + v.mServiceUtil.getFileName() + " from " + SUtils.getInstance().getContentURL()
                    + (v.mServiceUtil.isPlaying() ? " (playing at " : " (stopped at ")
                    + v.mServiceUtil.getCurrentPosition() + " ms)");
        }
        System.out.println("START   shows " + Host.texts(a));
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("START   dialog " + Host.views(d.getWindow().getDecorView()).stream()
                    .filter(v -> v instanceof TextView && v.isShown() && ((TextView) v).length() > 0)
                    .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList()));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("START   toast " + ShadowToast.getTextOfLatestToast());
        }
    }
}
