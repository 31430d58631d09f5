package com.fendaTro.OpenMobile.Ui.roboto;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * The Roboto typefaces of the app's text, read once each from the app's assets (fonts/) and kept.
 * A typeface is named by its weight: 2 light, 4 regular, 8 medium.
 */
public class FontCache {
    public static final int ROBOTO_LIGHT = 2;
    public static final int ROBOTO_REGULAR = 4;
    public static final int ROBOTO_MEDIUM = 8;

    private static final SparseArray<Typeface> typefaces = new SparseArray<Typeface>();

    /**
     * @throws IllegalArgumentException for a weight that has no typeface
     */
    public static Typeface obtaintTypeface(Context context, int typefaceValue) {
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(typefaceValue);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetName(typefaceValue));
                typefaces.put(typefaceValue, typeface);
            }
            return typeface;
        }
    }

    private static String assetName(int typefaceValue) {
        switch (typefaceValue) {
            case ROBOTO_LIGHT:
                return "fonts/Roboto-Light.ttf";
            case ROBOTO_REGULAR:
                return "fonts/Roboto-Regular.ttf";
            case ROBOTO_MEDIUM:
                return "fonts/Roboto-Medium.ttf";
            default:
                throw new IllegalArgumentException("Unknown typeface: " + typefaceValue);
        }
    }
}
