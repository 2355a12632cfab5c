// Stand-in for the vendor's SoundAlive audio effect: a no-op effect that keeps its enabled flag.
package android.media.audiofx;

public class SoundAlive {
    private boolean mEnabled = false;

    public SoundAlive(int priority, int audioSession) {
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean getEnabled() {
        return mEnabled;
    }

    public void usePreset(short preset) {
    }

    public void release() {
    }
}
