// Stand-in for play-services-fitness com.google.android.gms.fitness.data.Value (not served):
// one field's value of a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private final Object value;

    Value(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
