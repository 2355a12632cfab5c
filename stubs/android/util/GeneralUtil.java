// Stand-in for the vendor's android.util.GeneralUtil: a tablet is a screen whose smallest width
// is 600dp or more.
package android.util;

import android.content.res.Resources;

public class GeneralUtil {
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
