/*
 * Stores and reports a streaming UDP port range through broadcasts. A set-profile broadcast copies
 * the "MaxUdpPort" and "MinUdpPort" string extras into a private shared-preferences file. A
 * get-profile broadcast reads them back, using 65000 and 1024 when a key is absent, and replies
 * with a profile broadcast carrying both values. The static fields hold the last values set or
 * read, are shared by every receiver instance, and are what the reply sends.
 */
package com.sec.android.app.mv.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sec.android.app.mv.player.common.wrapper.LogS;

public class StreamingDMsettingReceiver extends BroadcastReceiver {

    private static final String INTENT_STREAMING_SET_PROFILE = "android.intent.action.STREAMING_SET_PROFILE";
    private static final String INTENT_STREAMING_GET_PROFILE = "android.intent.action.STREAMING_GET_PROFILE";
    private static final String INTENT_STREAMING_PROFILE = "android.intent.action.STREAMING_PROFILE";

    /**
     * Static, so these outlive each receiver instance; either branch of onReceive assigns them
     * before the reply reads them.
     */
    private static String mMaxUdpPort = null;
    private static String mMinUdpPort = null;
    public static final String STREAMING_UDP_PORT_RANGE = "UDPportRangeSetup";

    private static String deafaultMaxPort = "65000";
    private static String deafaultMinPort = "1024";

    public Context myUdpRangeContext;


    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        myUdpRangeContext = context;
        // Opened before the action is checked, so it is fetched for every broadcast, including
        // ones that match neither action.
        SharedPreferences UdpRangePref = myUdpRangeContext.getSharedPreferences(STREAMING_UDP_PORT_RANGE,
                Context.MODE_PRIVATE);
        if (action.equals(INTENT_STREAMING_SET_PROFILE)) {
            Log.i("Streaming", "action: set streaming udp port range");
            // A missing extra gives null, and putString with null removes the key, so a later get
            // falls back to the default for that end of the range.
            mMaxUdpPort = intent.getStringExtra("MaxUdpPort");
            mMinUdpPort = intent.getStringExtra("MinUdpPort");
            setUdpPortRange( UdpRangePref, mMaxUdpPort, mMinUdpPort);

        } else if (action.equals(INTENT_STREAMING_GET_PROFILE)) {

            Log.i("Streaming", "action: get streaming udp port range");
            // Must run before the reply is built so the static fields hold the stored or default
            // values rather than whatever an earlier broadcast left in them.
            getUdpPortRange(UdpRangePref );

            Intent setUdpRangeIntent = new Intent(INTENT_STREAMING_PROFILE);
            setUdpRangeIntent.putExtra("MaxUdpPort", mMaxUdpPort );
            setUdpRangeIntent.putExtra("MinUdpPort",mMinUdpPort );
            context.sendBroadcast(setUdpRangeIntent);
        }

    }

    private void getUdpPortRange( SharedPreferences pref ){

        String udpport = pref.getString("MaxUdpPort", deafaultMaxPort );
        LogS.d("Streaming", "Get MaxUdpPort, MaxUdpPort = " + udpport);
        String minudpport = pref.getString("MinUdpPort", deafaultMinPort );
        LogS.d("Streaming", "Get MinUdpPort, MinUdpPort = " + minudpport);

        mMaxUdpPort = udpport;
        mMinUdpPort = minudpport;
    }

    public void setUdpPortRange( SharedPreferences pref, String maxudpport, String minudpport ){

        SharedPreferences.Editor edit = pref.edit();

        edit.putString("MaxUdpPort", maxudpport );
        LogS.d("Streaming", "Set MaxUdpPort, MaxUdpPort = " + maxudpport);
        edit.putString("MinUdpPort", minudpport );
        LogS.d("Streaming", "Set MinUdpPort, MinUdpPort = " + minudpport);

        // commit writes synchronously, so a get-profile broadcast handled after this returns reads
        // the new values.
        edit.commit();

    }
}
