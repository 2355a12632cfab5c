/*
 * Robolectric tests of the storage and phone permission gate in front of the player. gate() starts
 * ShareVideo without the permissions and follows it to RequestPlayerPermissionsActivity. The tests
 * then feed that activity results, a rationale flag and Settings replies, and check whether
 * ShareVideo is started again on the same video URI or the gate just finishes. Other tests call
 * PermissionUtil and RequestPermissionRationalePopup directly on a plain Activity. Each test saves
 * the gate's static REQUIRED_PERMISSIONS before it runs and restores it afterwards, and every
 * activity it built is torn down.
 */
package com.sec.android.app.mv.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.app.mv.player.activity.RequestPlayerPermissionsActivity;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.PermissionUtil;
import com.sec.android.app.mv.player.common.Permissions;
import com.sec.android.app.mv.player.popup.RequestPermissionRationalePopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * The tests assume two entries here: result arrays carry two codes, and the popup shows the
     * rows "Storage" and "Phone".
     */
    private static final String[] PLAYER = Permissions.Group.PLAYER_REQUIRED_PERMISSIONS;
    private static final String URI = "content://media/external/video/media/1";
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * The static value read before each test and written back afterwards, so a change made during
     * one test does not reach the next.
     */
    private Object requiredBefore;

    @Before
    public void setUp() throws Exception {
        requiredBefore = required().get(null);
        Host.permissionGroups();
    }

    @After
    public void tearDown() throws Exception {
        // Takes every activity a test built through its remaining lifecycle, so none outlives its
        // test.
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        required().set(null, requiredBefore);
    }

    private static Field required() throws Exception {
        // Read and written with a null receiver because the field is static; setAccessible is
        // needed to reach it from outside its class.
        Field f = RequestPlayerPermissionsActivity.class.getDeclaredField("REQUIRED_PERMISSIONS");
        f.setAccessible(true);
        return f;
    }

    /** Starts ShareVideo on the video without the permissions and follows it to the permission screen. */
    private RequestPlayerPermissionsActivity gate() {
        Intent start = new Intent(Host.app(), ShareVideo.class).putExtra("uri", URI).putExtra("DeviceName", "Phone A");
        ActivityController<ShareVideo> sv = Robolectric.buildActivity(ShareVideo.class, start).create();
        // Without the permissions, ShareVideo must finish at once instead of playing; the activity
        // it starts next is the gate.
        assertTrue(sv.get().isFinishing());
        sv.destroy();
        Intent next = shadowOf(sv.get()).getNextStartedActivity();
        assertEquals(RequestPlayerPermissionsActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<RequestPlayerPermissionsActivity> c =
                Robolectric.buildActivity(RequestPlayerPermissionsActivity.class, next).setup();
        controllers.add(c);
        // Clearing here means later getNextStartedActivity checks see only what the gate starts
        // afterwards.
        shadowOf(c.get()).clearNextStartedActivities(); // the system's permission dialog
        return c.get();
    }

    /**
     * Passes only if the gate started ShareVideo with the same "uri" extra that gate() used and is
     * itself finishing.
     */
    private static void assertPlayerBack(Activity gate) {
        Intent back = shadowOf(gate).getNextStartedActivity();
        assertEquals(ShareVideo.class.getName(), back.getComponent().getClassName());
        assertEquals(URI, back.getStringExtra("uri"));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void newUserIsAskedThenGrantBringsThePlayerBackAndDenialFinishes() {
        // Asked, denied: the gate closes without the player.
        RequestPlayerPermissionsActivity gate = gate();
        ShadowActivity.PermissionsRequest asked = shadowOf(gate).getLastRequestedPermission();
        assertArrayEquals(PLAYER, asked.requestedPermissions);
        // One denial among the two codes counts as refused; the gate finishes and starts nothing,
        // as the next two asserts check.
        gate.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());

        // Asked again (the system still wants to explain), granted: the player comes back on the same video.
        for (String p : PLAYER) {
            // With the rationale flag set, the second gate asks the system again instead of
            // showing the popup.
            shadowOf(Host.app().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        gate = gate();
        asked = shadowOf(gate).getLastRequestedPermission();
        // Granted before the result arrives, so a recheck by the gate finds both permissions held.
        Host.grant(asked.requestedPermissions);
        gate.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertPlayerBack(gate);
    }

    @Test
    public void deniedForGoodShowsTheGroupsAndSettingsOpensTheAppDetails() {
        // The first gate asks, and both are denied here with request code 2. The Settings request
        // below uses the same code.
        gate().onRequestPermissionsResult(2, PLAYER, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // "Don't ask again": the system no longer wants a rationale, so no request, the popup instead.
        RequestPlayerPermissionsActivity gate = gate();
        assertNull(shadowOf(gate).getLastRequestedPermission());
        assertNull(shadowOf(gate).getNextStartedActivity());
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        // Row labels come from the permission groups, in the order the PLAYER array lists them.
        assertEquals(List.of("Storage", "Phone"), rows(popup));

        // Nothing must be left over before the click, so the next call returns the Settings
        // intent.
        shadowOf(gate).clearNextStartedActivities();
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(2, settings.requestCode);
        assertEquals("package:" + Host.app().getPackageName(), settings.intent.getDataString());

        // Back from Settings with the permissions allowed: checked again, the player comes back.
        Host.grant(PLAYER);
        // A Settings reply carries no grant result, so RESULT_CANCELED still brings the player
        // back: the gate goes by the permissions it now holds.
        shadowOf(gate).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertPlayerBack(gate);
    }

    @Test
    public void checksAskOnlyForWhatIsMissingAndStopAskingWhenDeniedForGood() {
        Activity a = activity();
        String phone = Manifest.permission.READ_PHONE_STATE;
        assertFalse(PermissionUtil.hasSelfPermission(a, PLAYER));
        Host.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertFalse(PermissionUtil.hasSelfPermission(a, PLAYER));
        assertTrue(PermissionUtil.hasSelfPermission(a, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}));
        // A null list counts as all granted, while an empty result array counts as not granted.
        assertTrue(PermissionUtil.hasSelfPermission(a, null));
        assertFalse(PermissionUtil.verifyPermissions(new int[0]));
        assertFalse(PermissionUtil.verifyPermissions(new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        assertTrue(PermissionUtil.verifyPermissions(new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));

        // Storage is held, so only phone is requested. The rationale flag is still false here, yet
        // this first call asks.
        PermissionUtil.checkAndRequestPermissions(a, PLAYER, 1);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {phone}, asked.requestedPermissions);
        // Denied once, the system still wants to explain: asked again.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(phone, true);
        PermissionUtil.checkAndRequestPermissions(a, PLAYER, 5);
        assertEquals(5, shadowOf(a).getLastRequestedPermission().requestCode);
        // Denied for good: no more asking, the rationale popup with the missing group.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(phone, false);
        PermissionUtil.checkAndRequestPermissions(a, PLAYER, 6);
        // Code 5 staying the last request proves call 6 asked nothing; it showed the popup with
        // only the missing group instead.
        assertEquals(5, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(List.of("Phone"), rows(ShadowAlertDialog.getLatestAlertDialog()));
        // Granted in the meantime: nothing asked, no popup.
        Host.grant(phone);
        // Clearing the dialog record lets the null check below prove that call 7 opened no new
        // popup.
        ShadowAlertDialog.reset();
        PermissionUtil.checkAndRequestPermissions(a, PLAYER, 7);
        assertEquals(5, shadowOf(a).getLastRequestedPermission().requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void popupListsTheGroupsThePlatformKnowsAndCancelFinishes() {
        // From API 29 the platform reports its permissions in a group it does not list.
        PermissionInfo video = new PermissionInfo();
        video.name = Manifest.permission.READ_MEDIA_VIDEO;
        // A group not in the platform's list. The popup drops permissions in such a group, so only
        // "Phone" appears.
        video.group = "android.permission-group.UNDEFINED";
        shadowOf(Host.app().getPackageManager()).addPermissionInfo(video);
        Activity a = activity();
        RequestPermissionRationalePopup popup = new RequestPermissionRationalePopup().setContext(a)
                .setPermissions(new ArrayList<>(List.of(video.name, Manifest.permission.READ_PHONE_STATE)))
                .setRequestCode(1).create();
        popup.show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling after show lets posted work run before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Phone"), rows(dialog));
        // Cancel dismisses the dialog and finishes the activity it was built on.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(a.isFinishing());
    }

    private Activity activity() {
        // A bare activity for the PermissionUtil and popup calls; it is tracked for teardown.
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        controllers.add(c);
        return c.get();
    }

    private static List<String> rows(AlertDialog popup) {
        ListView list = popup.findViewById(R.id.request_permission_rationale_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row from the adapter instead of reading laid-out children, so every item
            // counts whether or not the list has been drawn.
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.request_permission_rationale_text);
            out.add(t.getText().toString());
        }
        return out;
    }
}
