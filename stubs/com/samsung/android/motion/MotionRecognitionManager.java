// Stand-in for the vendor's "motion_recognition" system service. A plain phone has no such
// service (getSystemService gives null), so no motion event is ever delivered.
package com.samsung.android.motion;

public class MotionRecognitionManager {
    public void registerListenerEvent(MRListener listener, int motionEvents) {
    }

    public void unregisterListener(MRListener listener) {
    }
}
