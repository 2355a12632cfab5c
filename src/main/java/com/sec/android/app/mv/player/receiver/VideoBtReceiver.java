/*
 * Turns Bluetooth A2DP connection changes and media-button key events into one internal broadcast
 * with action VIDEO_MEDIA_BTN_CMD and a "command" string extra. A sink dropping to disconnected
 * from connected or disconnecting yields "pause", and a sink connecting or connected yields
 * "updateVol". Media keys map on release for stop, fast forward and rewind, and on press for
 * play/pause, next, previous, fast forward and rewind, so fast forward and rewind each produce a
 * down and an up command. Any other state change or key sends nothing.
 */
package com.sec.android.app.mv.player.receiver;

import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.sec.android.app.mv.player.common.wrapper.LogS;

public class VideoBtReceiver extends BroadcastReceiver {
    /**
     * Action of the outgoing broadcast; listeners read its "command" extra, whose values are the
     * strings declared below.
     */
    public static String VIDEO_MEDIA_BTN_CMD = "VideoBTReceiver.VIDEO_MEDIA_BTN_CMD";

    public static String VIDEO_MEDIA_BTN_STOP = "stop";
    public static String VIDEO_MEDIA_BTN_PLAYPAUSE = "play_pause";
    public static String VIDEO_MEDIA_BTN_NEXT = "next";
    public static String VIDEO_MEDIA_BTN_PREV = "prev";
    public static String VIDEO_MEDIA_BTN_FF_UP = "ff_up";
    public static String VIDEO_MEDIA_BTN_REW_UP = "rew_up";
    public static String VIDEO_MEDIA_BTN_FF_DOWN = "ff_down";
    public static String VIDEO_MEDIA_BTN_REW_DOWN = "rew_down";

    public static String VIDEO_MEDIA_PAUSE_CMD = "pause";
    public static String VIDEO_MEDIA_UPDATE_VOLUME = "updateVol";
    private String TAG = "VideoBTReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Stays null unless a branch picks a command, and null means no broadcast is sent.
        String command = null;
        LogS.d(TAG, "onReceive() - Action : " + action);

        if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {

            // A missing extra reads as 0, the same value as STATE_DISCONNECTED, so a broadcast
            // without a previous state can never trigger the pause branch.
            int newState = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, 0);
            int oldState = intent.getIntExtra(BluetoothA2dp.EXTRA_PREVIOUS_STATE, 0);
            LogS.d(TAG, String.format("ACTION_SINK_STATE_CHANGED %d->%d", oldState, newState));
            // Only a drop from an active link pauses: connected to disconnected sends "pause",
            // while connecting to disconnected, a failed connection attempt, sends nothing because
            // the old state is neither connected nor disconnecting.
            if (newState == BluetoothA2dp.STATE_DISCONNECTED &&
                    (oldState == BluetoothA2dp.STATE_CONNECTED ||
                    oldState == BluetoothA2dp.STATE_DISCONNECTING)) {
                command = VIDEO_MEDIA_PAUSE_CMD;
            } else if (newState == BluetoothA2dp.STATE_CONNECTED ||
                    newState == BluetoothA2dp.STATE_CONNECTING) {
                LogS.d(TAG, "BT headset connected.");
                command = VIDEO_MEDIA_UPDATE_VOLUME;
            }

            if (command != null) {
                Intent i = new Intent();
                i.setAction(VIDEO_MEDIA_BTN_CMD);
                i.putExtra("command", command);
                context.sendBroadcast(i);
            }

        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {

            // Null when the intent carries no key event, in which case the branch sends nothing.
            KeyEvent event = (KeyEvent) intent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (event != null) {
                int keycode = event.getKeyCode();
                int action2 = event.getAction();
                LogS.d(TAG, "ACTION_MEDIA_BUTTON case - keycode : "
                        + keycode + " action : " + action2);
                // Release events only matter for stop, fast forward and rewind; the press of stop
                // is ignored, so stop fires when the key is let go.
                if (action2 == KeyEvent.ACTION_UP) {
                    switch (keycode) {
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        command = VIDEO_MEDIA_BTN_STOP;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        command = VIDEO_MEDIA_BTN_FF_UP;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        command = VIDEO_MEDIA_BTN_REW_UP;
                        break;
                    default:
                        break;
                }
                } else if (action2 == KeyEvent.ACTION_DOWN) {
                    switch (keycode) {
                    // Headset hook, play/pause, play and pause all send the same "play_pause"
                    // command, so a dedicated play or pause key is not told apart from the toggle.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        // Only the first press counts; a held key delivers repeats with a nonzero
                        // count, which would otherwise send "play_pause" again for each repeat.
                        if(event.getRepeatCount()== 0) {
                            command = VIDEO_MEDIA_BTN_PLAYPAUSE;
                                }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        command = VIDEO_MEDIA_BTN_NEXT;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        command = VIDEO_MEDIA_BTN_PREV;
                        break;
                    // Fast forward and rewind send a down command here and an up command on
                    // release, so listeners can treat the time between them as a held seek.
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        command = VIDEO_MEDIA_BTN_FF_DOWN;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        command = VIDEO_MEDIA_BTN_REW_DOWN;
                        break;
                    default:
                        break;
                    }
                }

            if (command != null) {
                Intent i = new Intent();
                i.setAction(VIDEO_MEDIA_BTN_CMD);
                i.putExtra("command", command);
                context.sendBroadcast(i);
                }
            }
        }

    }
}
