// Stand-in for the vendor's audio output device table. A plain phone reports no vendor output
// devices, so no device bit is set.
package android.media;

public class SamsungAudioManager {
    public static int getDeviceOut(int device) {
        return 0;
    }
}
