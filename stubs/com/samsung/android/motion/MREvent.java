// Stand-in for the vendor's motion recognition event. No motion service delivers events on a
// plain phone, so none is ever made here.
package com.samsung.android.motion;

public class MREvent {
    public int getMotion() {
        return 0;
    }
}
