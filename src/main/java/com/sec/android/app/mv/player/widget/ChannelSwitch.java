package com.sec.android.app.mv.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The single/multi-vision switch of the action bar: unchecked means single vision, checked means
 * multi vision. It is only inflated from layouts.
 */
public class ChannelSwitch extends Switch {

    public ChannelSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
