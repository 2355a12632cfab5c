// Stand-in for the vendor's android.widget.HoverPopupWindow (the hover tooltip of a View). The
// plain framework's View has no getHoverPopupWindow(), so the code reaches it only through
// MethodReflector, which gives null here; these members do nothing.
package android.widget;

import android.view.View;
import android.view.ViewGroup;

public class HoverPopupWindow {
    public interface HoverPopupListener {
        boolean onSetContentView(View parentView, HoverPopupWindow hpw);
    }

    public void setHoverDetectTime(int ms) {
    }

    public void setPopupGravity(int gravity) {
    }

    public void setPopupPosOffset(int x, int y) {
    }

    public void setHoverPopupListener(HoverPopupListener listener) {
    }

    public void setContent(View view) {
    }

    public void setContent(View view, ViewGroup.LayoutParams params) {
    }

    public void setFHGuideLineEnabled(boolean enabled) {
    }

    public void setFHAnimationEnabled(boolean enabled) {
    }

    public void setInstanceOfProgressBar(boolean isProgressBar) {
    }

    public void dismiss() {
    }
}
