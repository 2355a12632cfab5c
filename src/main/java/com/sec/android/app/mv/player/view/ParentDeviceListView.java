/*
 * ListView base for the device lists. notifyDeviceChanged makes an attached BaseAdapter re-query
 * its data, and does nothing when there is no adapter or the adapter is of another type.
 */
package com.sec.android.app.mv.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class ParentDeviceListView extends ListView {

    public ParentDeviceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ParentDeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentDeviceListView(Context context) {
        super(context);
    }
    
    public void notifyDeviceChanged() {
        Adapter adapter = getAdapter();
        if(adapter != null && adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
    
}
