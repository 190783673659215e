/*
 * Stand-in for Google Fit's Value (play-services-fitness, not served): the value of one field of
 * a data point; its text is the number itself.
 */
package com.google.android.gms.fitness.data;

public final class Value {

    private final int format;
    private final double number;

    Value(int format, double number) {
        this.format = format;
        this.number = number;
    }

    public int getFormat() {
        return format;
    }

    /**
     * Casts whatever the format, where Google Fit throws if a float value is read as an int.
     */
    public int asInt() {
        return (int) number;
    }

    public float asFloat() {
        return (float) number;
    }

    @Override
    public String toString() {
        return format == Field.FORMAT_INT32 ? Integer.toString((int) number) : Float.toString((float) number);
    }
}
