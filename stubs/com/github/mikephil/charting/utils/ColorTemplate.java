// Stand-in for MPAndroidChart (not served by any registry here): written from the app's calls.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class ColorTemplate {
    private ColorTemplate() {
    }

    /** "#RRGGBB" to a colour int. */
    public static int rgb(String hex) {
        return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
    }

    public static List<Integer> createColors(int[] colors) {
        List<Integer> list = new ArrayList<>();
        for (int c : colors) list.add(c);
        return list;
    }
}
