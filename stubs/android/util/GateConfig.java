// Stand-in for the vendor's android.util.GateConfig (GATE test flags): off until set, then keeping
// what is set.
package android.util;

public class GateConfig {
    private static boolean sGateEnabled = false;
    private static boolean sGateLcdtextEnabled = false;

    public static void setGateEnabled(boolean enabled) {
        sGateEnabled = enabled;
    }

    public static boolean isGateEnabled() {
        return sGateEnabled;
    }

    public static void setGateLcdtextEnabled(boolean enabled) {
        sGateLcdtextEnabled = enabled;
    }

    public static boolean isGateLcdtextEnabled() {
        return sGateLcdtextEnabled;
    }
}
