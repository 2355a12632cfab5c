/*
 * Sets two process-wide GateConfig flags from broadcasts: the GATE action sets the gate flag and
 * the LCDTEXT action sets the LCD-text flag, each from the boolean "ENABLED" extra. A missing
 * extra counts as false, so it turns the flag off. Other actions are only logged.
 */
package com.sec.android.app.mv.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.GateConfig;
import android.util.Log;

public class VideoGateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("GATE", "VideoGateReceiver. received GATE intent. action = "
                + intent.getAction());
        if (intent.getAction().equals("com.sec.android.gate.GATE")) {
            GateConfig.setGateEnabled(intent.getBooleanExtra("ENABLED", false));
            // Reads the flag back from GateConfig rather than logging the extra, so the log shows
            // the value actually held.
            Log.i("GATE", "VideoGateReceiver. received GATE intent. enabled = "
                    + GateConfig.isGateEnabled());
        } else if (intent.getAction().equals("com.sec.android.gate.LCDTEXT")) {
            GateConfig.setGateLcdtextEnabled(intent.getBooleanExtra("ENABLED",
                    false));
            Log.i("GATE",
                    "VideoGateReceiver. received LCDTEXT intent. enabled = "
                            + GateConfig.isGateLcdtextEnabled());
        }
    }
}
