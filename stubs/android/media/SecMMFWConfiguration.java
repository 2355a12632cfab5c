// Stand-in for the vendor's multimedia framework feature table, answering as a plain phone:
// every feature is off.
package android.media;

public class SecMMFWConfiguration {
    public static boolean isEnabledFeature(int feature) {
        return false;
    }
}
