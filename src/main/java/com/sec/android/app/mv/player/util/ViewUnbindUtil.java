package com.sec.android.app.mv.player.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets a released view tree be collected: walks it, clears the drawables' callbacks, the
 * drawables and the listeners, and empties every ViewGroup that is not an AdapterView (an
 * AdapterView's children belong to its adapter and can't be removed).
 */
public class ViewUnbindUtil {

    public static void unbindReferences(View view) {
        if (view == null) {
            return;
        }

        unbindViewReferences(view);

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindReferences(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    private static void unbindViewReferences(View view) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
            view.setBackground(null);
        }

        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
                imageView.setImageDrawable(null);
            }
        }

        // An AdapterView throws on setOnClickListener; its item listeners are cleared instead.
        if (view instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) view;
            adapterView.setOnItemClickListener(null);
            adapterView.setOnItemLongClickListener(null);
            adapterView.setOnItemSelectedListener(null);
        } else {
            view.setOnClickListener(null);
        }
        view.setOnLongClickListener(null);
        view.setOnTouchListener(null);
        view.setOnKeyListener(null);
        view.setOnFocusChangeListener(null);
    }
}
