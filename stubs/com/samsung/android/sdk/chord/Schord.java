// Stand-in for the Chord SDK's Schord entry point. The stand-in runs on any host, so
// initialize() never reports the SDK as unsupported.
package com.samsung.android.sdk.chord;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Schord {
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
