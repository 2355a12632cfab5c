// Stand-in for the vendor's motion recognition listener.
package com.samsung.android.motion;

public interface MRListener {
    void onMotionListener(MREvent event);
}
