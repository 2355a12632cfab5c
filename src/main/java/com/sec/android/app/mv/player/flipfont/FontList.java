package com.sec.android.app.mv.player.flipfont;

import android.content.Context;
import android.graphics.Typeface;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.wrapper.LogS;

import java.util.ArrayList;

/**
 * The fonts the subtitle font popup offers: the default font, then the generic font families
 * every Android phone has. For each entry: the display name shown in the popup, the typeface
 * (family) name and the string name stored in the settings (both the family name), and the font
 * package (none: these fonts come with the system, not from a font package).
 * fontListInit builds the list, loadTypefaces loads the typefaces; getFontName(String) and
 * getFont(String, String) also answer before that, for the settings read when playback starts.
 */
public class FontList {
    private static final String TAG = "FontList";

    private static final String DEFAULT_FAMILY = "default";
    private static final String[] FAMILIES = { DEFAULT_FAMILY, "sans-serif", "serif", "monospace" };

    private Context mContext = null;
    private ArrayList<String> mFamilies = new ArrayList<String>();
    private ArrayList<Typeface> mTypefaces = new ArrayList<Typeface>();

    public FontList(Context context) {
        mContext = context;
    }

    public void fontListInit() {
        ArrayList<String> families = new ArrayList<String>();
        for (String family : FAMILIES) {
            families.add(family);
        }
        mFamilies = families;
        mTypefaces = new ArrayList<Typeface>();
        LogS.d(TAG, "fontListInit() : " + mFamilies.size() + " fonts");
    }

    public void loadTypefaces() {
        ArrayList<Typeface> typefaces = new ArrayList<Typeface>();
        for (String family : mFamilies) {
            typefaces.add(createTypeface(family));
        }
        mTypefaces = typefaces;
    }

    public int getCount() {
        return mFamilies.size();
    }

    public String getFontName(int index) {
        return getDisplayName(mFamilies.get(index));
    }

    /**
     * The display name of the font stored under this string name, or null when no font has it.
     * Nothing stored (null or empty) means the default font.
     */
    public String getFontName(String stringName) {
        if (stringName == null || stringName.isEmpty()) {
            return getDisplayName(DEFAULT_FAMILY);
        }
        for (String family : FAMILIES) {
            if (family.equals(stringName)) {
                return getDisplayName(family);
            }
        }
        return null;
    }

    public String getTypefaceName(int index) {
        return mFamilies.get(index);
    }

    public String getFontPackageName(int index) {
        return null;
    }

    public String getFontStringName(int index) {
        return mFamilies.get(index);
    }

    /**
     * Null until loadTypefaces has run.
     */
    public Typeface getFont(int index) {
        if (index < 0 || index >= mTypefaces.size()) {
            return null;
        }
        return mTypefaces.get(index);
    }

    /**
     * The typeface of the font with this typeface name, or null when no font has it. The package
     * name is not needed: none of these fonts comes from a font package.
     */
    public Typeface getFont(String typefaceName, String packageName) {
        for (String family : FAMILIES) {
            if (family.equals(typefaceName)) {
                return createTypeface(family);
            }
        }
        return null;
    }

    private String getDisplayName(String family) {
        if (DEFAULT_FAMILY.equals(family)) {
            return mContext.getString(R.string.monotype_default_font);
        }
        return family;
    }

    private Typeface createTypeface(String family) {
        if (DEFAULT_FAMILY.equals(family)) {
            return Typeface.DEFAULT;
        }
        return Typeface.create(family, Typeface.NORMAL);
    }
}
