package com.sec.android.app.mv.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.providers.media.MediaProvider;
import com.sec.android.app.mv.player.multivision.chord.ChordService;
import com.sec.android.app.mv.player.service.MoviePlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part that a phone would do for the app: the media provider and its scanner, the
 * services the system would create and bind, the codecs' answers and the surface callbacks.
 */
public final class Host {
    public static final int DURATION_MS = 60000;
    /** The player service the last services() built. */
    public static MoviePlaybackService player;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the media stand-in and scans the folder into it, as the media scanner would. */
    public static int media(File folder) {
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        return MediaProvider.scan(app(), folder);
    }

    /** Writes small files to scan; the codec stand-in gives every data source a duration. */
    public static File videos(File folder, String... names) throws IOException {
        folder.mkdirs();
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(new byte[4096]);
            }
            metadata(new File(folder, name).getAbsolutePath());
        }
        return folder;
    }

    /** What a phone's metadata retriever reads from the file: DURATION_MS long, 1280x720. */
    public static void metadata(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(DURATION_MS));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
    }

    /** Every data source plays as a video of DURATION_MS, ready at once. */
    public static void codecs() {
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource ds) -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
    }

    /** Players of http sources answer as a streaming player does: each seek ends in buffering start and end. */
    public static void streams() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> player.setOnSeekCompleteListener(mp -> {
            String path = shadow.getDataSource() == null ? null : ReflectionHelpers.getField(shadow.getDataSource(), "dataSource");
            if (path != null && path.startsWith("http")) {
                shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            }
        }));
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /**
     * The platform's permissions the app asks for, in their groups, as a phone before API 29
     * reports them (the label is the group's name as Settings shows it).
     */
    public static void permissionGroups() {
        String[][] perms = {{android.Manifest.permission.READ_EXTERNAL_STORAGE, "STORAGE"},
                {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "STORAGE"},
                {android.Manifest.permission.READ_PHONE_STATE, "PHONE"}};
        for (String[] p : perms) {
            PermissionInfo info = new PermissionInfo();
            info.name = p[0];
            info.packageName = "android";
            info.group = "android.permission-group." + p[1];
            shadowOf(app().getPackageManager()).addPermissionInfo(info);
        }
        for (String g : new String[] {"Storage", "Phone"}) {
            PermissionGroupInfo group = new PermissionGroupInfo();
            group.name = "android.permission-group." + g.toUpperCase();
            group.packageName = "android";
            group.nonLocalizedLabel = g;
            shadowOf(app().getPackageManager()).addPermissionGroupInfo(group);
        }
    }

    /** Builds the services and hands their binders to whoever binds them. */
    public static void services() {
        ChordService chord = Robolectric.buildService(ChordService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), ChordService.class),
                new ComponentName(app(), ChordService.class), chord.onBind(new Intent()));
        player = Robolectric.buildService(MoviePlaybackService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), MoviePlaybackService.class),
                new ComponentName(app(), MoviePlaybackService.class), player.onBind(new Intent()));
    }

    /** The decoder reports the video's size, as a device's does once it has parsed the stream. */
    public static void videoSize(int width, int height) {
        MediaPlayer mp = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mPlayer"), "mMediaPlayer");
        MediaPlayer.OnVideoSizeChangedListener l = ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener");
        l.onVideoSizeChanged(mp, width, height);
    }

    /** Fires the surface callbacks of every SurfaceView under the activity, as a device's would. */
    public static void surfaces(Activity activity) {
        for (View v : views(activity.getWindow().getDecorView())) {
            if (v instanceof SurfaceView) {
                SurfaceHolder holder = ((SurfaceView) v).getHolder();
                for (SurfaceHolder.Callback cb : shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()) {
                    cb.surfaceCreated(holder);
                    cb.surfaceChanged(holder, 0, 1280, 720);
                }
            }
        }
    }

    /** The texts an activity's window shows, in tree order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        for (View v : views(activity.getWindow().getDecorView())) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    public static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(views(g.getChildAt(i)));
            }
        }
        return out;
    }
}
