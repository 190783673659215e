/*
 * Fixed palette of 22 chart colors, parsed from hex strings for each ChartColor instance.
 * MY_COLORS is an instance field, so every new ChartColor repeats the parsing. The array reference
 * is final, but its entries can still be overwritten.
 */
package ca.fenvomex.atlys.data.utils;

import android.graphics.Color;

public class ChartColor {

    /**
     * Color.parseColor turns each "#RRGGBB" string into an opaque ARGB int. The array's length of
     * 22 bounds any direct index into it.
     */
    public final int[] MY_COLORS = {
            Color.parseColor("#052E9E"),
            Color.parseColor("#3D95D8"),
            Color.parseColor("#4FB7EC"),
            Color.parseColor("#62D9FF"),

            Color.parseColor("#B12018"),
            Color.parseColor("#D0253A"),
            Color.parseColor("#FF8B33"),
            Color.parseColor("#FF2D6D"),
            Color.parseColor("#FFFC1A"),

            Color.parseColor("#3FAC3C"),
            Color.parseColor("#3B8824"),
            Color.parseColor("#45E260"),
            Color.parseColor("#FFD833"),
            Color.parseColor("#FFFFAD"),
            Color.parseColor("#FFABC5"),

            Color.parseColor("#619CF2"),
            Color.parseColor("#F28705"),
            Color.parseColor("#28C618"),
            Color.parseColor("#99ECD4"),
            Color.parseColor("#BDE3F2"),
            Color.parseColor("#FBAD7E"),
            Color.parseColor("#5CF69A") };

}
