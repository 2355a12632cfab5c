/*
 * Robolectric tests that drive the help tutorial through its steps by dispatching taps onto the
 * punch view of each step's dialog, then check the summary text, widget state, toasts and timed
 * closes. The step counter in the HelpStep singleton and the static frag field of
 * HelpVolumeDialogFragment outlive a single test in this process. setUp saves both and tearDown
 * restores them, so the tests do not depend on the order they run in. Each activity started
 * through start() is recorded so tearDown can wind it down even after a failed assertion.
 */
package com.sec.android.app.mv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sec.android.app.mv.player.help.HelpPlayerActivity;
import com.sec.android.app.mv.player.help.HelpPlaylistActivity;
import com.sec.android.app.mv.player.help.HelpStep;
import com.sec.android.app.mv.player.help.HelpVolumeDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * Filled by start(); tearDown walks it even when a test stopped half way.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private int stepBefore;
    private Object volumeBefore;

    @Before
    public void setUp() throws Exception {
        // The singleton keeps its step across tests; tearDown writes this value back.
        stepBefore = HelpStep.getInstance().getCurrentStep();
        // frag is static, so it is read and later written with a null receiver.
        volumeBefore = volumeDialog().get(null);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        HelpStep.getInstance().setCurrentStep(stepBefore);
        volumeDialog().set(null, volumeBefore);
    }

    /**
     * getDeclaredField plus setAccessible reach the field whatever its access modifier.
     */
    private static Field volumeDialog() throws Exception {
        Field f = HelpVolumeDialogFragment.class.getDeclaredField("frag");
        f.setAccessible(true);
        return f;
    }

    private <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs the activity to resumed; idling the main looper afterwards lets posted
        // work, such as showing the first step's dialog, run before the activity is returned.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static String summary() {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the most recent dialog, so it must run after the step's dialog was shown; the
        // assertion fails if that dialog was dismissed.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.help_summary_text)).getText().toString();
    }

    private static List<String> texts(Dialog d) {
        List<String> out = new ArrayList<>();
        // Host.views lists the tree parent first, then children in order; unlike Host.texts, empty
        // texts are kept here.
        for (View v : Host.views(d.getWindow().getDecorView())) {
            if (v instanceof TextView && v.isShown()) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    private static void idle(int seconds) {
        // idleFor advances Robolectric's clock and runs every delayed task that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void tutorialWalksFromSelectAllToTheEnd() {
        // Started from outside, as help is; each step is passed by a tap at the centre of its spot.
        Intent help = new Intent().setClassName(Host.app(), HelpPlaylistActivity.class.getName());
        // Help is started from outside the app, so the activity has to be exported for this intent
        // to resolve.
        assertTrue(Host.app().getPackageManager().resolveActivity(help, 0).activityInfo.exported);
        HelpPlaylistActivity list = start(HelpPlaylistActivity.class, help);
        assertEquals(Host.app().getString(R.string.help_select_video_all), summary());

        tapSpot(0.5f);
        assertEquals(Host.app().getString(R.string.help_select_video_ok), summary());
        assertTrue(((CompoundButton) list.findViewById(R.id.select_all_check)).isChecked());
        // The spot has moved onto Done, so the centre of the new punch view is tapped.
        tapSpot(0.5f); // on Done
        assertTrue(list.isFinishing());
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(HelpPlayerActivity.class.getName(), next.getComponent().getClassName());

        HelpPlayerActivity player = start(HelpPlayerActivity.class, next);
        assertEquals(Host.app().getString(R.string.help_switch_screen), summary());
        tapSpot(0.5f);
        assertTrue(((CompoundButton) player.findViewById(R.id.setting_playing_switch)).isChecked());
        assertEquals(Host.app().getString(R.string.help_adjust_volume), summary());

        tapSpot(0.5f);
        Dialog volume = ShadowDialog.getLatestDialog();
        assertTrue(volume.isShowing());
        assertTrue(volume.findViewById(R.id.device_volume_list) != null);
        assertEquals(0, ShadowToast.shownToastCount()); // no tap missed its spot
        // Checked at 2 s and again at 3 s, so the dialog must stay up for more than 2 s and be
        // gone by 3 s.
        idle(2);
        assertTrue(volume.isShowing());
        idle(1); // closes itself after 3 s
        assertFalse(volume.isShowing());
        assertEquals(HelpStep.HELP_STEP_END, HelpStep.getInstance().getCurrentStep());
        Dialog end = ShadowDialog.getLatestDialog();
        assertTrue(end.isShowing());
        assertTrue(texts(end).contains(Host.app().getString(R.string.help_toast_finish)));
        // Same split for the end dialog: the player must still be running at 2 s and finishing by
        // 3 s.
        idle(2);
        assertFalse(player.isFinishing());
        idle(1);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aTouchOutsideTheSpotGetsNoFurther() {
        start(HelpPlaylistActivity.class, new Intent(Host.app(), HelpPlaylistActivity.class));
        summary();
        // At 3 spot sizes from the corner the tap falls well outside the hole; for a 100 px spot
        // it lands 300 px right of and below the corner.
        tapSpot(3);
        assertEquals(Host.app().getString(R.string.help_toast_wrong_input), ShadowToast.getTextOfLatestToast());
        assertEquals(HelpStep.HELP_STEP_SELECT_ALL, HelpStep.getInstance().getCurrentStep());
    }

    /** A finger's tap on the showing step's spot, at that many spot sizes from its corner (0.5: the centre). */
    private static void tapSpot(float at) {
        Dialog step = ShadowDialog.getLatestDialog();
        View hole = step.findViewById(R.id.help_punch_view);
        int[] corner = new int[2];
        hole.getLocationInWindow(corner);
        // An unlaid-out hole has width 0, which would put every tap at the corner whatever the
        // value of at.
        assertTrue(hole.getWidth() > 0);
        tap(step, corner[0] + hole.getWidth() * at, corner[1] + hole.getHeight() * at);
    }

    private static void tap(Dialog d, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the time t and the point, so the dialog sees a tap with no movement;
        // each event is recycled once dispatched.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            d.dispatchTouchEvent(e);
            e.recycle();
        }
        // Runs the handlers the tap posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
