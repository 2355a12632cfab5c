package com.sec.android.app.mv.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * The loading spinner, added centred to a parent view by addViewTo.
 */
public class VideoStateView extends ProgressBar {
    private ViewGroup mParentView = null;

    public VideoStateView(Context context) {
        super(context);
    }

    public VideoStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The parent must be a ViewGroup, or this cast throws ClassCastException.
     */
    public void addViewTo(View view) {
        mParentView = (ViewGroup) view;
        mParentView.addView(this, getCentredParams());
    }

    /**
     * Centres the spinner again, for example after a rotation rebuilt the parent's layout.
     */
    public void resetLayout() {
        if (mParentView != null) {
            setLayoutParams(getCentredParams());
        }
    }

    /**
     * Safe to call more than once: ShareVideo and MainVideoView both release it.
     */
    public void releaseView() {
        if (mParentView != null) {
            mParentView.removeView(this);
            mParentView = null;
        }
    }

    private ViewGroup.LayoutParams getCentredParams() {
        if (mParentView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            return params;
        }
        // Other parents get FrameLayout params, which a FrameLayout centres and others convert.
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }
}
